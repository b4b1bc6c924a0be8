/*
 * Shows a summary with a total, the opponent's nick, and a points and card count for each player,
 * then reports the accept press to an AlertDialogInfoCinquilloDelegate. The method takes plain
 * ints rather than a score model. It builds a dialog that cannot be cancelled, fills six text
 * views and shows it. dismiss closes the dialog from the latest call.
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

public class AlertDialogInfoCinquillo {
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    AlertDialogInfoCinquilloDelegate delegate;

    /**
     * The four counts come in the order myPoints, myCards, hisPoints, hisCards. Because all are
     * int, swapping two still compiles and simply shows the wrong numbers.
     */
    public void showAlertDialogInfoCinquillo(String hisNick, int myPoints, int myCards, int hisPoints, int hisCards, int totalPoints, final AlertDialogInfoCinquilloDelegate delegate, Context context, final int result) {
        this.delegate = delegate;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.alert_dialog_info_cinquillo, null);

        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);

        alertDialog = alertDialogBuilder.create();
        // A button or dismiss is the only way to close it.
        alertDialog.setCancelable(false);

        TextView tvPoints = (TextView) layout.findViewById(R.id.tvPointsInfoCinquillo);
        TextView tvHisNick = (TextView) layout.findViewById(R.id.tvHisNickAlertDialogInfoCinquillo);
        TextView tvMyCards = (TextView) layout.findViewById(R.id.tvMyCardsAlertDialogInfoCinquillo);
        TextView tvMyPoints = (TextView) layout.findViewById(R.id.tvMyPointsAlertDialogInfoCinquillo);
        TextView tvHisCards = (TextView) layout.findViewById(R.id.tvHisCardsAlertDialogInfoCinquillo);
        TextView tvHisPoints = (TextView) layout.findViewById(R.id.tvHisPointsAlertDialogInfoCinquillo);

        // Each int is written as decimal text, so myCards 0 shows "0".
        tvPoints.setText("" + totalPoints);
        tvHisNick.setText(hisNick);
        tvMyCards.setText("" + myCards);
        tvMyPoints.setText("" + myPoints);
        tvHisCards.setText("" + hisCards);
        tvHisPoints.setText("" + hisPoints);

        ImageButton aceptarBtn = (ImageButton) layout.findViewById(R.id.bAceptarAlertDialogInfoCinquillo);
        aceptarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the delegate receives the result code unchanged.
                alertDialog.dismiss();
                delegate.alertInfoCinquillo(result);
            }
        });

        try {
            // If show throws, the error is only logged and no callback follows.
            alertDialog.show();
        } catch (Exception e) {
            Log.e("PETA ALERT", "PETA ALERT");
        }

    }

    public void dismiss () {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

}
