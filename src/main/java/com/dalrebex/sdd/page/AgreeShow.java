/*
 * A static explanation page that shows the agree_show layout under the shared header with a fixed
 * title. The back icon closes the page, the menu icon is hidden, and closing slides the page down.
 */
package com.dalrebex.sdd.page;

import android.os.Bundle;
import android.view.View;

import com.dalrebex.sdd.R;

public class AgreeShow extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agree_show);
		
		findBaseTopViewById();
		voices_flip.setImageResource(R.drawable.head_back);
		voices_topic_text.setText("认同度说明");
		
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
		overridePendingTransition(0, R.anim.bg_slide_down_out);
	}
}
