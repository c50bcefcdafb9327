/*
 * Lists one category's keeps for the current user from the local database, one page of mCount rows
 * at a time, and opens ShowActivity for a tapped row. getLocal reads page mPage into mKeeps, and
 * setAdapter hands that list to a single KeepListAdapter. The scroll listener increments mPage and
 * calls getLocal again for as long as next stays true. cid and cname come from the intent built by
 * show and are passed on to ShowActivity.
 */
package com.zentarix.read.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zentarix.read.R;
import com.zentarix.read.Reader;
import com.zentarix.read.UserInfo;
import com.zentarix.read.adapter.KeepListAdapter;
import com.zentarix.read.controller.Controller;
import com.zentarix.read.db.DB;
import com.zentarix.read.model.Keep;
import com.zentarix.read.util.LogUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class KeepListActivity extends ListActivity {
    /**
     * Rows currently displayed; a list position maps straight to an index here, which the item
     * click handler relies on.
     */
    private ArrayList<Keep> mKeeps = new ArrayList<Keep>();
    private KeepListAdapter mPageAdapter = null;	
	public static final String SYNC_BROADCAST_KEY = "com.zentarix.readit.delete.sync";
    /**
     * Page size sent with mPage to fetchAllKeepsByUserId; a shorter page marks the end.
     */
    private int mCount = 20;
    private int mPage = 0;
    private String cid = "";
    private String cname = "";
    private TextView empty_message;
	private View viewLoading;
    /**
     * Cleared once a page comes back short, which stops further loads; the shown code never sets
     * it back to true.
     */
    private boolean next = true;
    private UserInfo userinfo;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		MobclickAgent.onError(this);
        setContentView(R.layout.layout_keeplist);
        // Cleared on entry; LoginActivity sets this flag to true after a login.
        Controller.synced = false;
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeepListActivity.this.finish();
			}
		});
		Intent intent = getIntent();
		cid = intent.getStringExtra("cid");
		cname = intent.getStringExtra("cname");
		((TextView)findViewById(R.id.category_name)).setText(cname);
        userinfo = Reader.instance.getUserInfo();
		empty_message = (TextView)findViewById(R.id.empty_message);
		viewLoading = findViewById(R.id.load_page);
		// The loading view serves as the empty view until getLocal finds no rows at all, and then
		// empty_message replaces it.
		getListView().setEmptyView(viewLoading);
    	getLocal();	
    	getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Keep k = mKeeps.get(position);
		    	LogUtil.Log("Operate", "User click keeplist item kid:"+k.getKid());
		    	// Passes the row's sid, the category and the row position to ShowActivity.
		    	ShowActivity.show(KeepListActivity.this, k.getSid(),cid,cname,position);
			}
		});
    	getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
								
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Load the next page once the last item becomes visible
				int showPosition = firstVisibleItem + visibleItemCount - 1;
				// For example, with 20 rows loaded and rows 12 to 19 visible, 12 + 8 - 1 = 19 = 20
				// - 1, so page 1 loads. Every scroll callback at the bottom checks next, which
				// stops loading after a short page.
				if((showPosition)==(totalItemCount - 1)){
					if(next){
						mPage+=1;
						getLocal();
					}
				}
			}
		});
	}
	
	/**
	 * Reads synchronously on the UI thread. Page 0 replaces mKeeps and later pages append to it.
	 * For example, if page 2 returns 5 rows, then 5 < 20 clears next, and no further page is
	 * requested.
	 */
	private void getLocal() {
    	LogUtil.Log("Operate", "load loca keep list by category");
    	viewLoading.setVisibility(View.VISIBLE);
    	DB db = DB.getInstance(this);
        ArrayList<Keep> keeps = db.fetchAllKeepsByUserId(cid, userinfo.UserName, mPage, mCount);
        if (keeps.size()<mCount) {
        	next = false;
        }
        if (mPage==0) {
        	mKeeps = keeps;
        }else{
        	mKeeps.addAll(keeps);
        }
		viewLoading.setVisibility(View.INVISIBLE);
    	// The empty message appears only when nothing at all has loaded, not when a later page is
    	// empty.
    	if(mKeeps == null||mKeeps.size()==0){
    		empty_message.setVisibility(View.VISIBLE);
    		getListView().setEmptyView(empty_message);
    	}
		setAdapter();
    }
    
    /**
     * Creates the adapter once. Later calls hand the list over again because page 0 may have
     * replaced mKeeps with a new list object.
     */
    public void setAdapter() {
        if(mPageAdapter == null) {
            mPageAdapter = new KeepListAdapter(this,mKeeps);
            getListView().setAdapter(mPageAdapter);
        } else {
        	mPageAdapter.setSource(mKeeps);
        	mPageAdapter.notifyDataSetChanged();
        }
    }
    
	/**
	 * cid and cname become the extras that onCreate reads back.
	 */
	public static void show(Context context,String cid,String cname) {
		Intent intent = new Intent();
		intent.putExtra("cid", cid);
		intent.putExtra("cname", cname);
		intent.setClass(context, KeepListActivity.class);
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
