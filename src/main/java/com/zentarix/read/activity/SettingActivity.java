/*
 * Settings screen whose three buttons share one click listener that switches on the view id: back
 * closes the screen, one button clears the image cache and one clears the local database, each
 * with a short toast.
 */
package com.zentarix.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zentarix.read.R;
import com.zentarix.read.db.DB;
import com.zentarix.read.util.ImageUtil;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;

/**
 * 设置：清除图片缓存，清除本地数据
 */
public class SettingActivity extends Activity {

	/**
	 * Registered in onCreate on all three views; an id that matches no case does nothing.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.setting_clear_cache:
				try {
					// The success toast shows only when cleanBitmapCache returns; on IOException
					// the trace is printed and no toast appears.
					ImageUtil.cleanBitmapCache();
					Toast.makeText(SettingActivity.this, R.string.tip_clear_cache, Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case R.id.setting_clear_data:
				// Runs on the UI thread, and the toast follows as soon as clearData returns.
				DB.getInstance(SettingActivity.this).clearData();
				Toast.makeText(SettingActivity.this, R.string.tip_clear_data, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.layout_setting);
		findViewById(R.id.head_back).setOnClickListener(click);
		findViewById(R.id.setting_clear_cache).setOnClickListener(click);
		findViewById(R.id.setting_clear_data).setOnClickListener(click);
	}

	public static void show(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
