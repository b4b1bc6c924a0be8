package com.gallevel.games.cartados.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.gallevel.games.cartados.R;

/**
 * Dialog using the CustomDialog style. Its only content is a progress spinner.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	/**
	 * Simple show method
	 * 
	 * @param context
	 */
	public void show(Context context) {
		show(context, "", "", true, false, null);
	}

	/**
	 * Shows the dialog with a progress bar as content.
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param indeterminate
	 * @param cancelable
	 * @param cancelListener
	 */
	public void show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		this.setTitle(title);
		this.setCancelable(cancelable);
		this.setOnCancelListener(cancelListener);

		// Every call sets a new ProgressBar as the whole content, so repeated show calls on one
		// instance still show one spinner.
		this.setContentView(new ProgressBar(context),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		this.show();
	}

	/**
	 * Same as dismiss.
	 */
	public void stop() {
		this.dismiss();
	}

}
