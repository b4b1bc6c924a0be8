package com.gallevel.games.cartados.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks for the next page when its last item becomes visible. It asks once, and
 * again only after onLoadMoreComplete and when the list has grown or the end was left and reached.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private boolean isLoadingMore = false;
	// Item count when onLoadMore was last called; -1 once the last item is out of sight
	private int loadedAtCount = -1;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public void onLoadMoreComplete() {
		isLoadingMore = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean lastVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (!lastVisible) {
			loadedAtCount = -1;
		} else if (onLoadMoreListener != null && !isLoadingMore && loadedAtCount != totalItemCount) {
			loadedAtCount = totalItemCount;
			isLoadingMore = true;
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
