/*
 * Builds a modal one-button dialog from the alert_dialog_ok layout and fills in its title and body
 * text. The button reads "Aceptar" or "Volver", depending on which show method is called. Pressing
 * it dismisses the dialog and passes the caller's int to AlertDialogOKDelegate.alertOK. The latest
 * dialog is stored so dismiss() can close it from outside.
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

public class AlertDialogOK {

	AlertDialogOKDelegate delegate;
	AlertDialog alertDialog;
	
	AlertDialog.Builder alertDialogBuilder;
	
	/**
	 * The result int is never interpreted here; it is passed back unchanged when the button is
	 * clicked.
	 */
	public void showAlertOK(String titulo, String texto, AlertDialogOKDelegate delegate, Context context, final int result)
	{	
		this.delegate = delegate;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.alert_dialog_ok, null);
        
        TextView tituloText = (TextView)layout.findViewById(R.id.tituloAlertDialogOk);
        TextView textoText = (TextView)layout.findViewById(R.id.textoAlertDialogOk);
        
        tituloText.setText(titulo);
        textoText.setText(texto);
        
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);
        alertDialog = alertDialogBuilder.create();
        // Not cancelable, so only the button closes the dialog, and each click calls alertOK
        // exactly once.
        alertDialog.setCancelable(false);
        
        ImageButton aceptarBtn = (ImageButton)layout.findViewById(R.id.bAceptarAlertDialogOk);
        
        // The button caption is a separate CustomBoldTextView; if the view with this id is of
        // another type, the cast throws ClassCastException.
        CustomBoldTextView tvAceptar = (CustomBoldTextView)layout.findViewById(R.id.tvButton);
        
        tvAceptar.setText("Aceptar");
        
        aceptarBtn.setOnClickListener(new View.OnClickListener(){
   		    @Override
   		    public void onClick(View v) {
   		    	// Dismissal happens before the callback, so the delegate may show another dialog
   		    	// right away.
   		    	alertDialog.dismiss();
   		    	delegate.alertOK(result);
   		    }
   		});
        
        
        // A failure in show() is only logged; the dialog never appears and alertOK is never
        // called.
        try{
        	alertDialog.show();
        }catch(Exception e){
        	
        	Log.e("PETA ALERT", "PETA ALERT");
        	
        }
        
	}
	
	/**
	 * Same as showAlertOK except that the button caption reads "Volver".
	 */
	public void showAlertOKReturn(String titulo, String texto, AlertDialogOKDelegate delegate, Context context, final int result)
	{	
		this.delegate = delegate;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.alert_dialog_ok, null);
        
        TextView tituloText = (TextView)layout.findViewById(R.id.tituloAlertDialogOk);
        TextView textoText = (TextView)layout.findViewById(R.id.textoAlertDialogOk);
        
        tituloText.setText(titulo);
        textoText.setText(texto);
        
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        
        ImageButton aceptarBtn = (ImageButton)layout.findViewById(R.id.bAceptarAlertDialogOk);
        
        CustomBoldTextView tvAceptar = (CustomBoldTextView)layout.findViewById(R.id.tvButton);
        
        tvAceptar.setText("Volver");
        
        aceptarBtn.setOnClickListener(new View.OnClickListener(){
   		    @Override
   		    public void onClick(View v) {
   		    	alertDialog.dismiss();
   		    	delegate.alertOK(result);
   		    }
   		});
        
        
        try{
        	alertDialog.show();
        }catch(Exception e){
        	
        	Log.e("PETA ALERT", "PETA ALERT");
        	
        }
        
	}
	
    /**
     * Closes the dialog from the most recent show call and does nothing if none has been built
     * yet.
     */
    public void dismiss()
    {
    	if(alertDialog != null)
    	{
    		alertDialog.dismiss();
    	}
    }
    
	
}
