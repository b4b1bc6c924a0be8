/*
 * Shows one user's profile statistics as five swipeable pages and routes the user back to
 * whichever screen opened it. onCreate reads the launch extras, shows the blocking loading overlay
 * and asks UserService for the profile; the service answers through usersResult or usersFault, and
 * both hide the overlay again. usersResult builds one StatsView per tab in a fixed order, and
 * actualView, the five squares and the ViewFlipper's visible child must stay in step through
 * swipes. When the profile is the logged-in user's own, a close button asks for confirmation and
 * then calls us.disconnect. onBackPressed chooses the return screen from the same extras read at
 * creation.
 */
package com.gallevel.games.cartados;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gallevel.games.cartados.adapters.StatsView;
import com.gallevel.games.cartados.models.UserModel;
import com.gallevel.games.cartados.services.UserDelegate;
import com.gallevel.games.cartados.services.UserService;
import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKCancel;
import com.gallevel.games.cartados.utils.AlertDialogOKCancelDelegate;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;
import com.gallevel.games.cartados.utils.CustomBoldTextView;
import com.gallevel.games.cartados.utils.LoadingView;

public class ProfileActivity extends Activity implements AlertDialogOKDelegate, UserDelegate, View.OnClickListener, AlertDialogOKCancelDelegate {
	private LoadingView loadingView;
	/**
	 * Held so the anonymous receiver, the dialogs and StatsView construction can reach the
	 * activity as a Context.
	 */
	private Context context = this;
    private UserService us;
    private CustomBoldTextView tvbClose;
	private String searchStr;
    private ImageButton bClose;
	/**
	 * Read from the launch extras and handed back unchanged when returning to ranking or search;
	 * typeSelected also picks the starting page when isRanking is set.
	 */
	private int typeSelected, pointsSelected;
	private boolean isRanking;
	/**
	 * X position recorded on ACTION_DOWN and compared with the ACTION_UP position to decide the
	 * swipe direction.
	 */
	public float initX;
	private ViewFlipper flipper;
	private ImageView square1, square2, square3,square4, square5;
	/**
	 * Zero-based index of the visible stats page, from 0 to maxViews; the highlighted square is
	 * always actualView + 1.
	 */
	public int actualView=0;
	/**
	 * Index of the last page rather than a page count: five pages are added, so indices run 0 to
	 * 4.
	 */
	public final int maxViews = 4;
	/**
	 * Set once the user confirms logout, so a later usersFault keeps the close controls hidden.
	 */
	private Boolean isClosing;
	private long idUserProfile;
	private Long idGame;
	private boolean isFromEscoba;
    private boolean isFromTute;
    private boolean isFromCinquillo;
    private boolean isFromBrisca;


	/**
	 * Vibration length in milliseconds for an incoming notification broadcast.
	 */
	final static public int VIBRATE_TIME = 300;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.profile);
        overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);
        
 
	    loadingView = (LoadingView)findViewById(R.id.loadingView);		
	    bClose = (ImageButton)findViewById(R.id.bClose);
	    tvbClose = (CustomBoldTextView)findViewById(R.id.tvbClose);
	    flipper = (ViewFlipper)findViewById(R.id.viewFlipper);

	    square1 = (ImageView)findViewById(R.id.square_1);
	    square2 = (ImageView)findViewById(R.id.square_2);
		square3 = (ImageView)findViewById(R.id.square_3);
		square4 = (ImageView)findViewById(R.id.square_4);
		square5 = (ImageView)findViewById(R.id.square_5);	    
	    isClosing = false;
	    
	    us = new UserService();
	    
	    Bundle b = getIntent().getExtras();
		if (b != null) {
		    // Missing keys fall back to 0 or false; with no extras at all the fields keep their
		    // Java defaults and the profile request uses id 0.
		    idUserProfile = b.getLong("idUserProfile",0 );
			searchStr = b.getString("searchStr");
			typeSelected = b.getInt("typeSelected", 0);
			pointsSelected = b.getInt("pointsSelected", 0);	
			isRanking = b.getBoolean("isRanking", false);
			isFromEscoba = b.getBoolean("isFromEscoba", false);
            isFromTute = b.getBoolean("isFromTute", false);
            isFromCinquillo = b.getBoolean("isFromCinquillo", false);
            isFromBrisca = b.getBoolean("isFromBrisca", false);
            idGame = b.getLong("idGame", 0);
	    }	
	    
	    flipper.setOnTouchListener(new ListenerTouchViewFlipper());
	    bClose.setOnClickListener(this);
		
	    // The overlay goes up before the asynchronous request so the screen stays blocked until a
	    // callback hides it.
	    loadingViewHidden(false);
	    us.getProfile(idUserProfile, this);	    	    		
	}
	
	protected void onResume() {
        super.onResume();

        // Clears every notification of the app from the status bar while this screen is visible.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        
        // Registration here is paired with unregistration in onPause, so broadcasts are only
        // handled while the activity is in the foreground.
        registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"));
    }

	protected void onPause() {
        super.onPause();
        unregisterReceiver(mHandleNotificationReceived);
    }

    /**
     * Handles the "Notification" broadcast by optionally vibrating, when the shared vibration
     * setting is on, and revealing the indicator image in the nav bar.
     */
    private final BroadcastReceiver mHandleNotificationReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        	// Vibrate
        	if(AppData.getInstance().vibration){
	        	Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(VIBRATE_TIME);
			}
        		
        	// Show the notification dot indicator
        	ImageView iv = (ImageView) findViewById(R.id.exclamacion_rigth);
        	iv.setVisibility(ImageView.VISIBLE);
        }
    };
    
	/**
	 * Passing false shows the overlay, raises it above its sibling views and sets its block flag;
	 * passing true hides it and clears the flag.
	 */
	public void loadingViewHidden(boolean hidden)
	{
		if(hidden){
			loadingView.setVisibility(LoadingView.INVISIBLE);
			loadingView.mDisplayBlocked = false;
		}
		else{
			loadingView.bringToFront();
			loadingView.setVisibility(LoadingView.VISIBLE);
			loadingView.mDisplayBlocked = true;
		}
	}
	
	/**
	 * Puts the user's nick in the nav bar title and makes the right button visible; onClick treats
	 * that button as a back action.
	 */
	public void setupNavBar(UserModel user) {
		TextView titulo = (TextView) findViewById(R.id.navbar_txt_titulo);
		titulo.setText(user.nick);
			
		ImageButton bPlus = (ImageButton) findViewById(R.id.navbar_btn_right);
		bPlus.setVisibility(ImageButton.VISIBLE);
		bPlus.setOnClickListener(this);
	}
	
	public void usersResult(Object object) {
		loadingViewHidden(true);				
		
		// A String result clears the stored app data and replaces this screen with LoginActivity,
		// passing closing=true; any other result is cast to UserModel below.
		if(object.getClass().equals(String.class)){
			AppData.getInstance().removeData();
			
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("closing", true);
			this.finish();
			startActivity(intent);
		}
		else{
			// The close controls appear only when the shown profile belongs to the logged-in user.
			if(idUserProfile == AppData.getInstance().user.idUser){
			    bClose.setVisibility(ImageButton.VISIBLE);
			    tvbClose.setVisibility(CustomBoldTextView.VISIBLE);
			}																			
							
			UserModel user = (UserModel)object;
			setupNavBar(user);
												
			// The second config argument selects the tab, and the addView order below fixes each
			// page's flipper index, so tab index, page index and actualView must agree.
			StatsView svTotal = new StatsView(context);
			svTotal.config(user, 0);
			
			StatsView svEscoba = new StatsView(context);
			svEscoba.config(user, 1);

			StatsView svTute = new StatsView(context);
			svTute.config(user, 2);
            
            StatsView svCinquillo = new StatsView(context);
            svCinquillo.config(user, 3);

            StatsView svBrisca = new StatsView(context);
            svBrisca.config(user, 4);
			
			flipper.addView(svTotal);
			flipper.addView(svEscoba);
			flipper.addView(svTute);
            flipper.addView(svCinquillo);
			flipper.addView(svBrisca);
			
			// Coming from a ranking opens the matching tab: for typeSelected 2, actualView becomes
			// 2, square 3 is highlighted and showNext runs twice, ending on the third page added
			// (svTute).
			if(isRanking){
				actualView = typeSelected;
				squareChanged(actualView + 1);					
				for(int i = 0 ; i < actualView ; i++){
				    flipper.setInAnimation(inFromRightAnimation());
				    flipper.setOutAnimation(outToLeftAnimation());
					flipper.showNext();
				}
			}
		}
	}
	
	/**
	 * On failure the own-profile close controls are still shown, unless a logout is in progress;
	 * then an error dialog opens whose OK leads to alertOK.
	 */
	public void usersFault(int code, String message) {
		loadingViewHidden(true);
	
		if(idUserProfile == AppData.getInstance().user.idUser){
		    bClose.setVisibility(ImageButton.VISIBLE);
		    tvbClose.setVisibility(CustomBoldTextView.VISIBLE);
		}
		
		if(isClosing){
		    bClose.setVisibility(ImageButton.INVISIBLE);
		    tvbClose.setVisibility(CustomBoldTextView.INVISIBLE);
		}
		
		AlertDialogOK ado = new AlertDialogOK();
		ado.showAlertOK("Error", message, this, context, 0);
	}
	
	/**
	 * Dismissing the error dialog leaves the screen through the same routing as the back key.
	 */
	public void alertOK(int result) {
		onBackPressed();		
	}


	/**
	 * Slides a view in from one parent width to the right to its resting place, over 300 ms with
	 * accelerating speed; paired with outToLeftAnimation for forward moves.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
				);
		inFromRight.setDuration(300);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}
	private Animation outToLeftAnimation()  {
		Animation outtoLeft = new TranslateAnimation(  Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f
				);
		outtoLeft.setDuration(300);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	/**
	 * Mirror pair used for backward moves: the incoming page enters from the left while the
	 * outgoing one leaves to the right.
	 */
	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f
				);
		inFromLeft.setDuration(300);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}
	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,
				+1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f
				);
		outtoRight.setDuration(300);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	public void onClick(View v) {
		
		int buttonId = v.getId();
		
		switch (buttonId) {
		
			// The nav bar's right button acts as a back action.
			case R.id.navbar_btn_right :
									
				onBackPressed();
				break;	
						
			case R.id.bClose :									
				// Asks for confirmation first; this activity receives the answer through
				// alertOKCancelOK or alertOKCancelCancel.
				AlertDialogOKCancel d = new AlertDialogOKCancel();
				d.showAlertOKCancel("Cerrar sesión",
						  "¿Estás seguro de que deseas cerrar sesión? Podrás volver a hacer login con la misma cuenta",
						  this, 
						  this,
						  0);
				
				break;
		}
		
	}

	public void alertOKCancelOK(int result) {
		// The flag is set before the request so that a usersFault arriving afterwards keeps the
		// close controls hidden.
		isClosing = true;
		loadingViewHidden(false);
		us.disconnect(idUserProfile, this);
	}

	/**
	 * Cancelling leaves everything as it was.
	 */
	public void alertOKCancelCancel(int result) {
		
	}
	
	/**
	 * Routing is checked in a fixed order: own profile, then ranking, then Escoba, Tute, Cinquillo
	 * and Brisca, and otherwise search results; the first match wins. Each branch finishes this
	 * activity before starting the target, so the profile is not kept on the back stack.
	 */
	@Override
	public void onBackPressed(){
		if(idUserProfile == AppData.getInstance().user.idUser){
			Intent intent = new Intent(this, MenuActivity.class);
			intent.putExtra("sliding_bar", true);
			this.finish();
			startActivity(intent);
		}
		else{
		    if(isRanking){
                Intent intent = new Intent(this, RankingActivity.class);
                intent.putExtra("typeSelected", typeSelected);
                this.finish();
                startActivity(intent);
		    }else{
		        if(isFromEscoba){
	                Intent intent = new Intent(this, EscobaActivity.class);
	                // Game screens get the game id back plus profile_view=true.
	                intent.putExtra("idGame", idGame);
	                intent.putExtra("profile_view", true);
	                this.finish();
	                startActivity(intent);
		        }else{
                    if(isFromTute){
                        Intent intent = new Intent(this, TuteActivity.class);
                        intent.putExtra("idGame", idGame);
                        intent.putExtra("profile_view", true);
                        this.finish();
                        startActivity(intent);
                    }else{
                        if(isFromCinquillo){
                            Intent intent = new Intent(this, CinquilloActivity.class);
                            intent.putExtra("idGame", idGame);
                            intent.putExtra("profile_view", true);
                            this.finish();
                            startActivity(intent);
                        }else{
                            if(isFromBrisca){
                                Intent intent = new Intent(this, BriscaActivity.class);
                                intent.putExtra("idGame", idGame);
                                intent.putExtra("profile_view", true);
                                this.finish();
                                startActivity(intent);
                            }else{
                                // The fallback restores the search screen with the query and
                                // filters it was opened with.
                                Intent intent = new Intent(this, SearchUsersActivity.class);
                                intent.putExtra("searchStr", searchStr);
                                intent.putExtra("typeSelected", typeSelected);
                                intent.putExtra("pointsSelected", pointsSelected);
                                intent.putExtra("sliding_bar", true);
                                this.finish();
                                startActivity(intent);
                            }
                        }
                    }
		        }
		    }
		}
	}
	
	/**
	 * Turns a horizontal drag on the flipper into a page change, kept within indices 0 to
	 * maxViews.
	 */
	private class ListenerTouchViewFlipper implements View.OnTouchListener{
		

		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed=false;
			float deltaX;
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				initX = event.getX();
				// Consuming the down event is what makes the ACTION_UP for the same gesture reach
				// this listener; all other events return false.
				consumed = true;
				break;
			case MotionEvent.ACTION_UP:
				// Positive delta means the finger moved left: down at 300 and up at 120 gives 180,
				// so the next page is shown. A delta of exactly 0 changes nothing.
				deltaX = initX -  event.getX();
				if(deltaX >0){
				    flipper.setInAnimation(inFromRightAnimation());
				    flipper.setOutAnimation(outToLeftAnimation());
					// At the last page the animations are still set but neither the index nor the
					// flipper moves.
					if(actualView!= maxViews){
						actualView++;
						squareChanged(actualView + 1);							
                        flipper.showNext();
					}
                    
				}if(deltaX <0){
				    flipper.setInAnimation(inFromLeftAnimation());
				    flipper.setOutAnimation(outToRightAnimation());
					
					if(actualView!=0){
						actualView--;
						squareChanged(actualView + 1);
                        flipper.showPrevious();
					}
				}
				break;
						
			}
			return consumed;
		} 	
	}
	/**
	 * Resets all five squares to the white image and then greys the one at the given 1-based
	 * position; a value outside 1 to 5 leaves them all white.
	 */
	private void squareChanged(int square){
		square1.setImageResource(getDrawable(context,"cuadraditoblanco"));
		square2.setImageResource(getDrawable(context,"cuadraditoblanco"));
		square3.setImageResource(getDrawable(context,"cuadraditoblanco"));
		square4.setImageResource(getDrawable(context,"cuadraditoblanco"));
		square5.setImageResource(getDrawable(context,"cuadraditoblanco"));
		
		switch(square){
		case 1:
			square1.setImageResource(getDrawable(context,"cuadraditogris"));
			break;
		case 2:
			square2.setImageResource(getDrawable(context,"cuadraditogris"));
			break;
		case 3:
			square3.setImageResource(getDrawable(context,"cuadraditogris"));
			break;
		case 4:
			square4.setImageResource(getDrawable(context,"cuadraditogris"));
			break;
		case 5:
			square5.setImageResource(getDrawable(context,"cuadraditogris"));			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Resolves a drawable by its resource name through getIdentifier, which returns 0 when no such
	 * drawable exists; the junit asserts throw on a null context or name.
	 */
	public static int getDrawable(Context context, String name) {
		junit.framework.Assert.assertNotNull(context);
		junit.framework.Assert.assertNotNull(name);
		 
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
