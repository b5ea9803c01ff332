/*
 * A static explanation page that shows exp_show under the shared header with a fixed title. The
 * back icon finishes the page, the menu icon is hidden, and finish slides the page out to the left
 * with no enter animation.
 */
package com.dalrebex.sdd.page;

import android.os.Bundle;
import android.view.View;

import com.dalrebex.sdd.R;

public class ExpShow extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exp_show);
		
		findBaseTopViewById();
		voices_flip.setImageResource(R.drawable.head_back);
		voices_topic_text.setText("经验值说明");
		
		voices_flip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		voices_menu.setVisibility(View.GONE);
		
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.bg_slide_left_out);
	}

}
