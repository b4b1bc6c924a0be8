/*
 * Text view that sets its typeface to a font file from the app assets, in bold, whichever
 * constructor creates it.
 */
package com.gallevel.games.cartados.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always renders with Hobo.ttf from assets in bold. All three constructors call init.
 */
public class CustomBoldTextView extends TextView{

	public CustomBoldTextView(final Context context, final AttributeSet attrs, final int defStyle) {
	    super(context, attrs, defStyle);
	    this.init();
	  }

	  public CustomBoldTextView(final Context context, final AttributeSet attrs) {
	    super(context, attrs);
	    this.init();
	  }

	  public CustomBoldTextView(final Context context) {
	    super(context);
	    this.init();
	  }

	  public void init() {
	      // Each instance loads its own Typeface from assets; creation throws if the file is
	      // absent from assets.
	      Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
	    	      "Hobo.ttf");
	    	  setTypeface(tf, Typeface.BOLD);
	  }
}
