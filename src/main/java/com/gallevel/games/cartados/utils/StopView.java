/*
 * Inflates the stop layout into this LinearLayout; while mDisplayBlocked is true,
 * dispatchTouchEvent returns true without passing touches to the child views, so the whole view
 * swallows input.
 */
package com.gallevel.games.cartados.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.gallevel.games.cartados.R;

public class StopView extends LinearLayout {

	public boolean mDisplayBlocked = false;

	public StopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.stop_view, this, true);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent pEvent) {
		return !mDisplayBlocked ? super.dispatchTouchEvent(pEvent) : mDisplayBlocked;
	}

}
