/*
 * Shows a summary with a total, the opponent's nick and, for each player, escobas and points read
 * from ScoreEscobaModel objects. showAlertDialogInfoEscoba inflates the layout, creates a dialog
 * that cannot be cancelled and fills six text views. It wires one accept button that closes the
 * dialog and calls the delegate, then shows the dialog. dismiss closes the dialog from the latest
 * call.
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
import com.gallevel.games.cartados.models.ScoreEscobaModel;

public class AlertDialogInfoEscoba {
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    AlertDialogInfoEscobaDelegate delegate;

    public void showAlertDialogInfoEscoba(String hisNick, ScoreEscobaModel myScores, ScoreEscobaModel hisScores, int totalPoints, final AlertDialogInfoEscobaDelegate delegate, Context context, final int result) {
        this.delegate = delegate;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.alert_dialog_info_escoba, null);

        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);

        // Each call overwrites alertDialog and the builder, so dismiss cannot reach earlier
        // dialogs.
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);

        TextView tvPoints = (TextView) layout.findViewById(R.id.tvPointsInfoEscoba);
        TextView tvHisNick = (TextView) layout.findViewById(R.id.tvHisNickAlertDialogInfoEscoba);
        TextView tvMyEscobas = (TextView) layout.findViewById(R.id.tvMyEscobasAlertDialogInfoEscoba);
        TextView tvMyPoints = (TextView) layout.findViewById(R.id.tvMyPointsAlertDialogInfoEscoba);
        TextView tvHisEscobas = (TextView) layout.findViewById(R.id.tvHisEscobasAlertDialogInfoEscoba);
        TextView tvHisPoints = (TextView) layout.findViewById(R.id.tvHisPointsAlertDialogInfoEscoba);

        // Ints become decimal text through string concatenation, so 2 escobas shows "2"; if
        // myScores or hisScores is null, this throws before show.
        tvPoints.setText("" + totalPoints);
        tvHisNick.setText(hisNick);
        tvMyEscobas.setText("" + myScores.escobas);
        tvMyPoints.setText("" + myScores.points);
        tvHisEscobas.setText("" + hisScores.escobas);
        tvHisPoints.setText("" + hisScores.points);

        ImageButton aceptarBtn = (ImageButton) layout.findViewById(R.id.bAceptarAlertDialogInfoEscoba);
        aceptarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, and result is returned as given.
                alertDialog.dismiss();
                delegate.alertInfoEscoba(result);
            }
        });

        // An exception from show is only logged, and no callback follows.
        try {
            alertDialog.show();
        } catch (Exception e) {
            Log.e("PETA ALERT", "PETA ALERT");
        }

    }

    public void dismiss () {
        // Does nothing if show was never called; otherwise it closes the newest dialog.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

}
