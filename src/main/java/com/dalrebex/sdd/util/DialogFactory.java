/*
 * Builds an AlertDialog whose body is the inflated public_dialog_layout, with the message placed
 * in its dialog_message view and an optional title.
 */
package com.dalrebex.sdd.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrebex.sdd.R;

public class DialogFactory {

	public static Dialog createDialog(Context context, String title,
			String message, boolean canCancleable) {
		AlertDialog.Builder bunder = new AlertDialog.Builder(context);
		// A null or empty title leaves the dialog without one.
		if (title != null && !title.equals("")) {
			bunder.setTitle(title);
		}
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.public_dialog_layout, null);
		TextView textView = (TextView) dialogView
				.findViewById(R.id.dialog_message);
		textView.setText(message);
		bunder.setView(dialogView);
		// When cancellable, the back key still dismisses the dialog but a touch outside does not;
		// otherwise neither does.
		if (!canCancleable) {
			bunder.setCancelable(false);
		}
		Dialog dialog = bunder.create();
		if (canCancleable) {
			dialog.setCanceledOnTouchOutside(false);
		}

		return dialog;
	}

}
