/*
 * Main screen of the reader: it shows per-category item counts and routes taps to the list,
 * category, add, settings and web screens. On creation it may start a background sync service and
 * checks the server for a newer app version. While a sync runs, SyncServiceReceiver receives the
 * service's progress broadcasts, updates the status line and refresh animation, and reloads the
 * counts from the database. The isload flag, Controller.synced and the user's Sync field together
 * decide whether a sync starts and whether a second refresh is refused. Logout and exit both
 * rewrite the stored user record before leaving.
 */
package com.zentarix.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarix.read.R;
import com.zentarix.read.Reader;
import com.zentarix.read.UserInfo;
import com.zentarix.read.controller.AppUtilityController;
import com.zentarix.read.controller.Controller;
import com.zentarix.read.controller.StorageController;
import com.zentarix.read.db.DB;
import com.zentarix.read.service.MyService;
import com.zentarix.read.util.LogUtil;
import com.zentarix.read.util.Network;
import com.zentarix.read.util.UserTask;
import com.mobclick.android.MobclickAgent;

public class HomeActivity extends Activity {

	/**
	 * Ids passed to showDialog and resolved in onCreateDialog; each must stay distinct because the
	 * framework caches one dialog per id.
	 */
	private static final int DIALOG_REQUEST = 0, DIALOG_ERROR = 1, DIALOG_NETWORK = 2, DIALOG_LOGOUT = 3, DIALOG_SYNC = 4,
			DIALOG_EXIT = 5, DIALOG_VERSION = 6;
	/**
	 * Reused as the notification id that is cancelled when a sync_end broadcast arrives.
	 */
	private static int NOTIFICATIONS_ID = R.layout.layout_category;
	private NotificationManager mNotificationManager;
	private ImageView refresh;
	private UserInfo userinfo;
	private SyncServiceReceiver syncReceiver;
	private LinearLayout home_syncing_layout;
	private TextView home_syncing_text;
	private boolean sync_3g = false;
	/**
	 * True from the moment the syncing layout is shown until one second after sync_end; the
	 * refresh buttons refuse a new sync while it is set.
	 */
	private boolean isload = false;
	// 布局显示文字
	private String[] value = { "未读", "已读", "星标", "我的分类" };
	/**
	 * Parallel to value: index i pairs a category key with its label, and getDefaultCategory
	 * writes count i to the button for the same index, so the order must not change.
	 */
	private String[] key = { "noread", "read", "star", "mycategory" };

	/**
	 * Back and home both lead to userExit, which ends the process, so the default key handling
	 * never runs for them.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			userExit();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_home);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		refresh = (ImageView) findViewById(R.id.refresh);
		userinfo = Reader.instance.getUserInfo();
		home_syncing_layout = (LinearLayout) findViewById(R.id.home_syncing_layout);
		home_syncing_text = (TextView) findViewById(R.id.home_syncing_text);

		// Runs before the counts are loaded; the first sync starts only on wifi, because sync_3g
		// is still false here.
		sync();

		getDefaultCategory();

		findViewById(R.id.home_layout_noread).setOnClickListener(headClick);

		findViewById(R.id.home_layout_read).setOnClickListener(headClick);

		findViewById(R.id.home_layout_star).setOnClickListener(headClick);

		findViewById(R.id.home_layout_mycategory).setOnClickListener(headClick);

		findViewById(R.id.home_layout_plus).setOnClickListener(headClick);

		findViewById(R.id.home_layout_setting).setOnClickListener(headClick);

		findViewById(R.id.home_layout_zentarix).setOnClickListener(headClick);

		findViewById(R.id.head_refresh).setOnClickListener(headClick);

		findViewById(R.id.refresh).setOnClickListener(headClick);

		// 获取版本信息
		if (Network.hasInternet(HomeActivity.this))
			new getVersion().execute();

	}

	/*
	 * 更改进度显示布局
	 */
	private void setHeaderViews() {
		try {
			isload = true;
			home_syncing_layout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Only content is shown on screen; tickerText, title and drawable are not displayed here.
	 */
	private void setSyncingText(String tickerText, String title, String content, int drawable) {
		home_syncing_text.setText(content);
	}

	// 刷新动画
	private Animation anim;

	protected void startSyncAnimation(View v) {
		if (v != null) {
			anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.rotate360);
			v.startAnimation(anim);
		}
	}

	/**
	 * The catch covers a call made before any animation was started, when anim is still null.
	 */
	private void stopSyncAnimation(View v) {
		try {
			anim.setRepeatCount(0);
			v.clearAnimation();
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 检查是否要执行同步
	 */
	private void sync() {
		// A sync starts only if the user record is not already marked synced and a network exists;
		// off wifi it also needs sync_3g, which only userSync sets.
		if (!userinfo.Sync && Network.hasInternet(this)) {
			if (Network.net_wifi(this)) {
				// 如果是wifi网络，开始同步
				LogUtil.Log("Operate", "Net statu wifi");
				syncing();
			} else if (sync_3g) {
				// 如果不是wifi,用户主动选择同步，则开始同步
				LogUtil.Log("Operate", "User choice sync,not find wifi");
				syncing();
			}
		}
	}

	/**
	 * 开始同步
	 */
	private void syncing() {
		// Controller.synced is set by userSync, so only a user-requested sync reveals the progress
		// layout and sets isload.
		if (Controller.synced)
			setHeaderViews();

		// A new receiver is created on every call, so callers must unregister the previous one
		// first or it stays registered with no reference to it.
		syncReceiver = new SyncServiceReceiver();
		registerReceiver(syncReceiver, new IntentFilter(MyService.SYNC_BROADCAST_KEY));
		Intent mIntentService = new Intent(this, MyService.class);
		mIntentService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(mIntentService);
	}

	/**
	 * 用户点击刷新按钮
	 */
	private void userSync() {
		LogUtil.Log("Operate", "User click to sync..");
		try {
			// Drops the receiver from an earlier syncing() call; the empty catch covers the case
			// where none is registered yet.
			unregisterReceiver(syncReceiver);
		} catch (Exception e) {
		}
		UserInfo u = StorageController.getUser(HomeActivity.this);
		if (u.Check()) {
			Controller.synced = true;
			// Sets the last update time to 10,800,000 ms (three hours) before now, so the service
			// sees the data as stale.
			long time = System.currentTimeMillis() - 10800000;
			u.LastUpdateTime = String.valueOf(time);
			u.Sync = false;
			Reader.instance.setUserInfo(u);
			sync_3g = true;
			// Cleared on the field as well, because sync() checks this.userinfo rather than u.
			userinfo.Sync = false;
			sync();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Ignores the failure when no sync was ever started and no receiver is registered.
			unregisterReceiver(syncReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	public class SyncServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// The service sends a step name under "key" and, for pagesource_ing, a progress detail
			// under "value"; a missing "key" would throw at the first comparison.
			String key = bundle.getString("key");
			String value = bundle.getString("value");

			String title = getString(R.string.tip_sync);
			String content;

			if (key.equalsIgnoreCase("sync_begin")) {
				startSyncAnimation(refresh);
				content = getString(R.string.tip_sync_begin);
				setSyncingText(content, title, content, R.drawable.icon);
			} else if (key.equalsIgnoreCase("sync_end")) {
				// On sync_end the animation stops at once, but the layout stays visible one more
				// second so the final message can be read.
				stopSyncAnimation(refresh);
				content = getString(R.string.tip_sync_end);
				setSyncingText(content, title, content, R.drawable.icon);
				mNotificationManager.cancel(NOTIFICATIONS_ID);
				try {
					home_syncing_layout.postDelayed(new Runnable() {
						public void run() {
							isload = false;
							// Clearing Controller.synced here means the next automatic sync will
							// not show the progress layout unless the user requests it again.
							Controller.synced = false;
							home_syncing_layout.setVisibility(View.GONE);
						}
					}, 1000);
				} catch (Exception e) {
					;
				}
			} else if (key.equalsIgnoreCase("category_end")) {
				// Category data has changed, so the counts are reloaded before the message is
				// updated.
				getDefaultCategory();
				content = getString(R.string.tip_sync_category_end);
				setSyncingText(content, title, content, R.drawable.icon);
			} else if (key.equals("keep_end")) {
				content = getString(R.string.tip_sync_keep_end);
				setSyncingText(content, title, content, R.drawable.icon);
			} else if (key.equals("category_count_end")) {
				content = getString(R.string.tip_sync_category_count_end);
				setSyncingText(content, title, content, R.drawable.icon);
				getDefaultCategory();
			} else if (key.equals("pagesource_begin")) {
				content = getString(R.string.tip_sync_pagesource_start);
				setSyncingText(content, title, content, R.drawable.icon);
			} else if (key.equals("pagesource_end")) {
				content = getString(R.string.tip_sync_pagesource_end);
				setSyncingText(content, title, content, R.drawable.icon);
			} else if (key.equals("pagesource_ing")) {
				content = getString(R.string.tip_sync_pagesource_ing);
				// Only this step appends the broadcast's value to the message, e.g. the progress
				// text followed by two spaces and the detail.
				setSyncingText(content, title, content + "  " + value, R.drawable.icon);
			} else if (key.equals("notify")) {
				getDefaultCategory();
			} else if (key.equals("keep_begin")) {
				content = getString(R.string.tip_sync_keep_begin);
				setSyncingText(content, title, content, R.drawable.icon);
			}
		}
	}

	/*
	 * 获取我的分类数目
	 */
	private void getDefaultCategory() {
		// One database query per key for the current user name; the result order follows key, so
		// countArray[0] is the first key's count.
		int countArray[] = new int[key.length];
		for (int i = 0; i < key.length; i++) {
			int count = DB.getInstance(this).fetchKeepCountByUserIdAndCategory(key[i], userinfo.UserName);
			countArray[i] = count;
		}
		Button noread_btn = (Button) findViewById(R.id.category_count_noread);
		noread_btn.setText(String.valueOf(countArray[0]));

		Button read_btn = (Button) findViewById(R.id.category_count_read);
		read_btn.setText(String.valueOf(countArray[1]));

		Button star_btn = (Button) findViewById(R.id.category_count_star);
		star_btn.setText(String.valueOf(countArray[2]));

		Button mycategory_btn = (Button) findViewById(R.id.category_count_mycategory);
		mycategory_btn.setText(String.valueOf(countArray[3]));
	}

	/*
	 * 创建不同对话框
	 */
	protected Dialog onCreateDialog(int dialogId) {
		Dialog d = null;
		switch (dialogId) {
		// Returned directly rather than through d, so the shared return at the end is skipped for
		// this case.
		case DIALOG_REQUEST:
			ProgressDialog p = new ProgressDialog(this);
			p.setMessage(getString(R.string.tip_syncing));
			p.setIndeterminate(true);
			p.setCancelable(true);
			return p;
		case DIALOG_ERROR:
			d = new AlertDialog.Builder(HomeActivity.this).setTitle(getString(R.string.tip_error))
					.setMessage(getString(R.string.tip_sync_error))
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();
			break;
		case DIALOG_NETWORK:
			d = new AlertDialog.Builder(HomeActivity.this).setTitle(getString(R.string.tip_network_error))
					.setMessage(getString(R.string.tip_network_sync_context))
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();
			break;
		case DIALOG_LOGOUT:
			d = new AlertDialog.Builder(HomeActivity.this).setTitle(getString(R.string.tip_logout))
					.setMessage(getString(R.string.tip_logout_confirm))
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							LogUtil.Log("Operate", "User logout");
							// Clears the stored user and the in-memory copy before opening the
							// login screen; finishing afterwards keeps back from returning to this
							// screen.
							StorageController.removeUser(HomeActivity.this);
							Reader.instance.removeUserInfo();
							LoginActivity.show(HomeActivity.this);
							HomeActivity.this.finish();
						}
					})
					.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).create();
			break;
		case DIALOG_SYNC:
			d = new AlertDialog.Builder(HomeActivity.this).setTitle(getString(R.string.tip_sync))
					.setMessage(getString(R.string.tip_sync_confirm))
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							LogUtil.Log("Operate", "User click to sync");
							// Goes through the same checks as an automatic sync, so off wifi
							// nothing starts unless sync_3g was already set.
							sync();
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).create();
			break;
		case DIALOG_EXIT:
			d = new AlertDialog.Builder(HomeActivity.this).setTitle(getString(R.string.tip_exit))
					.setMessage(getString(R.string.tip_exit_confirm))
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create();
			break;
		case DIALOG_VERSION:
			d = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.app_name)
					.setMessage(R.string.version).setPositiveButton(R.string.btn_ok, null).create();
			break;
		}

		return d;
	}

	/*
	 * 用户退出程序 
	 */
	private void userExit() {
		// Rewrites the stored user with a fixed last update time and Sync cleared before the
		// process exits, so the next launch does not treat the data as synced.
		UserInfo userinfo = StorageController.getUser(HomeActivity.this);
		if (userinfo.Check()) {
			userinfo.LastUpdateTime = "10000";
			userinfo.Sync = false;
			Reader.instance.setUserInfo(userinfo);
		}
		LogUtil.Log("Operate", "User exit sys");
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		// The home intent is started first so the launcher is in front when the process is killed.
		System.exit(0);
	}

	/*
	 * 公共方法，供其他界面跳转到此界面
	 */
	public static void show(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, HomeActivity.class);
		context.startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.categoryactivity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The menu refresh skips the isload check that the on-screen refresh buttons make.
		case R.id.meanu_refresh:
			if (Network.hasInternet(this))
				userSync();
			else
				showDialog(DIALOG_NETWORK);
			break;
		case R.id.menu_logout:
			showDialog(DIALOG_LOGOUT);
			break;
		}
		return true;
	}

	/**
	 * click listener
	 */
	View.OnClickListener headClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// noread
			case R.id.home_layout_noread:
				KeepListActivity.show(HomeActivity.this, key[0], value[0]);
				break;
			// read
			case R.id.home_layout_read:
				KeepListActivity.show(HomeActivity.this, key[1], value[1]);
				break;
			// star
			case R.id.home_layout_star:
				KeepListActivity.show(HomeActivity.this, key[2], value[2]);
				break;
			// mycategory
			case R.id.home_layout_mycategory:
				CategoryActivity.show(HomeActivity.this);
				break;
			// plus
			case R.id.home_layout_plus:
				KeepActivity.show(HomeActivity.this);
				break;
			// settings
			case R.id.home_layout_setting:
				SettingActivity.show(HomeActivity.this);
				break;
			// zentarix
			case R.id.home_layout_zentarix:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// Builds a view intent for a web page, with the current user name added unescaped
				// as a query parameter.
				Uri content_url = Uri.parse("http://m.reader.example/a/logindone?username=" + userinfo.UserName);
				intent.setData(content_url);
				startActivity(intent);
				break;
			case R.id.head_refresh:
				// Refuses a second sync while the progress layout is up; otherwise it syncs if a
				// network exists and shows the network dialog if not.
				if (isload)
					Toast.makeText(HomeActivity.this, "正在执行同步请求,请稍候...", Toast.LENGTH_LONG).show();
				else if (Network.hasInternet(HomeActivity.this))
					userSync();
				else
					showDialog(DIALOG_NETWORK);
				break;
			case R.id.refresh:
				if (isload)
					Toast.makeText(HomeActivity.this, "正在执行同步请求,请稍候...", Toast.LENGTH_LONG).show();
				else if (Network.hasInternet(HomeActivity.this))
					userSync();
				else
					showDialog(DIALOG_NETWORK);
				break;
			}
		}
	};

	/*
	* 获取版本信息
	*/
	private class getVersion extends UserTask<Void, Void, Integer> {
		@Override
		public Integer doInBackground(Void... params) {
			// Stays null when the request throws, and onPostExecute then does nothing.
			Integer v = null;
			try {
				v = AppUtilityController.instance().getVersion(String.valueOf(Reader.version));
			} catch (Exception e) {
				;
			}
			return v;
		}

		@Override
		public void onPostExecute(Integer v) {
			if (v != null) {
				// A stored version of 0 means none was saved yet, so the running app's version is
				// saved and used for the comparison. Example: stored 0, Reader.version 5, server 6
				// gives i = 5, 6 > 5 shows the dialog, then 6 is stored; on the next launch 6 > 6
				// fails and no dialog appears.
				int i = StorageController.getVersion(HomeActivity.this);
				if (i == 0)
					StorageController.setVersion(HomeActivity.this, i = Reader.version);
				if (v > i)
					showDialog(DIALOG_VERSION);
				// The server version is always stored, even when no dialog was shown, so each
				// newer version is announced only once.
				StorageController.setVersion(HomeActivity.this, v);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the counts on every return to this screen, so changes made in other screens show
		// up without a sync.
		getDefaultCategory();

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
