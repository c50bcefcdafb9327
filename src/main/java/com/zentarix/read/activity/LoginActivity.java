/*
 * Signs the user in and then opens HomeActivity. onCreate first loads the user saved by
 * StorageController, and if Check() passes, it publishes that user to Reader and skips the form.
 * Otherwise the submit button checks both fields and the network, and RemoteLogin calls
 * UserUtilityController.login off the UI thread. On a result carrying a token, it writes the User
 * to DB, saves a UserInfo through StorageController and Reader.instance, sets Controller.synced
 * and opens HomeActivity. Progress and error dialogs come from onCreateDialog, keyed by the ids
 * below.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentarix.read.R;
import com.zentarix.read.Reader;
import com.zentarix.read.UserInfo;
import com.zentarix.read.controller.Controller;
import com.zentarix.read.controller.StorageController;
import com.zentarix.read.controller.UserUtilityController;
import com.zentarix.read.db.DB;
import com.zentarix.read.model.User;
import com.zentarix.read.util.LogUtil;
import com.zentarix.read.util.Network;
import com.zentarix.read.util.UserTask;
import com.mobclick.android.MobclickAgent;

public class LoginActivity extends Activity {
	/**
	 * Dialog ids used by showDialog, removeDialog and onCreateDialog; they must stay distinct.
	 */
	private static final int DIALOG_REQUEST = 0;
	private static final int DIALOG_ERROR = 1;
	private static final int DIALOG_NETWORK = 2;
	private EditText iptPassword;
	private EditText iptUserName;
	private ImageView login_logo;
	private Toast mToast; 
	
	/**
	 * Either field gaining focus hides the logo. Losing focus does nothing, so only
	 * handlerClickLisenter shows the logo again.
	 */
	View.OnFocusChangeListener focus = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.login_username:
				if(hasFocus){
					login_logo.setVisibility(View.GONE);
				}
				break;
			case R.id.login_password:
				if(hasFocus){
					login_logo.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	};
	
	View.OnClickListener handlerClickLisenter  = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_login:
				login_logo.setVisibility(View.VISIBLE);
				break;
			case R.id.login_submit:
				login_logo.setVisibility(View.VISIBLE);
				String username = iptUserName.getText().toString();
				String password = iptPassword.getText().toString();
				// The user name is checked first, so with both fields empty only the user name
				// hint appears. Each break leaves the switch without starting a request.
				if (username.equalsIgnoreCase("")) {
					showToast(R.string.hint_username);
					break;
				}
				if (password.equalsIgnoreCase("")) {
					showToast(R.string.hint_password);
					break;
				}
				// Unlike KeepActivity's network dialog, this one only cancels itself, so the user
				// stays on the form.
				if (!Network.hasInternet(LoginActivity.this)) {
					showDialog(DIALOG_NETWORK);
				} else {
					showDialog(DIALOG_REQUEST);
					new RemoteLogin().execute(username, password);
				}

				break;

			case R.id.login_register:
				RegisterActivity.show(LoginActivity.this);
				LoginActivity.this.finish();
				break;
			default:
				break;
			}

		}
	};
	// Back and home leave the login screen for the launcher
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called for these keys, so the default back handling in Activity.onKeyDown
		// does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME) {
			Intent i= new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_login);
		
		UserInfo userinfo = StorageController.getUser(LoginActivity.this);
		
		// A stored user that passes Check() has Sync cleared and saved back, becomes Reader's
		// current user and goes straight to HomeActivity.
		if (userinfo.Check()) {
			Controller.synced = true;
			userinfo.Sync = false;
			StorageController.setUser(LoginActivity.this, userinfo);
			Reader.instance.setUserInfo(userinfo);
			HomeActivity.show(LoginActivity.this);
			this.finish();
		}

		iptUserName = (EditText) findViewById(R.id.login_username);
		iptPassword = (EditText) findViewById(R.id.login_password);
		login_logo = (ImageView)findViewById(R.id.login_logo);
		iptUserName.setOnFocusChangeListener(focus);
		iptPassword.setOnFocusChangeListener(focus);
		
		findViewById(R.id.login_submit).setOnClickListener(handlerClickLisenter);
		findViewById(R.id.login_register).setOnClickListener(handlerClickLisenter);
		findViewById(R.id.layout_login).setOnClickListener(handlerClickLisenter);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_REQUEST:
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.tip_login));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			dialog = loadingDialog;
			break;
		case DIALOG_ERROR:
			dialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.tip_error)).setMessage(
					getString(R.string.tip_login_error)).setPositiveButton(
					R.string.btn_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}

					}).create();
			break;
		case DIALOG_NETWORK:
			dialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.tip_network_error)).setMessage(
					getString(R.string.tip_network_error_context))
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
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
	 * Cancels the previous hint so that quick repeated taps replace it instead of queueing.
	 */
	private void showToast(int msg) {   
		if (mToast != null)   
			mToast.cancel();    
		mToast = Toast.makeText(LoginActivity.this,msg,Toast.LENGTH_LONG);    
		mToast.show();
	} 
	public static void show(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		context.startActivity(intent);
	}
	/**
	 * params[0] is the user name and params[1] the password, in the order execute receives them;
	 * any exception yields null.
	 */
	private class RemoteLogin extends UserTask<String, Void, User> {

		@Override
		public User doInBackground(String... params) {
			try {
				LogUtil.Log("Operate", "username:"+params[0]);
				return UserUtilityController.instance().login(params[0],
						params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(User user) {
			// A user without a token counts as a failure. The progress dialog is removed before
			// the error dialog is shown.
			if (user == null||user.getToken()==null) {
				removeDialog(DIALOG_REQUEST);
				showDialog(DIALOG_ERROR);
			} else {
				// The session fields come from the server's User, but the password is taken from
				// the field at completion time. LastUpdateTime starts at "0" and Sync at false.
				UserInfo userinfo = new UserInfo();
				userinfo.Secret = user.getSecret();
				userinfo.Token = user.getToken();
				userinfo.UserName = user.getUsername();
				userinfo.PassWord = iptPassword.getText().toString();
				userinfo.LastUpdateTime = "0";
				userinfo.Sync = false;
				// Looking the user up by name decides between update and insert, so a repeat login
				// does not add a second row.
				User user_exist = DB.getInstance(LoginActivity.this).fetchUserByUserName(userinfo.UserName);
				if (user_exist!=null && user_exist.getUsername()!=null) {
					DB.getInstance(LoginActivity.this).updateUser(user);
				} else {
					DB.getInstance(LoginActivity.this).addUser(user);
				}
				// Saved before HomeActivity opens, so the next onCreate finds this user and skips
				// the form if Check() passes.
				StorageController.setUser(LoginActivity.this, userinfo);
				
				Reader.instance.setUserInfo(userinfo);
				removeDialog(DIALOG_REQUEST);
				Controller.synced = true;
				LogUtil.Log("Operate", "login success");
				HomeActivity.show(LoginActivity.this);
				finish();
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
