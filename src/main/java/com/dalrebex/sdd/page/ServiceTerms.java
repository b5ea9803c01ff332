/*
 * Shows the service terms on a screen with the shared top bar: the back arrow closes it and the
 * menu is hidden. The text is read whole from a raw resource, decoded as UTF-8 and put into a
 * TextView, and closing slides the screen down.
 */
package com.dalrebex.sdd.page;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrebex.sdd.R;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 服务条款
 */
public class ServiceTerms extends BaseActivity {
    private TextView serviceTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_terms);

        findBaseTopViewById();
        voices_flip.setImageResource(R.drawable.head_back);
        voices_topic_text.setText("服务条款");
        voices_flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        voices_menu.setVisibility(View.GONE);
        initView();
    }

    /**
     * 读取原始资源中的服务条款文本并显示
     */
    private void initView(){
        InputStream in = null;
        String res = "";
        try {
            in = getResources().openRawResource(R.raw.service);
            // available() is taken as the size of the whole resource; a 4,096-byte file gives a
            // 4,096-byte buffer filled by one read.
            int length = in.available();
            byte [] buffer = new byte[length];
            in.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
            in.close();
        } catch(Exception e) {
            // On any failure res stays the empty string, so the view shows no text instead of
            // crashing.
            e.printStackTrace();
        }finally{
            if(in != null){
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        serviceTextView = (TextView) findViewById(R.id.serviceTextView);
        serviceTextView.setText(res);
    }

    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.bg_slide_down_out);
    }
}
