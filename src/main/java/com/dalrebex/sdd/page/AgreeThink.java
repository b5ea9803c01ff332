/*
 * Shows the set_about layout and nothing more; it extends Activity directly, so the BaseActivity
 * header helpers are not used.
 */
package com.dalrebex.sdd.page;

import android.app.Activity;
import android.os.Bundle;

import com.dalrebex.sdd.R;

public class AgreeThink extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_about);
	}

}
