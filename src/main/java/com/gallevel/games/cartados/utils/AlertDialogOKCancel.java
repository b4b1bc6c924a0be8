/*
 * Shows a modal two-button confirmation dialog from the alert_dialog_ok_cancel layout, with a
 * title and body text. The accept button calls alertOKCancelOK and the cancel button calls
 * alertOKCancelCancel on the delegate, each after dismissing the dialog and with the caller's
 * result unchanged. The four-argument-text overload also replaces both button captions. The latest
 * dialog is stored so dismiss() can close it.
 */
package com.gallevel.games.cartados.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gallevel.games.cartados.R;

public class AlertDialogOKCancel {

	AlertDialogOKCancelDelegate delegate;
	AlertDialog alertDialog;
	
	AlertDialog.Builder alertDialogBuilder;
	
	
	/**
	 * Keeps whatever button captions the layout defines.
	 */
	public void showAlertOKCancel(String titulo, String texto, AlertDialogOKCancelDelegate delegate, Context context, final int result)
	{	
		
		this.delegate = delegate;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.alert_dialog_ok_cancel, null);
        
        TextView tituloText = (TextView)layout.findViewById(R.id.tituloAlertDialogOkCancel);
        TextView textoText = (TextView)layout.findViewById(R.id.textoAlertDialogOkCancel);
        
        tituloText.setText(titulo);
        textoText.setText(texto);
        
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);
        alertDialog = alertDialogBuilder.create();
        // Not cancelable, so the dialog closes only through one of the two buttons or dismiss(),
        // and a button click fires exactly one of the two callbacks.
        alertDialog.setCancelable(false);
        
        ImageButton aceptarBtn = (ImageButton)layout.findViewById(R.id.bAceptarAlertDialogOkCancel);
        aceptarBtn.setOnClickListener(new View.OnClickListener(){
   		    @Override
   		    public void onClick(View v) {
   		    	alertDialog.dismiss();
   		    	delegate.alertOKCancelOK(result);
   		    }
   		});
        
        ImageButton cancelarBtn = (ImageButton)layout.findViewById(R.id.bCancelarAlertDialogOkCancel);
        cancelarBtn.setOnClickListener(new View.OnClickListener(){
   		    @Override
   		    public void onClick(View v) {
   		    	// Follows the same order as accept: dismiss first, then notify with the same
   		    	// result value.
   		    	alertDialog.dismiss();   		    	
   		    	delegate.alertOKCancelCancel(result);
   		    }
   		});
        
        // If show() throws, the exception is only logged and neither callback ever runs.
        try{
        	alertDialog.show();
        }catch(Exception e){
        	
        	Log.e("PETA ALERT", "PETA ALERT");
        	
        }
       
        
	}
	
    /**
     * Same as the overload above, but the button captions are overwritten with textoOK and
     * textoCancelar after the listeners are set and before show().
     */
    public void showAlertOKCancel(String titulo, String texto, String textoOK, String textoCancelar, AlertDialogOKCancelDelegate delegate, Context context, final int result)
    {	
            
    	this.delegate = delegate;
    	
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.alert_dialog_ok_cancel, null);
        
        TextView tituloText = (TextView)layout.findViewById(R.id.tituloAlertDialogOkCancel);
        TextView textoText = (TextView)layout.findViewById(R.id.textoAlertDialogOkCancel);
        
        tituloText.setText(titulo);
        textoText.setText(texto);
        
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        
        ImageButton aceptarBtn = (ImageButton)layout.findViewById(R.id.bAceptarAlertDialogOkCancel);
        aceptarBtn.setOnClickListener(new View.OnClickListener(){
   		    @Override
   		    public void onClick(View v) {
   		    	alertDialog.dismiss();
   		    	delegate.alertOKCancelOK(result);
   		    }
   		});
            
        ImageButton cancelarBtn = (ImageButton)layout.findViewById(R.id.bCancelarAlertDialogOkCancel);
        cancelarBtn.setOnClickListener(new View.OnClickListener(){
   		    @Override
   		    public void onClick(View v) {
   		    	alertDialog.dismiss();   		    	
   		    	delegate.alertOKCancelCancel(result);
   		    }
   		});
           
        // The captions are separate CustomBoldTextViews in the layout, not text on the
        // ImageButtons themselves.
        CustomBoldTextView cbtAceptar = (CustomBoldTextView) layout.findViewById(R.id.cbtAceptar);
        CustomBoldTextView cbtCancelar = (CustomBoldTextView) layout.findViewById(R.id.cbtCancelar);
    	
        cbtAceptar.setText(textoOK);
        cbtCancelar.setText(textoCancelar);
        
    	try{
    		alertDialog.show();
        }catch(Exception e){
        	
        	Log.e("PETA ALERT", "PETA ALERT");
        	
        }
    }
	
    /**
     * Closes the dialog from the latest show call; this is a no-op before the first call.
     */
    public void dismiss()
    {
    	if(alertDialog != null)
    	{
    		alertDialog.dismiss();
    	}
    }
    
	
}
