/*
 * Shows the image screen: it reads the "picpath" extra into path and binds the buttons, image view
 * and container. Only the left button gets a listener, and it closes the screen.
 */
package com.dalrebex.sdd.page;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrebex.sdd.R;

/**
 * 发送图片（裁剪图片）
 */
public class PublishImage extends BaseActivity {
	private Button leftBtn = null; // 左面返回
	private Button turn = null; // 旋转
	private Button rightBtn = null; // 右面按钮
	private ImageView target_image = null; // 显示图片
	private FrameLayout imageLayout = null; // 图片容器
	private String path = ""; // 图片路径

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_image);

		// 获得从相机和相册中获取的图片路径
		path = (String) getIntent().getSerializableExtra("picpath");
		initView();
		setListener();
	}

	private void initView() {
		leftBtn = (Button) findViewById(R.id.leftBtn);
		turn = (Button) findViewById(R.id.turn);
		rightBtn = (Button) findViewById(R.id.rightBtn);
		target_image = (ImageView) findViewById(R.id.target_image);
		imageLayout = (FrameLayout) findViewById(R.id.imageLayout);
	}

	private void setListener() {
		leftBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
