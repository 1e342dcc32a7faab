/*
 * Inflates activity_notice and gives btn_logo a click listener that starts CategoryActivity with
 * an explicit Intent; this activity is not finished, so it stays on the back stack beneath the new
 * screen.
 */
package com.telvitec.ordakorea.babywordworldplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

/**
 * 공지 화면: 타이틀 로고 버튼을 누르면 카테고리 화면으로 간다.
 */
public class NoticeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		// btn_logo can only be found after setContentView has inflated the layout; a null here
		// would make setOnClickListener throw.
		ImageButton btnLogo = (ImageButton) findViewById(R.id.btn_logo);
		btnLogo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NoticeActivity.this, CategoryActivity.class);
				startActivity(intent);
			}
		});
	}
}
