/*
 * Text view that sets its typeface from the font asset ch_lorin_p.ttf in each of its three
 * constructors, so the font applies whether it is built in code or inflated from XML.
 */
package com.gallevel.games.cartados.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomSuperMarioTextView extends TextView{

	public CustomSuperMarioTextView(final Context context, final AttributeSet attrs, final int defStyle) {
	    super(context, attrs, defStyle);
	    this.init();
	  }

	  public CustomSuperMarioTextView(final Context context, final AttributeSet attrs) {
	    super(context, attrs);
	    this.init();
	  }

	  public CustomSuperMarioTextView(final Context context) {
	    super(context);
	    this.init();
	  }

	  public void init() {
	      // createFromAsset loads the font again for each instance created.
	      Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
	    	      "ch_lorin_p.ttf");
	    	  setTypeface(tf);
	  }
}
