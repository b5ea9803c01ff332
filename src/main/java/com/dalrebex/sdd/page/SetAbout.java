/*
 * Shows the static set_about layout; it extends Activity directly, not BaseActivity.
 */
package com.dalrebex.sdd.page;

import android.app.Activity;
import android.os.Bundle;

import com.dalrebex.sdd.R;

/**
 * 设置-关于列导蹈
 */
public class SetAbout extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_about);
    }
}
