/*
 * Shows a non-cancelable end-of-round dialog for Cinquillo from plain integers: each player's
 * points, each player's cards left, and the round total. Both show methods inflate the same
 * layout, derive each player's round score from the card counts, and wire two image buttons that
 * dismiss the dialog and then pass the caller's result code to AlertDialogRoundCinquilloDelegate.
 * The final variant also writes a fixed title and message. dismiss() closes the most recently
 * built dialog.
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

public class AlertDialogRoundCinquillo {
	AlertDialogRoundCinquilloDelegate delegate;
	
	/**
	 * Null until a show method runs; the listeners read it at click time, so they dismiss the
	 * dialog this instance built most recently.
	 */
	AlertDialog alertDialog;
	AlertDialog.Builder alertDialogBuilder;

	/**
	 * Fills the score views, sets the game-over title and message, and shows the dialog, returning
	 * result unchanged through whichever callback the player picks.
	 */
	public void showFinalAlertDialogRoundCinquillo(String hisNick, int myPoints, int myCards, int hisPoints, int hisCards, int totalPoints, AlertDialogRoundCinquilloDelegate delegate, Context context, final int result) {
		this.delegate = delegate;
		
		// Actualiza las propiedades del cuadro de dialogo
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog_round_cinquillo, null);

		alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(layout);
		alertDialog	= alertDialogBuilder.create();
		// Not cancelable, so only the two buttons or dismiss() close it.
		alertDialog.setCancelable(false);
		
		ImageButton aceptarBtn;
		ImageButton cancelarBtn;
		TextView tvTitle;
		TextView tvMsg;
		TextView tvPoints;
		TextView tvHisNick;
		TextView tvMyRound;
		TextView tvMyCards;
		TextView tvMyPoints;
		TextView tvHisRound;
		TextView tvHisCards;
		TextView tvHisPoints;
		
		tvTitle = (TextView) layout.findViewById(R.id.tvTitleAlertDialogRoundCinquillo);
		tvMsg = (TextView) layout.findViewById(R.id.tvMsgAlertDialogRoundCinquillo);
		tvPoints = (TextView) layout.findViewById(R.id.tvPointsRoundCinquillo);
		tvHisNick = (TextView) layout.findViewById(R.id.tvHisNickAlertDialogRoundCinquillo);
		tvMyRound = (TextView) layout.findViewById(R.id.tvMyRoundAlertDialogRoundCinquillo);
		tvMyCards = (TextView) layout.findViewById(R.id.tvMyCardsAlertDialogRoundCinquillo);
		tvMyPoints = (TextView) layout.findViewById(R.id.tvMyPointsAlertDialogRoundCinquillo);
		tvHisRound = (TextView) layout.findViewById(R.id.tvHisRoundAlertDialogRoundCinquillo);
		tvHisCards = (TextView) layout.findViewById(R.id.tvHisCardsAlertDialogRoundCinquillo);
		tvHisPoints = (TextView) layout.findViewById(R.id.tvHisPointsAlertDialogRoundCinquillo);
		
		tvTitle.setText("Juego terminado");
		tvMsg.setText("La ronda ha terminado con esta puntuación. ¡Pulsa aceptar para ver el resultado final!");
		tvPoints.setText(""+totalPoints);
		tvHisNick.setText(hisNick);
		// A player's round score is 0 unless they have no cards left, in which case it is 5 plus
		// the opponent's remaining cards, shown with its breakdown. Example: myCards 0 and
		// hisCards 3 give "8 (5 + 3)"; myCards 2 gives "0". If both counts are 0, both sides show
		// "5 (5 + 0)".
		String strRound = "0";
		if (myCards == 0) {
			strRound = ""+(5+hisCards)+" (5 + "+hisCards+")";
		}
		tvMyRound.setText(strRound);
		tvMyCards.setText(""+myCards);
		tvMyPoints.setText(""+myPoints);
		// Reset before computing the opponent's value so the string built for the local player is
		// not carried over.
		strRound = "0";
		if (hisCards == 0) {
			strRound = ""+(5+myCards)+" (5 + "+myCards+")";
		}
		tvHisRound.setText(strRound);
		tvHisCards.setText(""+hisCards);
		tvHisPoints.setText(""+hisPoints);
		
		// Listeners de botones
		aceptarBtn = (ImageButton) layout.findViewById(R.id.bAceptarAlertDialogRoundCinquillo);
		aceptarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss comes before the callback: if the delegate calls a show method again,
				// alertDialog then refers to the new dialog, which a later dismiss would close.
				alertDialog.dismiss();
				delegate.alertRoundCinquilloOK(result);
			}
		});
		cancelarBtn = (ImageButton) layout.findViewById(R.id.bCancelarAlertDialogRoundCinquillo);
		cancelarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				delegate.alertRoundCinquilloVolver(result);
			}
		});

		// A failure in show is only logged; the dialog is not displayed and no callback ever runs.
		try {
			alertDialog.show();
		} catch	(Exception e) {
			Log.e("PETA ALERT", "PETA ALERT");
		}	
		
	}

	/**
	 * Same steps as the final variant, except the title and message views are not written, so they
	 * keep the layout's text.
	 */
	public void showAlertDialogRoundCinquillo(String hisNick, int myPoints, int myCards, int hisPoints, int hisCards, int totalPoints, AlertDialogRoundCinquilloDelegate delegate, Context context, final int result) {
		this.delegate = delegate;
		
		// Actualiza las propiedades del cuadro de dialogo
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog_round_cinquillo, null);

		alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(layout);
		alertDialog	= alertDialogBuilder.create();
		alertDialog.setCancelable(false);
		
		ImageButton aceptarBtn;
		ImageButton cancelarBtn;
		TextView tvPoints;
		TextView tvHisNick;
		TextView tvMyRound;
		TextView tvMyCards;
		TextView tvMyPoints;
		TextView tvHisRound;
		TextView tvHisCards;
		TextView tvHisPoints;
		
		tvPoints = (TextView) layout.findViewById(R.id.tvPointsRoundCinquillo);
		tvHisNick = (TextView) layout.findViewById(R.id.tvHisNickAlertDialogRoundCinquillo);
		tvMyRound = (TextView) layout.findViewById(R.id.tvMyRoundAlertDialogRoundCinquillo);
		tvMyCards = (TextView) layout.findViewById(R.id.tvMyCardsAlertDialogRoundCinquillo);
		tvMyPoints = (TextView) layout.findViewById(R.id.tvMyPointsAlertDialogRoundCinquillo);
		tvHisRound = (TextView) layout.findViewById(R.id.tvHisRoundAlertDialogRoundCinquillo);
		tvHisCards = (TextView) layout.findViewById(R.id.tvHisCardsAlertDialogRoundCinquillo);
		tvHisPoints = (TextView) layout.findViewById(R.id.tvHisPointsAlertDialogRoundCinquillo);
		
		// Concatenation converts the int to text; a bare int in setText would be read as a string
		// resource id.
		tvPoints.setText(""+totalPoints);
		tvHisNick.setText(hisNick);
		String strRound = "0";
		if (myCards == 0) {
			strRound = ""+(5+hisCards)+" (5 + "+hisCards+")";
		}
		tvMyRound.setText(strRound);
		tvMyCards.setText(""+myCards);
		tvMyPoints.setText(""+myPoints);
		strRound = "0";
		if (hisCards == 0) {
			strRound = ""+(5+myCards)+" (5 + "+myCards+")";
		}
		tvHisRound.setText(strRound);
		tvHisCards.setText(""+hisCards);
		tvHisPoints.setText(""+hisPoints);
		
		// Listeners de botones
		aceptarBtn = (ImageButton) layout.findViewById(R.id.bAceptarAlertDialogRoundCinquillo);
		aceptarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				delegate.alertRoundCinquilloOK(result);
			}
		});
		cancelarBtn = (ImageButton) layout.findViewById(R.id.bCancelarAlertDialogRoundCinquillo);
		cancelarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				delegate.alertRoundCinquilloVolver(result);
			}
		});

		try {
			alertDialog.show();
		} catch	(Exception e) {
			Log.e("PETA ALERT", "PETA ALERT");
		}	
		
	}
	
	/**
	 * Closes the latest dialog without firing either callback; the null check covers calls made
	 * before any show method.
	 */
	public void dismiss() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}
}
