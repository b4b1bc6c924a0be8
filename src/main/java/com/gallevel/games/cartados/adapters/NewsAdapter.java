/*
 * Adapts a list of news strings to a ListView, one text row each, reusing recycled rows.
 */
package com.gallevel.games.cartados.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallevel.games.cartados.R;

import java.util.ArrayList;

/**
 * One row per news item, newest first. A null list shows no rows.
 */
public class NewsAdapter extends BaseAdapter {

	/**
	 * Kept by reference; changes to this list show after notifyDataSetChanged.
	 */
	private ArrayList<String> news;
	private Context context;

	public NewsAdapter(Context context, ArrayList<String> news){
		this.news = news;
		this.context = context;
	}

	@Override
	public int getCount() {
		return (news == null) ? 0 : news.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this and getView assume a non-null list; a null list reports 0 rows, so
		// the list never asks for one.
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the row root's layout params from XML are not applied.
			v = vi.inflate(R.layout.news_view, null);
		}

		TextView tvNew = (TextView) v.findViewById(R.id.tvNew);
		tvNew.setText(news.get(position));

		return v;
	}

}
