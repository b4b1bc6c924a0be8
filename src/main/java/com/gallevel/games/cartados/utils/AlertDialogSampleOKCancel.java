/*
 * Shows a modal dialog with two card images, the player's card and the sample card, each resolved
 * from a drawable name through TuteActivity.getDrawable. The dialog has an OK and a Cancel button.
 * Each button closes the dialog and then calls the matching delegate method with the same result
 * value that was passed in. dismiss() closes the most recent dialog from outside, and in that case
 * no callback fires.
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

public class AlertDialogSampleOKCancel {

    /**
     * Each call to showAlertOKCancel replaces this dialog, so dismiss() reaches only the latest
     * one.
     */
    AlertDialog alertDialog;
    AlertDialog.Builder alertDialogBuilder;
    AlertDialogSampleOKCancelDelegate delegate;

    /**
     * result is not read here; it is handed back unchanged to whichever delegate method the chosen
     * button fires.
     */
    public void showAlertOKCancel(String myCard, String sample, final AlertDialogSampleOKCancelDelegate delegate , final Context context, final int result){

        this.delegate = delegate;

        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.alert_dialog_sample_ok_cancel,
                null);
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);
        alertDialog = alertDialogBuilder.create();
        // Back and outside taps are ignored, so the dialog closes only through one of the two
        // buttons, which call the delegate, or through dismiss(), which does not.
        alertDialog.setCancelable(false);

        ImageView tuCarta = (ImageView)  layout.findViewById(R.id.imagenTuCarta);
        tuCarta.setImageResource(TuteActivity.getDrawable(context, myCard));

        ImageView muestra = (ImageView) layout.findViewById(R.id.imagenMuestra);
        muestra.setImageResource(TuteActivity.getDrawable(context, sample));

        ImageButton aceptarBtn = (ImageButton) layout.findViewById(R.id.bAceptarAlertDialogOkCancel);
        aceptarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already dismissed when the delegate runs.
                alertDialog.dismiss();
                delegate.alertSampleOKCancelOK(result);
            }
        });

        ImageButton cancelarBtn = (ImageButton) layout.findViewById(R.id.bCancelarAlertDialogOkCancel);
        cancelarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                delegate.alertSampleOKCancelCancel(result);
            }
        });

        // An exception from show() is only logged; the dialog then never appears and neither
        // delegate method is called.
        try {
            alertDialog.show();
        } catch (Exception e) {
            Log.e("PETA ALERT", "PETA ALERT");
        }
    }

    public void dismiss() {

        // Null until showAlertOKCancel has run at least once, so an early call does nothing.
        if(alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
