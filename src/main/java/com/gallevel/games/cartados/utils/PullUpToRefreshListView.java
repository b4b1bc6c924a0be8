package com.gallevel.games.cartados.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView that calls onRefresh when the user drags down while its first item is at the top
 * (the chat loads older messages then). It calls once, and again only after onRefreshComplete.
 */
public class PullUpToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private boolean isRefreshing = false;
	private float startY; // where the drag was when the list was last seen away from the top
	private int touchSlop;

	public PullUpToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isAtTop()) {
				startY = ev.getY();
			} else if (onRefreshListener != null && !isRefreshing && ev.getY() - startY > touchSlop) {
				isRefreshing = true;
				onRefreshListener.onRefresh();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
