/*
 * Shows a score summary with a total, the opponent's nick and both players' points, and reports
 * the single accept press to an AlertDialogInfoBriscaDelegate. showAlertDialogInfoBrisca builds a
 * dialog that cannot be cancelled, writes the numbers as text and shows it. dismiss closes the
 * dialog from the latest call.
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
import com.gallevel.games.cartados.models.ScoreBriscaModel;

public class AlertDialogInfoBrisca {
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    AlertDialogInfoBriscaDelegate delegate;

    public void showAlertDialogInfoBrisca(String hisNick, ScoreBriscaModel myScores, ScoreBriscaModel hisScores, int totalPoints, final AlertDialogInfoBriscaDelegate delegate, Context context, final int result) {
        this.delegate = delegate;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.alert_dialog_info_brisca, null);

        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);

        // The dialog is created before the texts are set, which works because the views belong to
        // layout, and the dialog displays that view.
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);

        TextView tvPoints = (TextView) layout.findViewById(R.id.tvPointsInfoBrisca);
        TextView tvHisNick = (TextView) layout.findViewById(R.id.tvHisNickAlertDialogInfoBrisca);
        TextView tvMyPoints = (TextView) layout.findViewById(R.id.tvMyPointsAlertDialogInfoBrisca);
        TextView tvHisPoints = (TextView) layout.findViewById(R.id.tvHisPointsAlertDialogInfoBrisca);

        // Concatenating with an empty string turns each int into decimal text, so 31 becomes "31";
        // a null score model throws here, before anything is shown.
        tvPoints.setText("" + totalPoints);
        tvHisNick.setText(hisNick);
        tvMyPoints.setText("" + myScores.points);
        tvHisPoints.setText("" + hisScores.points);

        ImageButton aceptarBtn = (ImageButton) layout.findViewById(R.id.bAceptarAlertDialogInfoBrisca);
        aceptarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the delegate gets result unchanged.
                alertDialog.dismiss();
                delegate.alertInfoBrisca(result);
            }
        });

        // Exceptions from show are only logged, and no callback follows.
        try {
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
