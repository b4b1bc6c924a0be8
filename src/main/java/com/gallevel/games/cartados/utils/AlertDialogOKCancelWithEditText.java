/*
 * Shows a modal two-button dialog and returns the text view's current contents from either button.
 * Each button hides the soft keyboard, dismisses the dialog, and then passes the text to
 * AlertDialogOKCancelWithEditTextDelegate: accept goes to the OK callback, cancel to the Cancel
 * callback. The first overload inflates a layout with an editable field prefilled with text. The
 * second inflates the plain ok/cancel layout and sets custom button captions. The latest dialog is
 * stored for dismiss().
 */
package com.gallevel.games.cartados.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gallevel.games.cartados.R;

public class AlertDialogOKCancelWithEditText {
	
	AlertDialogOKCancelWithEditTextDelegate delegate;
	AlertDialog alertDialog;
	
	AlertDialog.Builder alertDialogBuilder;
	
	
	/**
	 * The text argument prefills the editable field, so the user starts from that value.
	 */
	public void showAlertOKCancel(String titulo, String text, AlertDialogOKCancelWithEditTextDelegate delegate, final Context context, final int result)
	{	
		
		this.delegate = delegate;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.alert_dialog_ok_cancel_with_edittext, null);
        
        TextView tituloText = (TextView)layout.findViewById(R.id.tituloAlertDialogOkCancelWithEditText);
        // Declared final so both click listeners can read whatever the user has typed by the time
        // they fire.
        final EditText textoText = (EditText)layout.findViewById(R.id.textoAlertDialogOkCancelWithEditText);
        
        tituloText.setText(titulo);
        textoText.setText(text);
        
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        
        ImageButton aceptarBtn = (ImageButton)layout.findViewById(R.id.bAceptarAlertDialogOkCancel);
        aceptarBtn.setOnClickListener(new View.OnClickListener(){
   		    @Override
   		    public void onClick(View v) {
   		    	// Hides the keyboard through the field's window token while the dialog window
   		    	// still exists, then dismisses the dialog.
   		    	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
   		    	imm.hideSoftInputFromWindow(textoText.getWindowToken(), 0);
   		    	   		    	
   		    	alertDialog.dismiss();
   		    	// The text is read after dismissal; the view object still holds its contents.
   		    	delegate.AlertDialogOKCancelWithEditTextOK(textoText.getText().toString());
   		    }
   		});
        
        ImageButton cancelarBtn = (ImageButton)layout.findViewById(R.id.bCancelarAlertDialogOkCancel);
        cancelarBtn.setOnClickListener(new View.OnClickListener(){
   		    @Override
   		    public void onClick(View v) {
   		    	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
   		    	imm.hideSoftInputFromWindow(textoText.getWindowToken(), 0);
   		    	
   		    	alertDialog.dismiss();   		    	
   		    	// Cancel also delivers the current text, so the delegate sees the user's input
   		    	// either way.
   		    	delegate.AlertDialogOKCancelWithEditTextCancel(textoText.getText().toString());
   		    }
   		});
        
        // If show() throws, the exception is only logged and no callback ever runs.
        try{
        	alertDialog.show();
        }catch(Exception e){        	
        	Log.e("PETA ALERT", "PETA ALERT");
        }               
	}
	
	/**
	 * Inflates alert_dialog_ok_cancel, so the text returned to the delegate is the body TextView's
	 * content, which starts as text; the two button captions come from textoOK and textoCancelar.
	 */
	public void showAlertOKCancel(String titulo, String text, String textoOK, String textoCancelar, AlertDialogOKCancelWithEditTextDelegate delegate, final Context context, final int result)
	{	
		
		this.delegate = delegate;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.alert_dialog_ok_cancel, null);
        
        TextView tituloText = (TextView)layout.findViewById(R.id.tituloAlertDialogOkCancel);
        // Declared final so the listeners can capture it and read it back in both callbacks.
        final TextView textoText = (TextView)layout.findViewById(R.id.textoAlertDialogOkCancel);
        
        tituloText.setText(titulo);
        textoText.setText(text);
        
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        
        ImageButton aceptarBtn = (ImageButton)layout.findViewById(R.id.bAceptarAlertDialogOkCancel);
        aceptarBtn.setOnClickListener(new View.OnClickListener(){
   		    @Override
   		    public void onClick(View v) {
   		    	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
   		    	imm.hideSoftInputFromWindow(textoText.getWindowToken(), 0);
   		    	   		    	
   		    	alertDialog.dismiss();
   		    	delegate.AlertDialogOKCancelWithEditTextOK(textoText.getText().toString());
   		    }
   		});
        
        ImageButton cancelarBtn = (ImageButton)layout.findViewById(R.id.bCancelarAlertDialogOkCancel);
        cancelarBtn.setOnClickListener(new View.OnClickListener(){
   		    @Override
   		    public void onClick(View v) {
   		    	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
   		    	imm.hideSoftInputFromWindow(textoText.getWindowToken(), 0);
   		    	
   		    	alertDialog.dismiss();   		    	
   		    	delegate.AlertDialogOKCancelWithEditTextCancel(textoText.getText().toString());
   		    }
   		});
        
        // Captions are set after the listeners and before show(), on separate CustomBoldTextViews
        // in the layout.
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
