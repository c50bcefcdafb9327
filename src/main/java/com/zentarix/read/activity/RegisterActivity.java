/*
 * Collects a username, email and password, sends them to the server in a background task and
 * routes the reply. The submit click checks each field in turn and stops at the first empty one
 * with a toast; otherwise it shows the progress dialog and starts the register task. The task's
 * onPostExecute either shows the error alert, whose text comes from the shared errorMsg field read
 * when that dialog is built, or stores the new user locally, queues two keep requests and opens
 * the category screen.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarix.read.R;
import com.zentarix.read.Reader;
import com.zentarix.read.UserInfo;
import com.zentarix.read.controller.KeepUtilityController;
import com.zentarix.read.controller.StorageController;
import com.zentarix.read.controller.UserUtilityController;
import com.zentarix.read.db.DB;
import com.zentarix.read.model.Keep;
import com.zentarix.read.model.User;
import com.zentarix.read.util.UserTask;
import com.mobclick.android.MobclickAgent;

public class RegisterActivity extends Activity {
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; the activity keeps each built
	 * dialog by id until removeDialog drops it.
	 */
	private final static int DIALOG_REQUEST = 0;
	private final static int DIALOG_ERROR = 1;
	private EditText txtUsername = null;
	private EditText txtEmail = null;
	private TextView txtPassword = null;
	/**
	 * Only the submit button's id is matched; clicks from other views bound to this listener pass
	 * through the switch without effect.
	 */
	View.OnClickListener handlerClickLisenter = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_submit:
				String username = txtUsername.getText().toString();
				String email = txtEmail.getText().toString();
				String pwd = txtPassword.getText().toString();
				// The checks run username, email, password, so only the first empty field gets its
				// hint; a field holding only spaces is not empty here.
				if (username.equalsIgnoreCase("")) {
					showToast(R.string.hint_register_uname);
				} else if (email.equalsIgnoreCase("")) {
					showToast(R.string.hint_register_email);
				} else if (pwd.equalsIgnoreCase("")) {
					showToast(R.string.hint_password);
				} else {
					showDialog(DIALOG_REQUEST);
					// The argument order must match doInBackground, which passes params[0], [1]
					// and [2] to register as username, password and email.
					new register().execute(username, pwd, email);
				}
				break;
			}
		}
	};
	private Toast mToast;
	/**
	 * Text of the error alert, set by onPostExecute before showDialog(DIALOG_ERROR) and read only
	 * when that dialog is built.
	 */
	private String errorMsg = "";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or home opens the login screen and finishes this activity; returning false leaves
		// the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			LoginActivity.show(RegisterActivity.this);
			RegisterActivity.this.finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.layout_register);
		setTitle(R.string.register_title);
		txtUsername = (EditText) this.findViewById(R.id.register_username);
		txtEmail = (EditText) this.findViewById(R.id.register_email);
		txtPassword = (EditText) this.findViewById(R.id.register_password);
		this.findViewById(R.id.register_submit).setOnClickListener(
				handlerClickLisenter);
		this.findViewById(R.id.layout_regsiter).setOnClickListener(
				handlerClickLisenter);
		txtUsername.requestFocus();
		txtUsername.setFocusableInTouchMode(true);
		// Toggles the soft keyboard so that, when hidden, it opens for the username field focused
		// above.
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showToast(int messageId) {
		// Cancelling the previous toast keeps repeated hints from queuing one after another.
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(this, messageId, Toast.LENGTH_SHORT);
		mToast.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_REQUEST:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog
					.setMessage(getString(R.string.tip_register_request));
			progressDialog.setIndeterminate(true);
			// No cancel listener is set, so dismissing the spinner does not stop the register task
			// or its onPostExecute.
			progressDialog.setCancelable(true);
			dialog = progressDialog;
			break;
		case DIALOG_ERROR:
			// Built with the errorMsg current at first creation; later shows reuse the same dialog
			// until it is removed.
			AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this)
					.setTitle(getString(R.string.tip_error))
					.setMessage(errorMsg)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
			dialog = alertDialog;
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	private class register extends
			UserTask<String, Void, com.zentarix.read.model.Status> {
		@Override
		public com.zentarix.read.model.Status doInBackground(String... params) {
			// Any exception from the call leaves result null, which onPostExecute treats as a
			// failure.
			com.zentarix.read.model.Status result = null;
			try {
				result = UserUtilityController.instance().register(params[0],
						params[1], params[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(com.zentarix.read.model.Status status) {
			// A missing reply, or one without data, shows the alert with errorMsg still at its
			// initial value or the last refusal's text.
			if (status == null || status.getData() == null) {
				removeDialog(DIALOG_REQUEST);
				showDialog(DIALOG_ERROR);
			} else {
				// Dropping the kept alert makes the next showDialog rebuild it with the errorMsg
				// set below.
				removeDialog(DIALOG_ERROR);
				// Codes 10001 to 10005 each set a fixed errorMsg and drop to the alert below; any
				// other non-zero code is handled as a completed registration.
				if (status.getStatus() != 0) {
					if (status.getStatus() == 10001) {
						errorMsg = "用户名格式不对";
					} else if (status.getStatus() == 10002) {
						errorMsg = "用户名长度需要在4-16字符范围";
					} else if (status.getStatus() == 10003) {
						errorMsg = "邮箱格式不正确";
					} else if (status.getStatus() == 10004) {
						errorMsg = "用户名已存在，请更换";
					} else if (status.getStatus() == 10005) {
						errorMsg = "该邮箱已被使用";
					} else {
						showToast(R.string.tip_regsiter_success);
						removeDialog(DIALOG_REQUEST);
						try {
							// registerSuccess turns the reply data into a User; a null result
							// sends the user to the login screen instead.
							User u = UserUtilityController.instance()
									.registerSuccess(status.getData());
							if (u != null) {
								UserInfo userinfo = new UserInfo();
								// The same token, secret and username go to the local DB row, to
								// StorageController and to the in-memory Reader instance.
								userinfo.Secret = u.getSecret();
								userinfo.Token = u.getToken();
								userinfo.UserName = txtUsername.getText()
										.toString();
								userinfo.NickName = "";
								userinfo.LastUpdateTime = "10000";
								u.setLastupdate("10000");
								u.setUsername(userinfo.UserName);
								DB.getInstance(RegisterActivity.this).addUser(
										u);
								StorageController.setUser(
										RegisterActivity.this, userinfo);
								Reader.instance.setUserInfo(userinfo);
								// 注册成功 默认id=10203087,10203086收藏
								new keepLike().execute("10203087");
								// Each keep request runs as its own background task; results are
								// ignored and failures only printed.
								new keepLike().execute("10203086");
								CategoryActivity.show(RegisterActivity.this);
								RegisterActivity.this.finish();
							} else {
								LoginActivity.show(RegisterActivity.this);
								RegisterActivity.this.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Returning here skips the alert that follows for refusals.
						return;
					}
				}
				// A refusal closes the progress dialog and the alert shows its errorMsg.
				removeDialog(DIALOG_REQUEST);
				showDialog(DIALOG_ERROR);
			}
		}
	}

	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public static void show(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, RegisterActivity.class);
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

	private class keepLike extends UserTask<String, Void, Keep> {

		@Override
		public Keep doInBackground(String... params) {
			Keep result = null;
			try {
				result = KeepUtilityController.instance().keep(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Keep result) {
		}
	}
}
