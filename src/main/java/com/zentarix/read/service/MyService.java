/*
 * Runs the app's background sync on a worker thread and reports progress as broadcasts. onStart
 * asks checkSync whether a run is due, then starts mTasks on a new thread. The steps run in fixed
 * order: replay queued operates, replace the categories, fetch keeps newer than the stored
 * lastupdate, recount keeps per category, stamp a new lastupdate, then download html and content
 * for uncached keeps. onDestroy interrupts the thread, which only the page-content loop checks.
 */
package com.zentarix.read.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zentarix.read.Reader;
import com.zentarix.read.UserInfo;
import com.zentarix.read.controller.CategoryUtilityController;
import com.zentarix.read.controller.Controller;
import com.zentarix.read.controller.KeepUtilityController;
import com.zentarix.read.controller.PageSourceController;
import com.zentarix.read.controller.StorageController;
import com.zentarix.read.db.DB;
import com.zentarix.read.model.Category;
import com.zentarix.read.model.Keep;
import com.zentarix.read.model.Operate;
import com.zentarix.read.model.PageSource;
import com.zentarix.read.model.User;
import com.zentarix.read.util.TimeUtil;

import java.util.ArrayList;

public class MyService extends Service {
	private Thread mThread;
	
	public static final String SYNC_BROADCAST_KEY = "com.zentarix.readit.sync";
	/**
	 * Sends one broadcast per step on SYNC_BROADCAST_KEY. The extra "key" names the step, and
	 * "value" is added only when it is non-null.
	 */
	private void sendMessage(String key,String value){
		Intent intentBroadcast = new Intent(SYNC_BROADCAST_KEY);
		intentBroadcast.putExtra("key",key);
		if(value!=null){
			intentBroadcast.putExtra("value",value);
		}
		sendBroadcast(intentBroadcast);
	}
	
	/**
	 * Does nothing and sends no broadcast unless Reader.instance.isConnected() is true. Any
	 * exception that escapes the steps still ends with sync_end.
	 */
	private Runnable mTasks = new Runnable() {

		@Override
		public void run() {
			boolean auth_ok = Reader.instance.isConnected();
			if (auth_ok) {

				try{
				Log.i("service", "start");
				Log.i("service", "operate start");
				
				UserInfo uinfo = Reader.instance.getUserInfo();
				MyService.this.sendMessage("sync_begin", "1");
				
				/*
				 * sync operate
				 */
				ArrayList<Operate> operates = DB.getInstance(MyService.this).fetchAllOperateByUserId(uinfo.UserName);
				if (operates != null && operates.size() > 0) {
					for (Operate operate : operates) {
						boolean result;
						// "delete" removes the keep remotely and "star" sends statu as the star
						// value; any other type passes statu to update. A false result leaves the
						// row queued for the next run.
						if (operate.getType().equals("delete")) {
							result = KeepUtilityController.instance().delete(operate.getKid());
						} else if (operate.getType().equals("star")) {
							result = KeepUtilityController.instance().updateStar(operate.getKid(), operate.getStatu());
						} else {
							result = KeepUtilityController.instance().update(operate.getKid(), operate.getStatu());
						}

						if (result) {
							DB.getInstance(MyService.this).deleteOperate(operate.getId());
						}
					}
				}
				Log.i("service", "operate end");
				
				/*
				 * sync category
				 */
				Log.i("service", "category start");
				MyService.this.sendMessage("category_begin", "1");
				ArrayList<Category> categoryPage = new ArrayList<Category>();
				boolean hasCategory=true;
				try {
					hasCategory = true;
					categoryPage = CategoryUtilityController.instance().list(uinfo.UserName, "page", 0, 0);
				} catch (Exception e) {
					hasCategory = false;
				}
				
				// A failed category fetch ends the whole run after category_end "0" and sync_end.
				// Keeps and page content are skipped.
				if(!hasCategory){
					MyService.this.sendMessage("category_end", "0");
					MyService.this.sendMessage("sync_end", "");
					return;
				}
				
				// An empty list leaves the stored categories untouched and sends no category_end.
				// Otherwise the user's rows are replaced as a whole.
				if (categoryPage.size() > 0) {
					DB.getInstance(MyService.this).deleteUserCategoryByUserId(uinfo.UserName);
					DB.getInstance(MyService.this).putCategory(categoryPage);
					MyService.this.sendMessage("category_end", "1");
				}
				Log.i("service", "category end");
				
				MyService.this.sendMessage("keep_begin", "1");
				/*
				 * sync keep
				 */
				ArrayList<Keep> keeps = new ArrayList<Keep>();
				int skip = 0;
				int limite = 30;
				boolean isSyncKeep = true;
				User user = DB.getInstance(MyService.this).fetchUserByUserName(uinfo.UserName);
				// Stops at the first keep not newer than the stored lastupdate, so the list is
				// taken to arrive newest first. Otherwise it stops when Controller.NEXT is false.
				// skip grows by one per request while limite stays 30. A failed request leaves
				// Controller.NEXT false, which ends the loop.
				while (isSyncKeep) {
					ArrayList<Keep> list = new ArrayList<Keep>();
					try {
						list = KeepUtilityController.instance().getPages("", "", "page", -1, -1, skip,limite);

						for (Keep k : list) {
							// Example: with lastupdate 1000 and fetched times 1500, 1200 and 900,
							// the first two are collected and the loop stops at 900.
							if(TimeUtil.getTime(k.getTime())>Long.valueOf(user.getLastupdate())){
								keeps.add(k);
							}else{
								isSyncKeep=false;
								break;
							}
						}
					} catch (Exception e) {
					}

					if (!Controller.NEXT) {
						break;
					}
					skip++;
				}
				// Each fetched keep replaces any stored keep with the same sid for this user: the
				// old row is deleted by its kid, then the new one is added.
				if (keeps != null && keeps.size() > 0) {
					for (Keep keep : keeps) {
						Keep k = DB.getInstance(MyService.this).fetchKeepByUidAndSid(keep.getSid(), uinfo.UserName);
						if (k != null && k.getSid() != null) {
							DB.getInstance(MyService.this).deleteKeepByKid(k.getKid());
						} 
						DB.getInstance(MyService.this).addKeep(keep, uinfo.UserName);
					}
					MyService.this.sendMessage("keep_end", "1");
				}
				
				// Recounts the stored keeps per category and writes the count back. This runs over
				// categoryPage, so nothing is recounted when the server returned no categories.
				for(Category cate:categoryPage){
					int keepcount = DB.getInstance(MyService.this).fetchKeepCountByUserIdAndCategory(cate.getCid(), uinfo.UserName);
					cate.setKeeps(keepcount);
					DB.getInstance(MyService.this).updateCategory(cate);
				}
				Log.i("service", "category count end");
				MyService.this.sendMessage("category_count_end", "");
				// lastupdate becomes now only after the new keeps are stored, so the next run's
				// keep loop stops at anything older than this moment.
				MyService.this.updateUser(System.currentTimeMillis());
				Log.i("service", "keep end");
				
				/*
				 * sync content
				 */
				Log.i("service", "pagesource start");
				String html = "";
				String content = "";
				boolean update = false;
				MyService.this.sendMessage("pagesource_begin", "");
				// Starts at 1 so the first progress message reads "1/N".
				int count = 1;
				// A keep is marked cache=1 only when its html and content were fetched; one whose
				// fetch threw stays uncached and is tried again on the next run.
				ArrayList<Keep> needCacheKeeps = DB.getInstance(MyService.this).fetchNoCacheKeep(uinfo.UserName);
				int needCacheCount = needCacheKeeps.size();				
				for (Keep keep : needCacheKeeps) {
					// Checked once per keep, so an interrupt from onDestroy lets the current
					// keep's fetches finish first.
					if (Thread.currentThread().isInterrupted()) {
						break;
					}
					html = "";
					content = "";
					boolean fetched = true;
					PageSource ps = DB.getInstance(MyService.this).fetchPageSourceBySid(keep.getSid());
					// An existing page source with a sid fills only its missing html or content
					// and is updated in place. Otherwise both are fetched and a new row is added.
					if (ps != null && ps.getSid() != null && ps.getSid()!="") {
						if (ps.getHtml()== null || "".equals(ps.getHtml())) {
							try {
								html = PageSourceController.instance().getHtml(keep.getSid(), keep.getUrl());
							} catch (Exception e) {
								fetched = false;
							}
							// Set whenever a field was missing, even if the fetch threw, so an
							// empty string can be written back.
							update = true;
							ps.setHtml(html);
						}

						if (ps.getContent() == null || "".equals(ps.getContent())) {
							try {
								content = PageSourceController.instance().getContent(keep.getSid(), keep.getUrl());
							} catch (Exception e) {
								fetched = false;
							}
							update = true;
							ps.setContent(content);
						}

						if (update) {
							DB.getInstance(MyService.this).updatePageSource(ps);
						}
						// update is declared outside the loop, so it must be cleared before the
						// next keep.
						update = false;
					} else {
						try {
							html = PageSourceController.instance().getHtml(keep.getSid(), keep.getUrl());
						} catch (Exception e) {
							fetched = false;
						}

						try {
							content = PageSourceController.instance().getContent(keep.getSid(), keep.getUrl());
						} catch (Exception e) {
							fetched = false;
						}
						// ps can be non-null here when its sid was missing. It is then reused and
						// filled, but added as a new row rather than updated.
						if (ps == null) {
							ps = new PageSource();
						}
						ps.setSid(keep.getSid());
						ps.setThumb160("");
						ps.setThumb500("");
						ps.setContent(content);
						ps.setHtml(html);
						DB.getInstance(MyService.this).addPageSource(ps);
					}
					if (fetched) {
						keep.setCache(1);
						DB.getInstance(MyService.this).updateKeep(keep,uinfo.UserName);
					}
					// Example: the third of ten uncached keeps sends "3/10".
					MyService.this.sendMessage("pagesource_ing", String.valueOf(count)+"/"+String.valueOf(needCacheCount));
					count++;
				}
				uinfo.LastUpdateTime=String.valueOf(System.currentTimeMillis());
				StorageController.setUser(MyService.this, uinfo);
				MyService.this.sendMessage("pagesource_end", "");
				Log.i("service", "pagesource end");
				MyService.this.sendMessage("sync_end", "");
				}catch(Exception e){
					MyService.this.sendMessage("sync_end", "");
				}
			}
		}
	};

	@Override
	public void onStart(Intent intent, int startId) {
		if (this.checkSync()) {
			mThread = new Thread(mTasks);
			mThread.start();
			Log.v("kevin", "start service");
		} else {
			Log.v("kevin", "close service");
		}
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (mThread != null) {
			mThread.interrupt();
		}
		super.onDestroy();
	}
	
	/**
	 * Returns true and adds a user row from UserInfo when checkUser yields 0. With a positive
	 * lastupdate it returns true only if UserInfo.Sync was false, after setting it true and saving
	 * it. Once Sync is true, later starts run no sync.
	 */
	private boolean checkSync(){
		UserInfo uinfo = Reader.instance.getUserInfo();
		long lastUpdateTime=0;
		boolean isSync=false;
		lastUpdateTime=this.checkUser(uinfo.UserName);
		
		if (lastUpdateTime>0) {
			if(!uinfo.Sync){
				uinfo.Sync=true;
				Reader.instance.setUserInfo(uinfo);
				StorageController.setUser(this,uinfo);
				isSync=true;
			}
		}else{
			this.addUser();
			isSync=true;
		}
		return isSync;
	}

	/**
	 * Returns the stored lastupdate as a long, or 0 when the fetched row has no username.
	 * fetchUserByUserName must return a non-null User.
	 */
	private long checkUser(String username){
		User u=DB.getInstance(this).fetchUserByUserName(username);
		
		if(u.getUsername()!=null&&u.getUsername()!=""){
			return Long.valueOf(u.getLastupdate());
		}else{
			return 0;
		}	
	}
	
	/**
	 * Copies the current UserInfo into a new row. LastUpdateTime must be numeric text, since
	 * checkUser later parses it with Long.valueOf.
	 */
	private void addUser(){
		UserInfo uinfo = Reader.instance.getUserInfo();
		User u =new User();
		u.setLastupdate(uinfo.LastUpdateTime);
		u.setUsername(uinfo.UserName);
		u.setToken(uinfo.Token);
		u.setSecret(uinfo.Secret);
		DB.getInstance(this).addUser(u);
	}
	
	/**
	 * Rewrites the current user's row with time as the new lastupdate. Token and secret are taken
	 * again from UserInfo.
	 */
	private void updateUser(long time){
		UserInfo uinfo = Reader.instance.getUserInfo();
		User u =new User();
		u.setLastupdate(String.valueOf(time));
		u.setUsername(uinfo.UserName);
		u.setToken(uinfo.Token);
		u.setSecret(uinfo.Secret);
		DB.getInstance(this).updateUser(u);
	}
}
