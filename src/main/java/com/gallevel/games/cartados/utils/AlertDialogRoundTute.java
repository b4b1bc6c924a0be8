/*
 * Builds and shows the modal end-of-round score dialog for a two-player card game. It fills one
 * inflated layout with each side's card counts, round and total points, and the round's point
 * total, plus a pair of images for each suit where a player's list holds a positive value. Two
 * entry points, showFinalAlertDialogRoundTute and showAlertDialogRoundTute, fill the same layout
 * the same way, and only the first also sets a title and message. Each call replaces the builder
 * and dialog fields, so dismiss() acts on the latest dialog, and the two buttons close it and hand
 * the caller's result code to the delegate.
 */
package com.gallevel.games.cartados.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.R;
import com.gallevel.games.cartados.models.ScoreTuteModel;

import java.util.ArrayList;

/**
 * Keeps no game state of its own: everything shown comes from the arguments of each show call, and
 * the only state kept between calls is the last builder, dialog and delegate.
 */
public class AlertDialogRoundTute {
	@SuppressWarnings("unused")
	AlertDialogRoundTuteDelegate delegate;
	AlertDialog.Builder alertDialogBuilder;
	/**
	 * Replaced by each show call and read by dismiss() and by the button listeners at click time;
	 * stays null until the first show call.
	 */
	AlertDialog alertDialog;
	
	/**
	 * Variant that also sets the title and message texts. myCantes and hisCantes must each hold at
	 * least four entries, read in the order espadas, copas, basto, oros; a shorter list throws
	 * IndexOutOfBoundsException before the dialog is shown. myScore and hisScore must be non-null.
	 * result plays no part in the display and is handed back unchanged to whichever delegate
	 * method a button triggers.
	 */
	public void showFinalAlertDialogRoundTute  (String hisNick, ScoreTuteModel myScore, ArrayList<Integer> myCantes, ScoreTuteModel hisScore, ArrayList<Integer> hisCantes, int totalPoints, int sample, long lastWinner, AlertDialogRoundTuteDelegate delegate, Context context, final int result) {
		this.delegate = delegate;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);            
		// Inflated with no parent, so the view is attached only when the builder sets it as the
		// dialog's content.
		View layout = inflater.inflate(R.layout.alert_dialog_round_tute, null);
      
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);

        alertDialog = alertDialogBuilder.create();
        // Turns off closing by the back key and by touches outside, so the dialog closes only
        // through the two buttons, which always reach the delegate, or through dismiss(), which
        // calls nothing.
        alertDialog.setCancelable(false);

        TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitleAlertDialogRoundTute);
    	TextView tvMsg = (TextView) layout.findViewById(R.id.tvMsgAlertDialogRoundTute);
    	
    	TextView tvPoints = (TextView) layout.findViewById(R.id.tvPointsRoundTute);
    	
    	TextView tvHisNick = (TextView) layout.findViewById(R.id.tvHisNickAlertDialogRoundTute);
    	
    	TextView tvMyAs = (TextView) layout.findViewById(R.id.tvMyAsAlertDialogRoundTute);
    	TextView tvMyThrees = (TextView) layout.findViewById(R.id.tvMyThreesAlertDialogRoundTute);
    	TextView tvMyKings = (TextView) layout.findViewById(R.id.tvMyKingsAlertDialogRoundTute);
    	TextView tvMyKnights = (TextView) layout.findViewById(R.id.tvMyKnightsAlertDialogRoundTute);
    	TextView tvMyJacks = (TextView) layout.findViewById(R.id.tvMyJacksAlertDialogRoundTute);
    	TextView tvMyTen = (TextView) layout.findViewById(R.id.tvMyTenAlertDialogRoundTute);
    	TextView tvMyPoints = (TextView) layout.findViewById(R.id.tvMyPointsAlertDialogRoundTute);
    	TextView tvMyTotalPoints = (TextView) layout.findViewById(R.id.tvMyTotalPoints2AlertDialogRoundTute);
    	
    	TextView tvHisAs = (TextView) layout.findViewById(R.id.tvHisAsAlertDialogRoundTute);
    	TextView tvHisThrees = (TextView) layout.findViewById(R.id.tvHisThreesAlertDialogRoundTute);
    	TextView tvHisKings = (TextView) layout.findViewById(R.id.tvHisKingsAlertDialogRoundTute);
    	TextView tvHisKnights = (TextView) layout.findViewById(R.id.tvHisKnightsAlertDialogRoundTute);
    	TextView tvHisJacks = (TextView) layout.findViewById(R.id.tvHisJacksAlertDialogRoundTute);
    	TextView tvHisTen = (TextView) layout.findViewById(R.id.tvHisTenAlertDialogRoundTute);
    	TextView tvHisPoints = (TextView) layout.findViewById(R.id.tvHisPointsAlertDialogRoundTute);
    	TextView tvHisTotalPoints = (TextView) layout.findViewById(R.id.tvHisTotalPoints2AlertDialogRoundTute);
    	
    	// These two texts are what set this variant apart from showAlertDialogRoundTute, which
    	// keeps whatever title and message the layout defines.
    	tvTitle.setText("Juego terminado");
    	tvMsg.setText("La ronda ha terminado con esta puntuación. ¡Pulsa aceptar para ver el resultado final!");
    	
    	// Numbers are joined with an empty string so setText receives text; passing a bare int
    	// would make TextView treat it as a string resource id.
    	tvPoints.setText(totalPoints + "");
    	tvHisNick.setText(hisNick);
    	
    	// Compares lastWinner with the id of AppData's current user: a match reveals the ten
    	// marker on the user's side, and any other value reveals it on the opponent's. Only one
    	// marker is made visible here, and the other keeps the visibility the layout gives it.
    	if (lastWinner == AppData.getInstance().user.idUser) tvMyTen.setVisibility(View.VISIBLE);
    	else tvHisTen.setVisibility(View.VISIBLE);
    	
    	tvMyJacks.setText(myScore.jacks + "");
    	tvMyKnights.setText(myScore.knights + "");
    	tvMyKings.setText(myScore.kings + "");
    	tvMyThrees.setText(myScore.threes + "");
    	tvMyAs.setText(myScore.as + "");
    	tvMyPoints.setText(myScore.pointsThisRound + "");
    	tvMyTotalPoints.setText(myScore.points + "");
    	
    	tvHisJacks.setText(hisScore.jacks + "");
    	tvHisKnights.setText(hisScore.knights + "");
    	tvHisKings.setText(hisScore.kings + "");
    	tvHisThrees.setText(hisScore.threes + "");
    	tvHisAs.setText(hisScore.as + "");
    	tvHisPoints.setText(hisScore.pointsThisRound + "");
    	tvHisTotalPoints.setText(hisScore.points + "");
    	
    	// Only the sign of each value matters below: any value above zero shows that suit's pair
    	// of images, while zero or a negative value shows nothing.
    	int valEspadas = myCantes.get(0);
        int valCopas = myCantes.get(1);
        int valBasto = myCantes.get(2);
        int valOros = myCantes.get(3);
        
        // index is the next free slot in myCantesImages, and each shown suit takes two slots, so
        // suits are packed from the start in fixed order. Example: myCantes [0, 3, 0, 1] puts
        // copas in slots 0 and 1 and oros in slots 2 and 3, leaving slots 4 to 7 untouched. With
        // all four suits positive, index reaches 8, which exactly fills the eight slots.
        int index = 0;
        ImageView mcbi1 = (ImageView) layout.findViewById(myCantesImages[0]);
        ImageView mcbi2 = (ImageView) layout.findViewById(myCantesImages[1]);
        // Images are found by drawable name at run time through getIdentifier; a name with no
        // matching drawable yields 0, which setBackgroundResource treats as clearing the
        // background.
        Resources r = context.getResources();
        // When espadas is present it always comes first, so it can use slots 0 and 1 directly
        // instead of reading index.
        if (valEspadas > 0) {
        	int resId = r.getIdentifier("espadas11m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi1.setBackgroundResource(resId);
        	resId = r.getIdentifier("espadas12m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi2.setBackgroundResource(resId);
        	index+=2;
        }
        
        // From here each suit looks up its two views at index and index+1, so its position depends
        // on how many earlier suits were shown.
        if (valCopas > 0) {
        	ImageView mcbi11 = (ImageView) layout.findViewById(myCantesImages[index]);
        	ImageView mcbi22 = (ImageView) layout.findViewById(myCantesImages[index+1]);
        	int resId = r.getIdentifier("copas11m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi11.setBackgroundResource(resId);
        	resId = r.getIdentifier("copas12m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi22.setBackgroundResource(resId);
        	index+=2;
        }
        
        if (valBasto > 0) {
        	ImageView mcbi11 = (ImageView) layout.findViewById(myCantesImages[index]);
        	ImageView mcbi22 = (ImageView) layout.findViewById(myCantesImages[index+1]);
        	int resId = r.getIdentifier("basto11m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi11.setBackgroundResource(resId);
        	resId = r.getIdentifier("basto12m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi22.setBackgroundResource(resId);
        	index+=2;
        }
        
        if (valOros > 0) {
        	ImageView mcbi11 = (ImageView) layout.findViewById(myCantesImages[index]);
        	ImageView mcbi22 = (ImageView) layout.findViewById(myCantesImages[index+1]);
        	int resId = r.getIdentifier("oros11m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi11.setBackgroundResource(resId);
        	resId = r.getIdentifier("oros12m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi22.setBackgroundResource(resId);
        	index+=2;
        }
        
        // The opponent's list goes through the same four checks with the same locals and
        // drawables, but fills hisCantesImages.
        valEspadas = hisCantes.get(0);
        valCopas = hisCantes.get(1);
        valBasto = hisCantes.get(2);
        valOros = hisCantes.get(3);

        // Reset so the opponent's images are packed from slot 0 of their own array, no matter how
        // many of the user's slots were filled.
        index = 0;
        ImageView hcbi1 = (ImageView) layout.findViewById(hisCantesImages[0]);
        ImageView hcbi2 = (ImageView) layout.findViewById(hisCantesImages[1]);
        if (valEspadas > 0) {
        	int resId = r.getIdentifier("espadas11m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi1.setBackgroundResource(resId);
        	resId = r.getIdentifier("espadas12m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi2.setBackgroundResource(resId);
        	index+=2;
        }
        
        if (valCopas > 0) {
        	ImageView hcbi11 = (ImageView) layout.findViewById(hisCantesImages[index]);
        	ImageView hcbi22 = (ImageView) layout.findViewById(hisCantesImages[index+1]);
        	int resId = r.getIdentifier("copas11m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi11.setBackgroundResource(resId);
        	resId = r.getIdentifier("copas12m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi22.setBackgroundResource(resId);
        	index+=2;
        }
        
        if (valBasto > 0) {
        	ImageView hcbi11 = (ImageView) layout.findViewById(hisCantesImages[index]);
        	ImageView hcbi22 = (ImageView) layout.findViewById(hisCantesImages[index+1]);
        	int resId = r.getIdentifier("basto11m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi11.setBackgroundResource(resId);
        	resId = r.getIdentifier("basto12m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi22.setBackgroundResource(resId);
        	index+=2;
        }
        
        if (valOros > 0) {
        	ImageView hcbi11 = (ImageView) layout.findViewById(hisCantesImages[index]);
        	ImageView hcbi22 = (ImageView) layout.findViewById(hisCantesImages[index+1]);
        	int resId = r.getIdentifier("oros11m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi11.setBackgroundResource(resId);
        	resId = r.getIdentifier("oros12m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi22.setBackgroundResource(resId);
        	index+=2;
        }

        // Accept closes the dialog before calling alertRoundTuteOK, so the delegate can open a new
        // dialog from the callback without this one still on screen.
        ImageButton aceptarBtn = (ImageButton) layout.findViewById(R.id.bAceptarAlertDialogRoundTute);
        aceptarBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				delegate.alertRoundTuteOK(result);
			}
		});
        
        // Cancel follows the same order but reports through alertRoundTuteVolver; both buttons
        // pass back the same result given to this call.
        ImageButton cancelarBtn = (ImageButton) layout.findViewById(R.id.bCancelarAlertDialogRoundTute);
        cancelarBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				delegate.alertRoundTuteVolver(result);
			}
		});        
        
        // If show() throws, the exception is only logged under a fixed tag and swallowed: the
        // method returns normally, nothing is displayed, and no delegate method is ever called.
        try {
        	alertDialog.show();
        }
        catch (Exception e) {
        	Log.e("PETA ALERT", "PETA ALERT");
        }
	}
	
	
	/**
	 * Fills the dialog exactly like showFinalAlertDialogRoundTute, with the same requirements on
	 * the score objects and the four-entry suit lists. It sets no title or message, so the
	 * layout's own texts stay in place.
	 */
	public void showAlertDialogRoundTute  (String hisNick, ScoreTuteModel myScore, ArrayList<Integer> myCantes, ScoreTuteModel hisScore, ArrayList<Integer> hisCantes, int totalPoints, int sample, long lastWinner, AlertDialogRoundTuteDelegate delegate, Context context, final int result) {
		this.delegate = delegate;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);            
		View layout = inflater.inflate(R.layout.alert_dialog_round_tute, null);
      
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);

        alertDialog = alertDialogBuilder.create();
        // As in the other variant, only the buttons or dismiss() can close it.
        alertDialog.setCancelable(false);
        
    	TextView tvPoints = (TextView) layout.findViewById(R.id.tvPointsRoundTute);
    	
    	TextView tvHisNick = (TextView) layout.findViewById(R.id.tvHisNickAlertDialogRoundTute);
    	
    	TextView tvMyAs = (TextView) layout.findViewById(R.id.tvMyAsAlertDialogRoundTute);
    	TextView tvMyThrees = (TextView) layout.findViewById(R.id.tvMyThreesAlertDialogRoundTute);
    	TextView tvMyKings = (TextView) layout.findViewById(R.id.tvMyKingsAlertDialogRoundTute);
    	TextView tvMyKnights = (TextView) layout.findViewById(R.id.tvMyKnightsAlertDialogRoundTute);
    	TextView tvMyJacks = (TextView) layout.findViewById(R.id.tvMyJacksAlertDialogRoundTute);
    	TextView tvMyTen = (TextView) layout.findViewById(R.id.tvMyTenAlertDialogRoundTute);
    	TextView tvMyPoints = (TextView) layout.findViewById(R.id.tvMyPointsAlertDialogRoundTute);
    	TextView tvMyTotalPoints = (TextView) layout.findViewById(R.id.tvMyTotalPoints2AlertDialogRoundTute);
    	
    	TextView tvHisAs = (TextView) layout.findViewById(R.id.tvHisAsAlertDialogRoundTute);
    	TextView tvHisThrees = (TextView) layout.findViewById(R.id.tvHisThreesAlertDialogRoundTute);
    	TextView tvHisKings = (TextView) layout.findViewById(R.id.tvHisKingsAlertDialogRoundTute);
    	TextView tvHisKnights = (TextView) layout.findViewById(R.id.tvHisKnightsAlertDialogRoundTute);
    	TextView tvHisJacks = (TextView) layout.findViewById(R.id.tvHisJacksAlertDialogRoundTute);
    	TextView tvHisTen = (TextView) layout.findViewById(R.id.tvHisTenAlertDialogRoundTute);
    	TextView tvHisPoints = (TextView) layout.findViewById(R.id.tvHisPointsAlertDialogRoundTute);
    	TextView tvHisTotalPoints = (TextView) layout.findViewById(R.id.tvHisTotalPoints2AlertDialogRoundTute);
    	    	
    	tvPoints.setText(totalPoints + "");
    	tvHisNick.setText(hisNick);
    	
    	// Same ten-marker rule: tvMyTen is revealed only when lastWinner equals the AppData user's
    	// id.
    	if (lastWinner == AppData.getInstance().user.idUser) tvMyTen.setVisibility(View.VISIBLE);
    	else tvHisTen.setVisibility(View.VISIBLE);
    	
    	tvMyJacks.setText(myScore.jacks + "");
    	tvMyKnights.setText(myScore.knights + "");
    	tvMyKings.setText(myScore.kings + "");
    	tvMyThrees.setText(myScore.threes + "");
    	tvMyAs.setText(myScore.as + "");
    	tvMyPoints.setText(myScore.pointsThisRound + "");
    	tvMyTotalPoints.setText(myScore.points + "");
    	
    	tvHisJacks.setText(hisScore.jacks + "");
    	tvHisKnights.setText(hisScore.knights + "");
    	tvHisKings.setText(hisScore.kings + "");
    	tvHisThrees.setText(hisScore.threes + "");
    	tvHisAs.setText(hisScore.as + "");
    	tvHisPoints.setText(hisScore.pointsThisRound + "");
    	tvHisTotalPoints.setText(hisScore.points + "");
    	
    	int valEspadas = myCantes.get(0);
        int valCopas = myCantes.get(1);
        int valBasto = myCantes.get(2);
        int valOros = myCantes.get(3);
        
        // Same slot packing as above: index advances by two per positive suit, up to 8 at most.
        int index = 0;
        ImageView mcbi1 = (ImageView) layout.findViewById(myCantesImages[0]);
        ImageView mcbi2 = (ImageView) layout.findViewById(myCantesImages[1]);
        Resources r = context.getResources();
        if (valEspadas > 0) {
        	int resId = r.getIdentifier("espadas11m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi1.setBackgroundResource(resId);
        	resId = r.getIdentifier("espadas12m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi2.setBackgroundResource(resId);
        	index+=2;
        }
        
        if (valCopas > 0) {
        	ImageView mcbi11 = (ImageView) layout.findViewById(myCantesImages[index]);
        	ImageView mcbi22 = (ImageView) layout.findViewById(myCantesImages[index+1]);
        	int resId = r.getIdentifier("copas11m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi11.setBackgroundResource(resId);
        	resId = r.getIdentifier("copas12m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi22.setBackgroundResource(resId);
        	index+=2;
        }
        
        if (valBasto > 0) {
        	ImageView mcbi11 = (ImageView) layout.findViewById(myCantesImages[index]);
        	ImageView mcbi22 = (ImageView) layout.findViewById(myCantesImages[index+1]);
        	int resId = r.getIdentifier("basto11m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi11.setBackgroundResource(resId);
        	resId = r.getIdentifier("basto12m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi22.setBackgroundResource(resId);
        	index+=2;
        }
        
        if (valOros > 0) {
        	ImageView mcbi11 = (ImageView) layout.findViewById(myCantesImages[index]);
        	ImageView mcbi22 = (ImageView) layout.findViewById(myCantesImages[index+1]);
        	int resId = r.getIdentifier("oros11m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi11.setBackgroundResource(resId);
        	resId = r.getIdentifier("oros12m1" , "drawable" , "com.gallevel.games.cartados");
        	mcbi22.setBackgroundResource(resId);
        	index+=2;
        }
        
        valEspadas = hisCantes.get(0);
        valCopas = hisCantes.get(1);
        valBasto = hisCantes.get(2);
        valOros = hisCantes.get(3);

        // Restarting at zero keeps the opponent's pairs at the start of hisCantesImages.
        index = 0;
        ImageView hcbi1 = (ImageView) layout.findViewById(hisCantesImages[0]);
        ImageView hcbi2 = (ImageView) layout.findViewById(hisCantesImages[1]);
        if (valEspadas > 0) {
        	int resId = r.getIdentifier("espadas11m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi1.setBackgroundResource(resId);
        	resId = r.getIdentifier("espadas12m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi2.setBackgroundResource(resId);
        	index+=2;
        }
        
        if (valCopas > 0) {
        	ImageView hcbi11 = (ImageView) layout.findViewById(hisCantesImages[index]);
        	ImageView hcbi22 = (ImageView) layout.findViewById(hisCantesImages[index+1]);
        	int resId = r.getIdentifier("copas11m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi11.setBackgroundResource(resId);
        	resId = r.getIdentifier("copas12m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi22.setBackgroundResource(resId);
        	index+=2;
        }
        
        if (valBasto > 0) {
        	ImageView hcbi11 = (ImageView) layout.findViewById(hisCantesImages[index]);
        	ImageView hcbi22 = (ImageView) layout.findViewById(hisCantesImages[index+1]);
        	int resId = r.getIdentifier("basto11m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi11.setBackgroundResource(resId);
        	resId = r.getIdentifier("basto12m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi22.setBackgroundResource(resId);
        	index+=2;
        }
        
        if (valOros > 0) {
        	ImageView hcbi11 = (ImageView) layout.findViewById(hisCantesImages[index]);
        	ImageView hcbi22 = (ImageView) layout.findViewById(hisCantesImages[index+1]);
        	int resId = r.getIdentifier("oros11m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi11.setBackgroundResource(resId);
        	resId = r.getIdentifier("oros12m1" , "drawable" , "com.gallevel.games.cartados");
        	hcbi22.setBackgroundResource(resId);
        	index+=2;
        }

        // Dismiss runs before the callback here as well; accept reports alertRoundTuteOK and
        // cancel reports alertRoundTuteVolver, each with result.
        ImageButton aceptarBtn = (ImageButton) layout.findViewById(R.id.bAceptarAlertDialogRoundTute);
        aceptarBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				delegate.alertRoundTuteOK(result);
			}
		});
        
        ImageButton cancelarBtn = (ImageButton) layout.findViewById(R.id.bCancelarAlertDialogRoundTute);
        cancelarBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				delegate.alertRoundTuteVolver(result);
			}
		});        
        
        // A failed show() is logged and ignored, so the caller gets no callback in that case.
        try {
        	alertDialog.show();
        }
        catch (Exception e) {
        	Log.e("PETA ALERT", "PETA ALERT");
        }
	}
	
	/**
	 * Closes only the dialog from the most recent show call and does nothing if no show call has
	 * happened yet; no delegate method is called.
	 */
	public void dismiss() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}
	
	/**
	 * Eight view ids for the user's suit images, used in pairs (slots 0-1, 2-3, 4-5, 6-7), one
	 * pair per suit shown in the fixed suit order. Four suits can all be positive, so all eight
	 * slots are needed.
	 */
	public final int[] myCantesImages = { 
		R.id.imageMyCantes1RoundTute, R.id.imageMyCantes2RoundTute, R.id.imageMyCantes3RoundTute,
		R.id.imageMyCantes4RoundTute, R.id.imageMyCantes5RoundTute, R.id.imageMyCantes6RoundTute,
		R.id.imageMyCantes7RoundTute, R.id.imageMyCantes8RoundTute
	};
	
	/**
	 * Opponent's counterpart of myCantesImages, filled by the same pairing and ordering rule.
	 */
	public final int[] hisCantesImages = { 
		R.id.imageHisCantes1RoundTute, R.id.imageHisCantes2RoundTute, R.id.imageHisCantes3RoundTute,
		R.id.imageHisCantes4RoundTute, R.id.imageHisCantes5RoundTute, R.id.imageHisCantes6RoundTute,
		R.id.imageHisCantes7RoundTute, R.id.imageHisCantes8RoundTute
	};
}
