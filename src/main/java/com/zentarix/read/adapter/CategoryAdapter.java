/*
 * Feeds a list of Category items to a list view, using a tag-style row for the entry whose cid is
 * mycategory and a plain row for the rest. Each row shows an icon picked from the cid, the
 * category text and its keep count.
 */
package com.zentarix.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentarix.read.R;
import com.zentarix.read.model.Category;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private List<Category> categorys;

	public CategoryAdapter(Context context, List<Category> clist) {
		this.mInflater = LayoutInflater.from(context);
		this.categorys = clist;
	}

	/**
	 * Swaps the list without notifying observers; a null list gives a count of zero.
	 */
	public void setSource(List<Category> cList) {
		this.categorys = cList;
	}

	public int getCount() {
		return categorys != null ? categorys.size() : 0;
	}

	public Object getItem(int position) {
		return categorys.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	};

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A row is inflated on every call and convertView ignored, since a recycled view could be
		// of the other layout.
		if (categorys.get(position).getCid().equals("mycategory")) {
			convertView = mInflater.inflate(R.layout.view_item_category_tag,
					null);
		}else{
			convertView = mInflater.inflate(R.layout.view_item_category, null);
		}
		Category cate = categorys.get(position);
		ImageView item_image = (ImageView) convertView
				.findViewById(R.id.category_img);
		TextView item_text = (TextView) convertView
				.findViewById(R.id.category_text);
		Button item_count = (Button) convertView
				.findViewById(R.id.category_count);
		if (cate.getCid().equals("noread")) {
			item_image.setImageResource(R.drawable.notread);
		} else if (cate.getCid().equals("read")) {
			item_image.setImageResource(R.drawable.readed);
		} else if (cate.getCid().equals("star")) {
			item_image.setImageResource(R.drawable.star);
		} else {
			item_image.setImageResource(R.drawable.folder);
		}
		item_text.setText(cate.getText());
		// Appending an empty string passes text to setText, not an int that would be read as a
		// resource id.
		item_count.setText(cate.getKeeps() + "");
		return convertView;
	}
}
