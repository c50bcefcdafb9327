/*
 * Lists the signed-in user's categories from the local database and opens the keeps of the tapped
 * one. The list is read once in onCreate, and that same list backs both the adapter and the click
 * lookup.
 */
package com.zentarix.read.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zentarix.read.R;
import com.zentarix.read.Reader;
import com.zentarix.read.adapter.CategoryAdapter;
import com.zentarix.read.db.DB;
import com.zentarix.read.model.Category;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的分类：用户同步下来的分类和各自的收藏数，点击打开该分类的收藏列表
 */
public class CategoryActivity extends ListActivity {
	private ArrayList<Category> categorys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.layout_category);
		// Requires Reader to hold a user, since its UserName is read without a null check.
		categorys = DB.getInstance(this).fetchAllCategoryByUserId(Reader.instance.getUserInfo().UserName);
		setListAdapter(new CategoryAdapter(this, categorys));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes the same list given to the adapter, so it stays valid while that list
		// is unchanged.
		Category c = categorys.get(position);
		KeepListActivity.show(this, c.getCid(), c.getText());
	}

	public static void show(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CategoryActivity.class);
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
