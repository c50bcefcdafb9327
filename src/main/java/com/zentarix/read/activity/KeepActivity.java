/*
 * Lets a signed-in user save a web address, with the field prefilled when the screen is opened by
 * a share intent. The keep button runs two background tasks in a chain. getKeepFromUrl asks
 * KeepUtilityController about the typed URL, and if the result is not already kept, it stores that
 * Keep in mkeep and starts keepLike, which sends mkeep's fields back to be saved. mkeep is the
 * only state the two tasks share, so keepLike must start only after mkeep is assigned. Each task's
 * onPostExecute removes the progress dialog that its caller showed.
 */
package com.zentarix.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zentarix.read.R;
import com.zentarix.read.Reader;
import com.zentarix.read.UserInfo;
import com.zentarix.read.controller.KeepUtilityController;
import com.zentarix.read.model.Keep;
import com.zentarix.read.util.Network;
import com.zentarix.read.util.UserTask;
import com.mobclick.android.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class KeepActivity extends Activity {

	/**
	 * Dialog ids passed to showDialog and removeDialog and switched on in onCreateDialog, so each
	 * must stay distinct.
	 */
	private static final int DIALOG_REQUEST = 0;
	private static final int DIALOG_ERROR = 1;
	private static final int DIALOG_NETWORK = 2;
	private static final int DIALOG_KEEP_REQUEST = 3;
	private EditText iptBody;
	private UserInfo userinfo;
	/**
	 * Holds an empty Keep until a lookup succeeds; keepLike reads every field it submits from
	 * here.
	 */
	private Keep mkeep = new Keep();
	/**
	 * The last toast from showToast, kept so that the next hint can cancel it.
	 */
	private Toast mToast; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);
		setContentView(R.layout.layout_keep);
		userinfo = Reader.instance.getUserInfo();
		// A missing user or a blank user name opens LoginActivity and closes this screen.
		if(userinfo == null || "".equals(userinfo.UserName)){
			LoginActivity.show(this);
			this.finish();
		}
		

		iptBody = (EditText) findViewById(R.id.edit_keep_url);


		Intent eIntent = getIntent();
		String action = eIntent.getAction();
		// For a share intent EXTRA_TEXT wins, and EXTRA_SUBJECT is used only when EXTRA_TEXT is
		// null; for example, a share with no text and the subject "x" fills the field with "x".
		if (Intent.ACTION_SEND.equals(action)){
			Bundle extras = eIntent.getExtras();
			if (extras != null){
				String url = extras.getString(Intent.EXTRA_TEXT);
				String text = extras.getString(Intent.EXTRA_SUBJECT);
				iptBody.setText(url!=null?url:text);
			}
		}


		// Toggle the soft keyboard shortly after the view is shown
		Timer timer = new Timer();    
		// The task runs once on the Timer's own thread 200 ms later; toggleSoftInput flips the
		// current keyboard state rather than forcing the keyboard open.
		timer.schedule(new TimerTask() { 
			@Override 
			public void run() {     
				InputMethodManager imm = (InputMethodManager)   
				iptBody.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);          
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);    
			} 
		}, 200);
		
		findViewById(R.id.head_back).setOnClickListener(click);
		findViewById(R.id.keep_btn).setOnClickListener(click);
	}
	/**
	 * One listener serves both the back header and the keep button and dispatches on the view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.keep_btn:
				// The network is checked first, so an offline user gets DIALOG_NETWORK even when
				// the field is blank; that dialog's OK button also finishes this activity.
				if (!Network.hasInternet(KeepActivity.this)) {
					showDialog(DIALOG_NETWORK);
				} else {
					String url = iptBody.getText().toString();
					// With no text, only a hint toast appears and no dialog or task starts.
					if (url.equalsIgnoreCase("")) {
						showToast(R.string.hint_keepurl);
					} else {
						// The progress dialog is shown before the task starts and removed in
						// getKeepFromUrl.onPostExecute.
						showDialog(DIALOG_REQUEST);
						new getKeepFromUrl().execute(url);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Cancelling the previous toast makes repeated taps replace the hint instead of queueing
	 * copies.
	 */
	private void showToast(int msg) {   
		if (mToast != null)   
			mToast.cancel();    
		mToast = Toast.makeText(KeepActivity.this,msg,Toast.LENGTH_LONG);    
		mToast.show();
	} 
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_REQUEST:
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.tip_keep));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			dialog = loadingDialog;
			break;
		case DIALOG_KEEP_REQUEST:
			ProgressDialog keepDialog = new ProgressDialog(this);
			keepDialog.setMessage(getString(R.string.tip_keep_request));
			keepDialog.setIndeterminate(true);
			keepDialog.setCancelable(true);
			dialog = keepDialog;
			break;
		case DIALOG_ERROR:
			dialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.tip_error)).setMessage(
							getString(R.string.tip_keep_error)).setPositiveButton(
									R.string.btn_ok,new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}

									}).create();
			break;
		case DIALOG_NETWORK:
			dialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.tip_network_error)).setMessage(
							getString(R.string.tip_network_sync_context))
							.setPositiveButton(R.string.btn_ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
											KeepActivity.this.finish();
										}

									}).create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Starts this screen with no action, so the field is prefilled only when the screen is opened
	 * by a share intent.
	 */
	public static void show(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, KeepActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.keeplist, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.meanu_back:
			finish();
			break;
		default:
			break;
		}
		return true;
	}
	/**
	 * This is the second step. It passes mkeep's fields to KeepUtilityController.keep with the
	 * fixed flag false and a fixed comma list. execute() passes no params, and doInBackground
	 * ignores them.
	 */
	private class keepLike extends UserTask<String, Void, Keep> {

		@Override
		public Keep doInBackground(String... params) {
			try {
				return KeepUtilityController.instance().keep(mkeep.getUrl(),
						mkeep.getSid(), mkeep.getReferer(), mkeep.getType(),
						mkeep.getTitle(), mkeep.getDescription(),
						mkeep.getCid(), mkeep.getTags(),
						mkeep.getPicture(), false, "sina,qq,sohu,douban");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Keep keep) {
			removeDialog(DIALOG_KEEP_REQUEST);
			// Any exception in the call yields null. A returned Keep counts as success only when
			// its sid equals mkeep's sid; only then does the activity finish. A differing sid
			// shows the same message as null, and the screen stays open.
			if (keep == null) {
				Toast.makeText(KeepActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
			} else {
				if (keep.getSid().equals(mkeep.getSid())) {
					Toast.makeText(KeepActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					KeepActivity.this.finish();
				} else {
					Toast.makeText(KeepActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * This is the first step. params[0] is the field text at the moment of the click.
	 */
	private class getKeepFromUrl extends UserTask<String, Void, Keep> {

		@Override
		public Keep doInBackground(String... params) {
			try {
				return KeepUtilityController.instance().getUrl(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Keep keep) {
			
			removeDialog(DIALOG_REQUEST);
			// A null result or a result without a URL shows DIALOG_ERROR. getKeeped() equal to 1
			// only shows a toast and saves nothing. Otherwise DIALOG_KEEP_REQUEST is shown before
			// keepLike starts, so keepLike's onPostExecute has a dialog to remove.
			if (keep == null||keep.getUrl()==null) {
				showDialog(DIALOG_ERROR);
			} else {
				if (keep.getKeeped() == 1) {
					Toast.makeText(KeepActivity.this, "忘了吗？你已经收藏过了哦~", Toast.LENGTH_LONG).show();
				} else {
					showDialog(DIALOG_KEEP_REQUEST);
					mkeep = keep;
					new keepLike().execute();
				}
			}
		}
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
