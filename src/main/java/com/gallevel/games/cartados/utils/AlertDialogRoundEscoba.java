/*
 * Shows an Escoba round summary in a dialog that cannot be cancelled and reports the player's
 * button choice to a delegate. Both show methods inflate the same layout and fill in per-player
 * golds, escobas, sevens, won cards and points, along with the shared total. They reveal a guindis
 * image for each side whose flag is set and wire the two buttons to the delegate. Each show call
 * overwrites the alertDialog, alertDialogBuilder and delegate fields, so dismiss() and the click
 * handlers act on the dialog created most recently by this instance.
 */
package com.gallevel.games.cartados.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevel.games.cartados.R;
import com.gallevel.games.cartados.models.ScoreEscobaModel;

public class AlertDialogRoundEscoba {
	/**
	 * Reassigned by every show call. The click handlers use the delegate parameter of the call
	 * that created them, because that parameter shadows this field.
	 */
	AlertDialogRoundEscobaDelegate delegate;

	
	/**
	 * Final-round variant. It also sets the title to "Juego terminado" and a message telling the
	 * player to press accept to see the final result. The result value is passed unchanged to
	 * whichever delegate callback the pressed button fires.
	 */
	public void showFinalAlertDialogRoundEscoba(String hisNick, ScoreEscobaModel myScores, int myWinCards, ScoreEscobaModel hisScores, int hisWinCards, int totalPoints, AlertDialogRoundEscobaDelegate delegate, Context context, final int result) {
		this.delegate = delegate;
		
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with no parent and then becomes the whole content of the dialog
		// through setView.
		final View layout = factory.inflate(R.layout.alert_dialog_round_escoba, null);

		
		alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(layout);
		alertDialog = alertDialogBuilder.create();
		// With cancelling disabled, the back key cannot close the dialog. Apart from dismiss(), it
		// closes only through the two buttons, and each of them notifies the delegate.
		alertDialog.setCancelable(false);

		final TextView tvTitle			=(TextView)layout.findViewById(R.id.tvTitleAlertDialogRoundEscoba);
		final TextView tvMsg 			=(TextView)layout.findViewById(R.id.tvMsgAlertDialogRoundEscoba);
		final TextView tvPoints			=(TextView)layout.findViewById(R.id.tvPointsRoundEscoba);
		final TextView tvHisNick		=(TextView)layout.findViewById(R.id.tvHisNickAlertDialogRoundEscoba);
		final TextView tvMyGolds		=(TextView)layout.findViewById(R.id.tvMyGoldsAlertDialogRoundEscoba);
		final TextView tvMyEscobas		=(TextView)layout.findViewById(R.id.tvMyEscobasAlertDialogRoundEscoba);
		final TextView tvMySevens		=(TextView)layout.findViewById(R.id.tvMySevensAlertDialogRoundEscoba);
		final TextView tvMyCards		=(TextView)layout.findViewById(R.id.tvMyCardsAlertDialogRoundEscoba);
		final TextView tvMyPoints		=(TextView)layout.findViewById(R.id.tvMyPointsAlertDialogRoundEscoba);	
		final TextView tvHisGolds		=(TextView)layout.findViewById(R.id.tvHisGoldsAlertDialogRoundEscoba);
		final TextView tvHisEscobas		=(TextView)layout.findViewById(R.id.tvHisEscobasAlertDialogRoundEscoba);
		final TextView tvHisSevens		=(TextView)layout.findViewById(R.id.tvHisSevensAlertDialogRoundEscoba);
		final TextView tvHisCards		=(TextView)layout.findViewById(R.id.tvHisCardsAlertDialogRoundEscoba);
		final TextView tvHisPoints		=(TextView)layout.findViewById(R.id.tvHisPointsAlertDialogRoundEscoba);	
		ImageView imageGuindis;
		
		tvTitle.setText("Juego terminado");
		tvMsg.setText("La ronda ha terminado con esta puntuaci\u00f3n. \u00a1Pulsa aceptar para ver el resultado final!");
		// The int is concatenated into a String before setText. TextView.setText(int) would treat
		// a bare int as a string resource id.
		tvPoints.setText(""+totalPoints);
		tvHisNick.setText(hisNick);
		tvMyGolds.setText(myScores.golds+"");
		tvMyEscobas.setText(myScores.escobas+"");
		tvMySevens.setText(myScores.sevens+"");
		tvMyCards.setText(myWinCards+"");
		tvMyPoints.setText(myScores.points+"");
		// The image stays at the visibility the layout declares unless the flag is true. A fresh
		// layout is inflated on every call, so a reveal never carries over from an earlier dialog.
		if(myScores.guindis){
			imageGuindis=(ImageView)layout.findViewById(R.id.imageMyGuindisRoundEscoba);
			imageGuindis.setVisibility(View.VISIBLE);
		}
		tvHisGolds.setText(hisScores.golds+"");
		tvHisEscobas.setText(hisScores.escobas+"");
		tvHisSevens.setText(hisScores.sevens+"");
		tvHisCards.setText(hisWinCards+"");
		tvHisPoints.setText(hisScores.points+"");
		if(hisScores.guindis){
			imageGuindis=(ImageView)layout.findViewById(R.id.imageHisGuindisRoundEscoba);
			imageGuindis.setVisibility(View.VISIBLE);
		}
		
		ImageButton aceptarBtn=(ImageButton)layout.findViewById(R.id.bAceptarAlertDialogRoundEscoba);
		aceptarBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
	    		// The dialog closes before the delegate runs, so the callback sees it already
	    		// gone. alertDialog is read from the field when the click happens, not when the
	    		// handler is created.
	    		alertDialog.dismiss();
	    		delegate.alertRoundEscobaOK(result);
			}
		});
		
		ImageButton cancelarBtn=(ImageButton)layout.findViewById(R.id.bCancelarAlertDialogRoundEscoba);
		cancelarBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
	        	alertDialog.dismiss();
	        	// The back button sends the same result through alertRoundEscobaVolver, so the
	        	// delegate tells the two choices apart by which method is called, not by the
	        	// value.
	        	delegate.alertRoundEscobaVolver(result);
	        }
		});

		// If show() throws, only a fixed tag and message are logged and the method returns
		// normally. The dialog then never appears and no delegate callback follows.
		try {
            alertDialog.show();
        } catch (Exception e) {
            Log.e("PETA ALERT ESCOBA", "PETA ALERT ESCOBA");
        }

	}
	
	/**
	 * Pinta el resultado de la ronda (mano) en una ventana/alert
	 * @param result - valor que se devuelve al delegate al pulsar un botón
	 */
	public void showAlertDialogRoundEscoba(String hisNick, ScoreEscobaModel myScores, int myWinCards, ScoreEscobaModel hisScores, int hisWinCards, int totalPoints, AlertDialogRoundEscobaDelegate delegate, Context context, final int result) {
		// Per-hand variant. It differs from the final-round method only in leaving the title and
		// message as the layout defines them.
		this.delegate = delegate;
		
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = factory.inflate(R.layout.alert_dialog_round_escoba, null);

		
		alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(layout);
		alertDialog = alertDialogBuilder.create();
		alertDialog.setCancelable(false);


		final TextView tvPoints			=(TextView)layout.findViewById(R.id.tvPointsRoundEscoba);
		final TextView tvHisNick		=(TextView)layout.findViewById(R.id.tvHisNickAlertDialogRoundEscoba);
		final TextView tvMyGolds		=(TextView)layout.findViewById(R.id.tvMyGoldsAlertDialogRoundEscoba);
		final TextView tvMyEscobas		=(TextView)layout.findViewById(R.id.tvMyEscobasAlertDialogRoundEscoba);
		final TextView tvMySevens		=(TextView)layout.findViewById(R.id.tvMySevensAlertDialogRoundEscoba);
		final TextView tvMyCards		=(TextView)layout.findViewById(R.id.tvMyCardsAlertDialogRoundEscoba);
		final TextView tvMyPoints		=(TextView)layout.findViewById(R.id.tvMyPointsAlertDialogRoundEscoba);	
		final TextView tvHisGolds		=(TextView)layout.findViewById(R.id.tvHisGoldsAlertDialogRoundEscoba);
		final TextView tvHisEscobas		=(TextView)layout.findViewById(R.id.tvHisEscobasAlertDialogRoundEscoba);
		final TextView tvHisSevens		=(TextView)layout.findViewById(R.id.tvHisSevensAlertDialogRoundEscoba);
		final TextView tvHisCards		=(TextView)layout.findViewById(R.id.tvHisCardsAlertDialogRoundEscoba);
		final TextView tvHisPoints		=(TextView)layout.findViewById(R.id.tvHisPointsAlertDialogRoundEscoba);	
		ImageView imageGuindis;
		
		tvPoints.setText(totalPoints+"");
		tvHisNick.setText(hisNick);
		tvMyGolds.setText(myScores.golds+"");
		tvMyEscobas.setText(myScores.escobas+"");
		tvMySevens.setText(myScores.sevens+"");
		tvMyCards.setText(myWinCards+"");
		tvMyPoints.setText(myScores.points+"");
		// The two guindis images are separate views, so both can be visible when both players have
		// the flag set.
		if(myScores.guindis){
			imageGuindis=(ImageView)layout.findViewById(R.id.imageMyGuindisRoundEscoba);
			imageGuindis.setVisibility(View.VISIBLE);
		}
		tvHisGolds.setText(hisScores.golds+"");
		tvHisEscobas.setText(hisScores.escobas+"");
		tvHisSevens.setText(hisScores.sevens+"");
		tvHisCards.setText(hisWinCards+"");
		tvHisPoints.setText(hisScores.points+"");
		if(hisScores.guindis){
			imageGuindis=(ImageView)layout.findViewById(R.id.imageHisGuindisRoundEscoba);
			imageGuindis.setVisibility(View.VISIBLE);
		}
		
		ImageButton aceptarBtn=(ImageButton)layout.findViewById(R.id.bAceptarAlertDialogRoundEscoba);
		aceptarBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
	    		alertDialog.dismiss();
	    		delegate.alertRoundEscobaOK(result);
			}
		});
		
		ImageButton cancelarBtn=(ImageButton)layout.findViewById(R.id.bCancelarAlertDialogRoundEscoba);
		cancelarBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
	        	alertDialog.dismiss();
	        	delegate.alertRoundEscobaVolver(result);
	        }
		});

		try {
            alertDialog.show();
        } catch (Exception e) {
            Log.e("PETA ALERT ESCOBA", "PETA ALERT ESCOBA");
        }

	}
	
	/**
	 * Null until the first show call, then replaced by each later call. The click handlers and
	 * dismiss() both go through this field.
	 */
	AlertDialog alertDialog;
	AlertDialog.Builder alertDialogBuilder;
	

	
	/**
	 * Does nothing before any show call. Otherwise it closes the latest dialog without calling
	 * either delegate method.
	 */
	public void dismiss() {
		if (this.alertDialog != null) {
			this.alertDialog.dismiss();
		}
	}

}
