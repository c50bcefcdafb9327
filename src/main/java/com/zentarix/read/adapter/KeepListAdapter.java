/*
 * Binds a list of Keep items to rows showing the title, a description line and the URL's host
 * name. Row views are recycled through a ViewHolder kept in the view's tag, so findViewById runs
 * only when a row is first inflated.
 */
package com.zentarix.read.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentarix.read.R;
import com.zentarix.read.model.Keep;
import com.zentarix.read.util.StringUtil;

import java.util.List;

public class KeepListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<Keep> keeps;

	public KeepListAdapter(Context context, List<Keep> klist) {
		this.mInflater = LayoutInflater.from(context);
		this.keeps = klist;
	}

	/**
	 * Replaces the list without notifying observers; a null list gives a count of zero.
	 */
	public void setSource(List<Keep> kList) {
		this.keeps = kList;
	}

	public int getCount() {
		return keeps != null ? keeps.size() : 0;
	}

	public Object getItem(int position) {
		return keeps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_keeplist, null);
			holder = new ViewHolder();
			holder.item_title = (TextView) convertView
					.findViewById(R.id.category_info_title);
			holder.item_url = (TextView) convertView
					.findViewById(R.id.category_info_url);
			holder.item_desc = (TextView) convertView
					.findViewById(R.id.category_info_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Keep keep = keeps.get(position);
		holder.item_title.setText(keep.getTitle());
		// An empty description shows the full URL in its place; getDescription must not return
		// null here.
		if (keep.getDescription().length() == 0) {
			holder.item_desc.setText(keep.getUrl());
		} else {
			holder.item_desc.setText(keep.getDescription());
		}
		holder.item_url.setText(StringUtil.getHostName(keep.getUrl()));
		// Set on every bind, recycled or new, so all URL lines share one typeface.
		holder.item_url.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		return convertView;
	}

	/**
	 * Holds the three text views of one row so a recycled row skips the lookups.
	 */
	static class ViewHolder {
		TextView item_title;
		TextView item_url;
		TextView item_desc;
	}
}
