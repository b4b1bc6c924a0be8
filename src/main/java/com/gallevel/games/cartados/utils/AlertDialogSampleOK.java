/*
 * Shows a modal dialog with two card images, one for myCard and one for sample, each turned into a
 * drawable resource id by TuteActivity.getDrawable. A single accept button closes the dialog and
 * returns the caller's result code through alertSampleOK. Each call replaces the stored builder
 * and dialog, so dismiss() closes the latest one.
 */
package com.gallevel.games.cartados.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.gallevel.games.cartados.R;
import com.gallevel.games.cartados.TuteActivity;

public class AlertDialogSampleOK {
	@SuppressWarnings("unused")
	AlertDialogSampleOKDelegate delegate;
	AlertDialog.Builder alertDialogBuilder;
	AlertDialog alertDialog;
	
	public void showAlertOK(String myCard, String sample, AlertDialogSampleOKDelegate delegate, Context context, final int result) {
		this.delegate = delegate;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);            
		View layout = inflater.inflate(R.layout.alert_dialog_sample_ok, null);
      
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);

        alertDialog = alertDialogBuilder.create();
        // Not cancelable, so only the accept button or dismiss() closes it.
        alertDialog.setCancelable(false);

    	ImageView tuCarta = (ImageView) layout.findViewById(R.id.imagenTuCarta);
    	tuCarta.setImageResource(TuteActivity.getDrawable(context, myCard));

    	ImageView muestra = (ImageView) layout.findViewById(R.id.imagenMuestra);
    	muestra.setImageResource(TuteActivity.getDrawable(context, sample));
    	
        ImageButton aceptarBtn = (ImageButton) layout.findViewById(R.id.bAceptarAlertDialogOk);
        CustomBoldTextView tvButton = (CustomBoldTextView) layout.findViewById(R.id.tvButton);
        tvButton.setText("Aceptar");
        // Dismisses before calling the delegate, which receives the result passed to showAlertOK
        // unchanged.
        aceptarBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				delegate.alertSampleOK(result);
			}
		});
        
        // An exception from show() is logged and swallowed, leaving no dialog and no callback.
        try {
        	alertDialog.show();
        }
        catch (Exception e) {
        	Log.e("PETA ALERT", "PETA ALERT");
        }
	}
	
	public void dismiss() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}
}
