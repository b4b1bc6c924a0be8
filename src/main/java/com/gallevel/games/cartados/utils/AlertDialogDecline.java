/*
 * Shows a dialog with a title, a message and three image buttons, and tells an
 * AlertDialogDeclineDelegate which button was pressed. showAlertDecline inflates the layout, fills
 * the texts, then builds and shows the dialog. Each button closes it and calls one delegate method
 * with the caller's result code. dismiss closes the dialog from the latest call.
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

public class AlertDialogDecline {
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    AlertDialogDeclineDelegate delegate;

    public void showAlertDecline(String title, String message, final AlertDialogDeclineDelegate delegate, Context context, final int result) {
        this.delegate = delegate;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.alert_dialog_decline, null);

        TextView titulo = (TextView) layout.findViewById(R.id.tituloAlertDialogDecline);
        TextView texto = (TextView) layout.findViewById(R.id.textoAlertDialogDecline);

        titulo.setText(title);
        texto.setText(message);

        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);

        // Each call replaces alertDialog, so a later dismiss reaches only the dialog from the most
        // recent call.
        alertDialog = alertDialogBuilder.create();
        // Back presses and outside taps do not close it, so a button or dismiss is the only way
        // out.
        alertDialog.setCancelable(false);

        ImageButton aceptarBtn = (ImageButton) layout.findViewById(R.id.bAceptarAlertDialogDecline);
        aceptarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the delegate runs; result is passed back unchanged, so
                // one delegate serving several dialogs can tell which one answered.
                alertDialog.dismiss();
                delegate.alertDeclineOK(result);
            }
        });

        ImageButton cancelarBtn = (ImageButton) layout.findViewById(R.id.bCancelarAlertDialogDecline);
        cancelarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                delegate.alertDeclineCancel(result);
            }
        });

        ImageButton rechazarBtn = (ImageButton) layout.findViewById(R.id.bRechazarAlertDialogDecline);
        rechazarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                delegate.alertDeclineDecline(result);
            }
        });

        // An exception from show is caught and only logged, and then no delegate method is ever
        // called.
        try {
            alertDialog.show();
        } catch (Exception e) {
            Log.e("PETA ALERT", "PETA ALERT");
        }

    }

    public void dismiss () {
        // Does nothing if showAlertDecline was never called.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

}
