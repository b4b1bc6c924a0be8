package com.gallevel.games.cartados.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the turn countdown ("00:15"): bold monospace, so the digits keep their width. All
 * three constructors call init.
 */
public class CustomCronometroTextView extends TextView{

	public CustomCronometroTextView(final Context context, final AttributeSet attrs, final int defStyle) {
	    super(context, attrs, defStyle);
	    this.init();
	  }

	  public CustomCronometroTextView(final Context context, final AttributeSet attrs) {
	    super(context, attrs);
	    this.init();
	  }

	  public CustomCronometroTextView(final Context context) {
	    super(context);
	    this.init();
	  }

	  public void init() {
	      setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
	  }
}
