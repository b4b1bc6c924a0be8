/*
 * Builds and shows a non-cancelable score dialog after a Brisca round, filled from two
 * ScoreBriscaModel objects (the local player's and the opponent's) plus the round's total points.
 * Both show methods inflate the same layout, write each card count and point figure as text, and
 * wire two image buttons that dismiss the dialog and then report the caller's result code through
 * AlertDialogRoundBriscaDelegate. The final variant also sets a fixed title and message. dismiss()
 * closes the most recently built dialog from outside, without firing either callback.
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

public class AlertDialogRoundBrisca {
	/**
	 * Delegate from the latest show call; the button listeners call the delegate given to the call
	 * that built their dialog.
	 */
	AlertDialogRoundBriscaDelegate delegate;
	
	/**
	 * Dialog built by the latest show call, and null until one runs, which is why dismiss() checks
	 * it. Button listeners read this field at click time, so they close whichever dialog this
	 * instance built last.
	 */
	AlertDialog alertDialog;
	AlertDialog.Builder alertDialogBuilder;

	/**
	 * Fills every score view, sets a fixed game-over title and message, and shows the dialog.
	 * result is not interpreted here; it is handed back unchanged to whichever delegate callback
	 * the player picks.
	 */
	public void showFinalAlertDialogRoundBrisca(String hisNick, ScoreBriscaModel myScores, ScoreBriscaModel hisScores, int totalPoints, long lastWinner, AlertDialogRoundBriscaDelegate delegate, Context context, final int result) {
		this.delegate = delegate;
		
		// Actualiza las propiedades del cuadro de dialogo
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root means the layout's root layout parameters are not applied;
		// the dialog hosts the view through setView instead.
		View layout = inflater.inflate(R.layout.alert_dialog_round_brisca, null);

		alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(layout);
		alertDialog	= alertDialogBuilder.create();
		// With cancel disabled, back presses and outside touches do nothing, so the dialog closes
		// only through its two buttons or dismiss().
		alertDialog.setCancelable(false);
		
		ImageButton aceptarBtn;
		ImageButton cancelarBtn;
		TextView tvTitle;
		TextView tvMsg;
		TextView tvPoints;
		TextView tvHisNick;
		TextView tvMyAs;
		TextView tvMyThrees;
		TextView tvMyKings;
		TextView tvMyKnights;
		TextView tvMyJacks;
		TextView tvMyPoints;
		TextView tvMyTotalPoints;
		TextView tvHisAs;
		TextView tvHisThrees;
		TextView tvHisKings;
		TextView tvHisKnights;
		TextView tvHisJacks;
		TextView tvHisPoints;
		TextView tvHisTotalPoints;
		
		tvTitle = (TextView) layout.findViewById(R.id.tvTitleAlertDialogRoundBrisca);
		tvMsg = (TextView) layout.findViewById(R.id.tvMsgAlertDialogRoundBrisca);
		tvPoints = (TextView) layout.findViewById(R.id.tvPointsRoundBrisca);
		tvHisNick = (TextView) layout.findViewById(R.id.tvHisNickAlertDialogRoundBrisca);
		tvMyAs = (TextView) layout.findViewById(R.id.tvMyAsAlertDialogRoundBrisca);
		tvMyThrees = (TextView) layout.findViewById(R.id.tvMyThreesAlertDialogRoundBrisca);
		tvMyKings = (TextView) layout.findViewById(R.id.tvMyKingsAlertDialogRoundBrisca);
		tvMyKnights = (TextView) layout.findViewById(R.id.tvMyKnightsAlertDialogRoundBrisca);
		tvMyJacks = (TextView) layout.findViewById(R.id.tvMyJacksAlertDialogRoundBrisca);
		tvMyPoints = (TextView) layout.findViewById(R.id.tvMyPointsAlertDialogRoundBrisca);
		tvMyTotalPoints = (TextView) layout.findViewById(R.id.tvMyTotalPoints2AlertDialogRoundBrisca);
		tvHisAs = (TextView) layout.findViewById(R.id.tvHisAsAlertDialogRoundBrisca);
		tvHisThrees = (TextView) layout.findViewById(R.id.tvHisThreesAlertDialogRoundBrisca);
		tvHisKings = (TextView) layout.findViewById(R.id.tvHisKingsAlertDialogRoundBrisca);
		tvHisKnights = (TextView) layout.findViewById(R.id.tvHisKnightsAlertDialogRoundBrisca);
		tvHisJacks = (TextView) layout.findViewById(R.id.tvHisJacksAlertDialogRoundBrisca);
		tvHisPoints = (TextView) layout.findViewById(R.id.tvHisPointsAlertDialogRoundBrisca);
		tvHisTotalPoints = (TextView) layout.findViewById(R.id.tvHisTotalPoints2AlertDialogRoundBrisca);
		
		tvTitle.setText("Juego terminado");
		tvMsg.setText("La ronda ha terminado con esta puntuación. ¡Pulsa aceptar para ver el resultado final!");
		// Concatenation turns the int into a String; passing a bare int to setText would make it
		// look the value up as a string resource id instead.
		tvPoints.setText(""+totalPoints);
		tvHisNick.setText(hisNick);
		tvMyJacks.setText(""+myScores.jacks);
		tvMyKnights.setText(""+myScores.knights);
		tvMyKings.setText(""+myScores.kings);
		tvMyThrees.setText(""+myScores.threes);
		tvMyAs.setText(""+myScores.as);
		tvMyPoints.setText(""+myScores.pointsThisRound);
		tvMyTotalPoints.setText(""+myScores.points);
		
		tvHisJacks.setText(""+hisScores.jacks);
		tvHisKnights.setText(""+hisScores.knights);
		tvHisKings.setText(""+hisScores.kings);
		tvHisThrees.setText(""+hisScores.threes);
		tvHisAs.setText(""+hisScores.as);
		tvHisPoints.setText(""+hisScores.pointsThisRound);
		tvHisTotalPoints.setText(""+hisScores.points);
		
		// Listeners de botones
		aceptarBtn = (ImageButton) layout.findViewById(R.id.bAceptarAlertDialogRoundBrisca);
		aceptarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss runs before the callback because the delegate may call a show method
				// again on this instance; dismissing afterwards would close the freshly built
				// dialog, since alertDialog would then refer to it.
				alertDialog.dismiss();
				delegate.alertRoundBriscaOK(result);
			}
		});
		cancelarBtn = (ImageButton) layout.findViewById(R.id.bCancelarAlertDialogRoundBrisca);
		cancelarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Cancel button: same dismissal order, then the other callback with the same
				// result code.
				delegate.alertRoundBriscaVolver(result);
			}
		});

		// If show throws, such as a window token error when the activity is gone, the error is
		// only logged; the dialog never appears and neither callback runs.
		try {
			alertDialog.show();
		} catch	(Exception e) {
			Log.e("PETA ALERT", "PETA ALERT");
		}	
		
	}

	/**
	 * Same steps as the final variant, except the title and message views are not written, so they
	 * keep the text the layout gives them.
	 */
	public void showAlertDialogRoundBrisca(String hisNick, ScoreBriscaModel myScores, ScoreBriscaModel hisScores, int totalPoints, long lastWinner, AlertDialogRoundBriscaDelegate delegate, Context context, final int result) {
		this.delegate = delegate;
		
		// Actualiza las propiedades del cuadro de dialogo
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog_round_brisca, null);

		alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(layout);
		alertDialog	= alertDialogBuilder.create();
		alertDialog.setCancelable(false);
		
		ImageButton aceptarBtn;
		ImageButton cancelarBtn;
		TextView tvPoints;
		TextView tvHisNick;
		TextView tvMyAs;
		TextView tvMyThrees;
		TextView tvMyKings;
		TextView tvMyKnights;
		TextView tvMyJacks;
		TextView tvMyPoints;
		TextView tvMyTotalPoints;
		TextView tvHisAs;
		TextView tvHisThrees;
		TextView tvHisKings;
		TextView tvHisKnights;
		TextView tvHisJacks;
		TextView tvHisPoints;
		TextView tvHisTotalPoints;
		
		tvPoints = (TextView) layout.findViewById(R.id.tvPointsRoundBrisca);
		tvHisNick = (TextView) layout.findViewById(R.id.tvHisNickAlertDialogRoundBrisca);
		tvMyAs = (TextView) layout.findViewById(R.id.tvMyAsAlertDialogRoundBrisca);
		tvMyThrees = (TextView) layout.findViewById(R.id.tvMyThreesAlertDialogRoundBrisca);
		tvMyKings = (TextView) layout.findViewById(R.id.tvMyKingsAlertDialogRoundBrisca);
		tvMyKnights = (TextView) layout.findViewById(R.id.tvMyKnightsAlertDialogRoundBrisca);
		tvMyJacks = (TextView) layout.findViewById(R.id.tvMyJacksAlertDialogRoundBrisca);
		tvMyPoints = (TextView) layout.findViewById(R.id.tvMyPointsAlertDialogRoundBrisca);
		tvMyTotalPoints = (TextView) layout.findViewById(R.id.tvMyTotalPoints2AlertDialogRoundBrisca);
		tvHisAs = (TextView) layout.findViewById(R.id.tvHisAsAlertDialogRoundBrisca);
		tvHisThrees = (TextView) layout.findViewById(R.id.tvHisThreesAlertDialogRoundBrisca);
		tvHisKings = (TextView) layout.findViewById(R.id.tvHisKingsAlertDialogRoundBrisca);
		tvHisKnights = (TextView) layout.findViewById(R.id.tvHisKnightsAlertDialogRoundBrisca);
		tvHisJacks = (TextView) layout.findViewById(R.id.tvHisJacksAlertDialogRoundBrisca);
		tvHisPoints = (TextView) layout.findViewById(R.id.tvHisPointsAlertDialogRoundBrisca);
		tvHisTotalPoints = (TextView) layout.findViewById(R.id.tvHisTotalPoints2AlertDialogRoundBrisca);
		
		tvPoints.setText(""+totalPoints);
		tvHisNick.setText(hisNick);
		tvMyJacks.setText(""+myScores.jacks);
		tvMyKnights.setText(""+myScores.knights);
		tvMyKings.setText(""+myScores.kings);
		tvMyThrees.setText(""+myScores.threes);
		tvMyAs.setText(""+myScores.as);
		tvMyPoints.setText(""+myScores.pointsThisRound);
		tvMyTotalPoints.setText(""+myScores.points);
		
		tvHisJacks.setText(""+hisScores.jacks);
		tvHisKnights.setText(""+hisScores.knights);
		tvHisKings.setText(""+hisScores.kings);
		tvHisThrees.setText(""+hisScores.threes);
		tvHisAs.setText(""+hisScores.as);
		tvHisPoints.setText(""+hisScores.pointsThisRound);
		tvHisTotalPoints.setText(""+hisScores.points);
		
		// Listeners de botones
		aceptarBtn = (ImageButton) layout.findViewById(R.id.bAceptarAlertDialogRoundBrisca);
		aceptarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				delegate.alertRoundBriscaOK(result);
			}
		});
		cancelarBtn = (ImageButton) layout.findViewById(R.id.bCancelarAlertDialogRoundBrisca);
		cancelarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				delegate.alertRoundBriscaVolver(result);
			}
		});

		try {
			alertDialog.show();
		} catch	(Exception e) {
			Log.e("PETA ALERT", "PETA ALERT");
		}	
		
	}
	
	/**
	 * Lets the owner close the dialog without a button press; only the latest dialog is reachable,
	 * and no delegate callback fires.
	 */
	public void dismiss() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}	
}
