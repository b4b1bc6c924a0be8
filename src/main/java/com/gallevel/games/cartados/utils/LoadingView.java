/*
 * Overlay that inflates the loading layout into itself and spins its spinner image while the view
 * is visible. The setVisibility override ties the animation to visibility, and mDisplayBlocked
 * lets callers make the overlay swallow touches.
 */
package com.gallevel.games.cartados.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import com.gallevel.games.cartados.R;

public class LoadingView extends LinearLayout {
	
	private SquareImageView image;
	public boolean mDisplayBlocked = false;
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.loading_view, this, true);
		
		image   = (SquareImageView) 	findViewById(R.id.imageSpinner);
		
	}
	
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		
		switch (visibility) {
		case View.VISIBLE:
			startRotateAnimation();
			break;
		default:
			// Any value other than VISIBLE, so both INVISIBLE and GONE, stops the spin.
			stopRotateAnimation();
			break;
		}
    	
    }
	
	

	public void startRotateAnimation()
	{
		image.bringToFront();

		// One full turn about the image's center every 700 ms, at linear speed, restarting
		// forever.
		RotateAnimation anim = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(700L);

		// Set the interpolator for the animation
		anim.setInterpolator(new LinearInterpolator());

		// Set the animation to repeat indefinitely
		anim.setRepeatMode(RotateAnimation.RESTART);
		anim.setRepeatCount(RotateAnimation.INFINITE);

		// Start animating the image
		image.startAnimation(anim);
	}
	
	public void stopRotateAnimation()
	{
		image.setAnimation(null);
		
	}
	
	 @Override
	 public boolean dispatchTouchEvent(MotionEvent pEvent) {
	  // While blocked this returns true without dispatching to the children, so the view consumes
	  // every touch.
	  return !mDisplayBlocked ? super.dispatchTouchEvent(pEvent) : mDisplayBlocked;
	 }

}
