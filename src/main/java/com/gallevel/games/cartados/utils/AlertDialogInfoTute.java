/*
 * Shows a modal summary dialog with a total points figure, both players' points, the opponent's
 * nick and, for each player, one card image per suit whose cante count is positive. The caller
 * passes two score models, two cante lists ordered espadas, copas, bastos, oros, a delegate and an
 * int. The only button dismisses the dialog and hands that int back through
 * AlertDialogInfoTuteDelegate. The dialog is kept in a field so dismiss() can close the latest one
 * from outside.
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

import com.gallevel.games.cartados.R;
import com.gallevel.games.cartados.models.ScoreTuteModel;

import java.util.ArrayList;
import java.util.LinkedList;

public class AlertDialogInfoTute {

	/**
	 * Holds the delegate from the latest show call.
	 */
	AlertDialogInfoTuteDelegate delegate;
	/**
	 * The most recently built dialog; it stays null until the first show call, which is why
	 * dismiss() checks it.
	 */
	AlertDialog alertDialog;
	
	AlertDialog.Builder alertDialogBuilder;

	
	/**
	 * Layout ids of the four image slots for the local player's suits, indexed 0 to 3; the switch
	 * below decides which indices get used.
	 */
	public final int myCantesImages[] = {R.id.imageMyCantes1InfoTute, R.id.imageMyCantes2InfoTute, R.id.imageMyCantes3InfoTute, R.id.imageMyCantes4InfoTute};
	public final int hisCantesImages[] = {R.id.imageHisCantes1InfoTute, R.id.imageHisCantes2InfoTute, R.id.imageHisCantes3InfoTute, R.id.imageHisCantes4InfoTute};

	
	/**
	 * Both cante lists need at least four entries and both score models must be non-null; the
	 * context must be able to host a dialog, or show() fails and the failure is only logged.
	 */
	public void showAlertDialogInfoTute(String hisNick, ScoreTuteModel myScores, ArrayList<Integer> myCantes, ScoreTuteModel hisScores, ArrayList<Integer> hisCantes, int totalPoints, int jugadorATurno, AlertDialogInfoTuteDelegate delegate, Context context, final int result){	
		
		this.delegate = delegate;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.alert_dialog_info_tute, null);
        
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(layout);
        alertDialog = alertDialogBuilder.create();
        // Because the dialog is not cancelable, back presses and outside taps leave it open, so
        // only the button closes it and notifies the delegate.
        alertDialog.setCancelable(false);
        
        TextView tvPoints = (TextView) layout.findViewById(R.id.tvPointsInfoTute);
        TextView tvHisNick = (TextView) layout.findViewById(R.id.tvHisNickAlertDialogInfoTute);
    	TextView tvMyDash = (TextView) layout.findViewById(R.id.tvMyDashAlertDialogInfoTute);
    	TextView tvMyPoints = (TextView) layout.findViewById(R.id.tvMyPointsAlertDialogInfoTute);
    	TextView tvHisDash = (TextView) layout.findViewById(R.id.tvHisDashAlertDialogInfoTute);
    	TextView tvHisPoints = (TextView) layout.findViewById(R.id.tvHisPointsAlertDialogInfoTute);
        
        // Concatenating with "" turns the int into text; passing the bare int to setText would be
        // read as a string resource id.
        tvPoints.setText("" + totalPoints);
        tvHisNick.setText(hisNick);
        tvMyPoints.setText("" + myScores.points);
        tvHisPoints.setText("" + hisScores.points);
        
        // Indices 0 to 3 are read as the espadas, copas, bastos and oros counts; a list with fewer
        // than four entries throws IndexOutOfBoundsException here.
        int espadas = myCantes.get(0);
    	int copas = myCantes.get(1);
    	int bastos = myCantes.get(2);
    	int oros = myCantes.get(3);
    	
    	// Collects drawable names for suits with a count above zero, in fixed suit order, so the
    	// images always appear in that order.
    	LinkedList<String> listNames = new LinkedList<String>();
    	
    	if (espadas > 0){
    		listNames.add("espadas11m1");
    	}
    	if (copas > 0){
    		listNames.add("copas11m1");
    	}
    	if (bastos > 0){
    		listNames.add("basto11m1");
    	}
    	if (oros > 0){
    		listNames.add("oros11m1");
    	}
    	
    	Resources r = context.getResources();
    	
    	// Images fill the slots from index 2 outward: one suit goes to slot 2, two go to slots 1
    	// and 2, three go to slots 0 to 2, and four go to slots 0 to 3. For example, counts
    	// [0,1,0,2] give [copas11m1, oros11m1], placed in slots 1 and 2. Unused slots keep
    	// whatever the layout defines.
    	switch(listNames.size()){
    	
    	case 0:
    		// No suit qualified, so the dash view is shown in place of any image.
    		tvMyDash.setVisibility(View.VISIBLE);
    	break;
    	
    	case 1:
    		ImageView imageView = (ImageView) layout.findViewById(myCantesImages[2]);
    		// Resolves the drawable by name in the app package at runtime; a name with no matching
    		// drawable yields id 0.
    		int picId = r.getIdentifier(listNames.get(0), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);    		
    	break;
    	
    	case 2:
    		imageView = (ImageView) layout.findViewById(myCantesImages[1]);
    		picId = r.getIdentifier(listNames.get(0), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    		
    		imageView = (ImageView) layout.findViewById(myCantesImages[2]);
    		picId = r.getIdentifier(listNames.get(1), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    	break;
    	
    	case 3:
    		imageView = (ImageView) layout.findViewById(myCantesImages[0]);
    		picId = r.getIdentifier(listNames.get(0), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    		
    		imageView = (ImageView) layout.findViewById(myCantesImages[1]);
    		picId = r.getIdentifier(listNames.get(1), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    		
    		imageView = (ImageView) layout.findViewById(myCantesImages[2]);
    		picId = r.getIdentifier(listNames.get(2), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    	break;
    	
    	case 4:
    		imageView = (ImageView) layout.findViewById(myCantesImages[0]);
    		picId = r.getIdentifier(listNames.get(0), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    		
    		imageView = (ImageView) layout.findViewById(myCantesImages[1]);
    		picId = r.getIdentifier(listNames.get(1), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    		
    		imageView = (ImageView) layout.findViewById(myCantesImages[2]);
    		picId = r.getIdentifier(listNames.get(2), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    		
    		imageView = (ImageView) layout.findViewById(myCantesImages[3]);
    		picId = r.getIdentifier(listNames.get(3), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    	break;
    	}
    	
        // Repeats the same decoding for the opponent, reusing the int variables and the Resources.
        espadas = hisCantes.get(0);
    	copas = hisCantes.get(1);
    	bastos = hisCantes.get(2);
    	oros = hisCantes.get(3);
    	
    	// Calling removeAll with the list itself empties it, so the opponent's names start from
    	// nothing instead of being appended to the player's.
    	listNames.removeAll(listNames);
    	
    	if (espadas > 0){
    		listNames.add("espadas11m1");
    	}
    	if (copas > 0){
    		listNames.add("copas11m1");
    	}
    	if (bastos > 0){
    		listNames.add("basto11m1");
    	}
    	if (oros > 0){
    		listNames.add("oros11m1");
    	}
   		
    	// Uses the same slot placement as the player's switch, but with hisCantesImages and
    	// tvHisDash.
    	switch(listNames.size()){
    	
    	case 0:
    		tvHisDash.setVisibility(View.VISIBLE);
    	break;
    	
    	case 1:
    		// Redeclaring imageView and picId is legal because each switch body is its own block;
    		// the later cases reuse the variables declared here.
    		ImageView imageView = (ImageView) layout.findViewById(hisCantesImages[2]);
    		int picId = r.getIdentifier(listNames.get(0), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);    		
    	break;
    	
    	case 2:
    		imageView = (ImageView) layout.findViewById(hisCantesImages[1]);
    		picId = r.getIdentifier(listNames.get(0), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    		
    		imageView = (ImageView) layout.findViewById(hisCantesImages[2]);
    		picId = r.getIdentifier(listNames.get(1), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    	break;
    	
    	case 3:
    		imageView = (ImageView) layout.findViewById(hisCantesImages[0]);
    		picId = r.getIdentifier(listNames.get(0), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    		
    		imageView = (ImageView) layout.findViewById(hisCantesImages[1]);
    		picId = r.getIdentifier(listNames.get(1), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    		
    		imageView = (ImageView) layout.findViewById(hisCantesImages[2]);
    		picId = r.getIdentifier(listNames.get(2), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    	break;
    	
    	case 4:
    		imageView = (ImageView) layout.findViewById(hisCantesImages[0]);
    		picId = r.getIdentifier(listNames.get(0), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    		
    		imageView = (ImageView) layout.findViewById(hisCantesImages[1]);
    		picId = r.getIdentifier(listNames.get(1), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    		
    		imageView = (ImageView) layout.findViewById(hisCantesImages[2]);
    		picId = r.getIdentifier(listNames.get(2), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    		
    		imageView = (ImageView) layout.findViewById(hisCantesImages[3]);
    		picId = r.getIdentifier(listNames.get(3), "drawable", "com.gallevel.games.cartados");
    		imageView.setBackgroundResource(picId);
    	break;
    	}
    	
        ImageButton aceptarBtn = (ImageButton)layout.findViewById(R.id.bAceptarAlertDialogInfoTute);
        aceptarBtn.setOnClickListener(new View.OnClickListener(){
   		    @Override
   		    public void onClick(View v) {
   		    	// Dismisses before calling the delegate, so the delegate can open another dialog;
   		    	// the result passed in is returned unchanged.
   		    	alertDialog.dismiss();	
	    		delegate.alertInfoTute(result);
   		    }
   		});
    
        // If show() throws, the exception is only logged: no dialog appears and the delegate is
        // never called.
        try{
        	alertDialog.show();
        }catch(Exception e){	      	
	      	Log.e("PETA ALERT", "PETA ALERT");
	    }
        
	}
	
	
    /**
     * Closes the dialog from the latest show call and does nothing before any call; dialogs that
     * an earlier call replaced in the field can't be reached from here.
     */
    public void dismiss()
    {
    	if(alertDialog != null)
    	{
    		alertDialog.dismiss();
    	}
    }
      
    
}
