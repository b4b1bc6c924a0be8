/*
 * Shows a dialog with a title, a message and an email text field, and passes either the typed text
 * or a cancel to an AlertDialogEmailDelegate. showAlertEmail inflates the layout, fills it, and
 * builds and shows the dialog. Each of the two buttons hides the soft keyboard, closes the dialog,
 * then calls the delegate with the caller's result code. dismiss closes the dialog from the latest
 * call.
 */
package com.gallevel.games.cartados.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gallevel.games.cartados.R;

public class AlertDialogEmail {
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    AlertDialogEmailDelegate delegate;

    public void showAlertEmail(String title, String message, final AlertDialogEmailDelegate delegate, final Context context, final int result) {
        this.delegate = delegate;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.alert_dialog_email, null);

        TextView titulo = (TextView) layout.findViewById(R.id.tituloAlertDialogEmail);
        TextView texto = (TextView) layout.findViewById(R.id.textoAlertDialogEmail);
        final EditText etEmail = (EditText) layout.findViewById(R.id.editTextEmail);

        titulo.setText(title);
        texto.setText(message);

        layout.setBackgroundColor(Color.TRANSPARENT);

        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);

        // Replaced on every call, so dismiss reaches only the newest dialog.
        alertDialog = alertDialogBuilder.create();
        // No back-press or outside-tap close; only the two buttons or dismiss end it.
        alertDialog.setCancelable(false);

        ImageButton aceptarBtn = (ImageButton) layout.findViewById(R.id.bAceptarAlertDialogEmail);
        aceptarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden before dismiss, while etEmail is still in the dialog's
                // window, whose token is passed here.
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);

                alertDialog.dismiss();
                // The text is sent as typed with no check, so an empty field yields an empty
                // string.
                delegate.alertEmailOK(result, etEmail.getText().toString());
            }
        });

        ImageButton cancelarBtn = (ImageButton) layout.findViewById(R.id.bCancelarAlertDialogEmail);
        cancelarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);

                alertDialog.dismiss();
                delegate.alertEmailCancel(result);
            }
        });

        // Failures from show are only logged, and then neither delegate method is called.
        try {
            alertDialog.show();
        } catch (Exception e) {
            Log.e("PETA ALERT", "PETA ALERT");
        }

    }

    public void dismiss () {
        // Does nothing if showAlertEmail was never called.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
