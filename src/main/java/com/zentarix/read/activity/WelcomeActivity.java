/*
 * Prepares the local database while the splash layout shows, then after one second opens the login
 * screen and closes itself. A missing database is created; an existing one has its stored version
 * checked and its tables rebuilt when that code is below 2. An IOException from these steps is
 * only printed, so the splash still moves on.
 */
package com.zentarix.read.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.zentarix.read.R;
import com.zentarix.read.db.DB;
import com.zentarix.read.model.Version;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class WelcomeActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_welcome);
		try{
			boolean isExists = DB.getInstance(this).checkDataBase();
			if(isExists){ 
				Version v = DB.getInstance(this).checkUpgrade();
				// A stored version code below 2 drops every table and recreates them in the
				// same database file.
				if(v.getCode()<2){
					DB.getInstance(this).dropAllTables();			
					File file =new File(DB.DB_PATH + DB.DB_NAME);
					DB.getInstance(this).createTable(file);	
				}
			}else{				
				DB.getInstance(this).createDataBase();
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
		try{
			// The Handler is made on the main thread, so the switch to login runs there one second
			// after onCreate returns.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
						LoginActivity.show(WelcomeActivity.this);
						WelcomeActivity.this.finish();
				}
			}, 1000);
		}catch(Exception e){}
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
