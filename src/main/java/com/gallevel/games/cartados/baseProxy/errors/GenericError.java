/*
 * Unchecked error carrying the generic error message, read from string resources through the
 * application context when it is constructed.
 */
package com.gallevel.games.cartados.baseProxy.errors;

import com.gallevel.games.cartados.MyApplication;
import com.gallevel.games.cartados.R;

public class GenericError extends Error {
	
	private static final long serialVersionUID = 1L;

	public GenericError() {
		super(MyApplication.getContext().getString(R.string.generic_error_msg));
	}
}
