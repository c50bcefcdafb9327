/*
 * Reader screen for one keep within a category. onCreate loads the category's sid list and the
 * start position from the intent, then load shows the title and cached text of the keep at that
 * sid. Prev and next move position through the list and call load again. Read, star and delete
 * each change the local keep first and then queue an Operate through addOperate.
 */
package com.zentarix.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentarix.read.R;
import com.zentarix.read.Reader;
import com.zentarix.read.UserInfo;
import com.zentarix.read.db.DB;
import com.zentarix.read.model.Keep;
import com.zentarix.read.model.Operate;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

/**
 * 阅读：显示收藏的标题和缓存的正文。打开即标为已读，可加星标、删除、上一篇、下一篇；
 * 这些操作都排队等下次同步发给服务端。
 */
public class ShowActivity extends Activity {
	private UserInfo userinfo;
	/**
	 * sids of the category in the order the DB returns them; position is the index of the keep on
	 * screen.
	 */
	private ArrayList<String> sids;
	private int position;
	private Keep keep;

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DB db = DB.getInstance(ShowActivity.this);
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.show_star:
				// 1 becomes 0 and any other value becomes 1; the local row is saved before the
				// change is queued, and then the button text is updated.
				int star = keep.getStar() == 1 ? 0 : 1;
				keep.setStar(star);
				db.updateKeep(keep, userinfo.UserName);
				addOperate("star", star);
				showStar();
				break;
			case R.id.show_delete:
				// Removes the local row and then queues the delete; addOperate still reads the kid
				// from the loaded keep.
				db.deleteKeepByKid(keep.getKid());
				addOperate("delete", 1);
				finish();
				break;
			case R.id.show_prev:
				// Keeps position within 0..sids.size()-1; at either end the click does nothing.
				if (position > 0)
					load(sids.get(--position));
				break;
			case R.id.show_next:
				if (position < sids.size() - 1)
					load(sids.get(++position));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.layout_show);
		userinfo = Reader.instance.getUserInfo();
		Intent intent = getIntent();
		// Must match where sid sits in the list, because prev and next count from it.
		position = intent.getIntExtra("position", 0);
		((TextView) findViewById(R.id.category_name)).setText(intent.getStringExtra("cname"));
		sids = DB.getInstance(this).fetchAllSidFromKeepByUidAndCid(intent.getStringExtra("cid"), userinfo.UserName);
		findViewById(R.id.head_back).setOnClickListener(click);
		findViewById(R.id.show_star).setOnClickListener(click);
		findViewById(R.id.show_delete).setOnClickListener(click);
		findViewById(R.id.show_prev).setOnClickListener(click);
		findViewById(R.id.show_next).setOnClickListener(click);
		load(intent.getStringExtra("sid"));
	}

	/**
	 * 显示一篇收藏，未读的标为已读
	 */
	private void load(String sid) {
		DB db = DB.getInstance(this);
		keep = db.fetchKeepByUidAndSid(sid, userinfo.UserName);
		((TextView) findViewById(R.id.show_title)).setText(keep.getTitle());
		((TextView) findViewById(R.id.show_content)).setText(db.fetchPageSourceBySid(sid).getContent());
		// Only the first view of an unread keep queues a read, so opening it again adds nothing.
		if (keep.getRead() == 0) {
			keep.setRead(1);
			db.updateKeep(keep, userinfo.UserName);
			addOperate("read", 1);
		}
		showStar();
	}

	private void showStar() {
		((Button) findViewById(R.id.show_star)).setText(keep.getStar() == 1 ? R.string.btn_unstar : R.string.btn_star);
	}

	/**
	 * Queues an operation on the keep for the next sync. A star toggled back before that sync
	 * cancels the pending one, and a delete takes the place of the keep's pending operations.
	 */
	private void addOperate(String type, int statu) {
		DB db = DB.getInstance(this);
		// The lookup must return an Operate even when none is pending, and a null kid marks that
		// empty one. Example: star on, then off before a sync; the first click adds a star with
		// statu 1, and the second finds it pending and deletes it, so nothing is sent.
		Operate o = db.fetchOperateByUserIdAndKid(keep.getKid(), userinfo.UserName);
		if (type.equals("star") && type.equals(o.getType())) {
			db.deleteOperate(o.getId());
		} else if (type.equals("delete") && o.getKid() != null) {
			o.setType(type);
			db.updateOperate(o);
		} else {
			o = new Operate();
			o.setUsername(userinfo.UserName);
			o.setKid(keep.getKid());
			o.setType(type);
			o.setStatu(statu);
			db.addOperate(o);
		}
	}

	public static void show(Context context, String sid, String cid, String cname, int position) {
		Intent intent = new Intent();
		intent.putExtra("sid", sid);
		intent.putExtra("cid", cid);
		intent.putExtra("cname", cname);
		intent.putExtra("position", position);
		intent.setClass(context, ShowActivity.class);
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
