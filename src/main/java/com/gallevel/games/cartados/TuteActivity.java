/*
 * Runs one two-player Tute game screen. onCreate builds the views, and onResume registers a
 * broadcast receiver and calls reloadController, which fetches the game. The reply flows through
 * resultOK into config and config2, then into a chain of Handler-delayed animation steps. Those
 * steps share the tute model, the player's hand cached in preferences, and the two arrays of card
 * slot views. Chains usually end by clearing isDoing and replaying any notification parked in the
 * notification field. Player requests set a flag such as throwing, isChangingCard,
 * isReturningCard, isLeaving or isRevenge before the service call, so resultOK can tell which
 * request a reply answers.
 */
package com.gallevel.games.cartados;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gallevel.games.cartados.models.CardModel;
import com.gallevel.games.cartados.models.GameModel;
import com.gallevel.games.cartados.models.TuteModel;
import com.gallevel.games.cartados.services.GameDelegate;
import com.gallevel.games.cartados.services.GameService;
import com.gallevel.games.cartados.services.TuteDelegate;
import com.gallevel.games.cartados.services.TuteService;
import com.gallevel.games.cartados.utils.AlertDialogInfoTute;
import com.gallevel.games.cartados.utils.AlertDialogInfoTuteDelegate;
import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKCancel;
import com.gallevel.games.cartados.utils.AlertDialogOKCancelDelegate;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;
import com.gallevel.games.cartados.utils.AlertDialogRoundTute;
import com.gallevel.games.cartados.utils.AlertDialogRoundTuteDelegate;
import com.gallevel.games.cartados.utils.AlertDialogSampleOK;
import com.gallevel.games.cartados.utils.AlertDialogSampleOKCancel;
import com.gallevel.games.cartados.utils.AlertDialogSampleOKCancelDelegate;
import com.gallevel.games.cartados.utils.AlertDialogSampleOKDelegate;
import com.gallevel.games.cartados.utils.CardTuteImage;
import com.gallevel.games.cartados.utils.CustomCronometroTextView;
import com.gallevel.games.cartados.utils.LoadingView;
import com.gallevel.games.cartados.utils.StopView;
import com.gallevel.games.cartados.utils.TuteSpinnerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

/**
 * The activity passes itself as the delegate to both services and to every dialog it opens.
 * Service replies therefore come back through gamesResult and tutesResult, and button presses
 * through the alert callbacks, which all end in methods of this class.
 */
public class TuteActivity extends Activity implements OnClickListener, GameDelegate, AlertDialogOKDelegate, TuteDelegate, AlertDialogOKCancelDelegate, AlertDialogRoundTuteDelegate, AlertDialogInfoTuteDelegate, AlertDialogSampleOKCancelDelegate, AlertDialogSampleOKDelegate
{
	/**
	 * Drawable names used by selectTurnImages for the two turn lights: the "on" image marks
	 * whoever holds tute.game.turn.
	 */
	public static final String TURN_OFF_IMAGE="turno_off";
	public static final String TURN_ON_IMAGE="turno_on";
	/**
	 * Milliseconds passed to Vibrator.vibrate whenever vibration is enabled in AppData.
	 */
	public static final int VIBRATE_TIME=300;
	
	//GUI
	public RelativeLayout navBar;
	/**
	 * The activity itself, kept in a field so anonymous listeners and Runnables can pass it to
	 * getDrawable and to the dialogs.
	 */
	public Context context=this;
	/**
	 * View ids of the eight opponent slots. setCartasMesa adds them to arrayHisImages in this
	 * order, so array index i is opponent slot i.
	 */
	public final int[] hisImages={R.id.imagenRival1,R.id.imagenRival2,R.id.imagenRival3,R.id.imagenRival4,R.id.imagenRival5,R.id.imagenRival6,R.id.imagenRival7,R.id.imagenRival8};
	/**
	 * View ids of the player's eight slots. Their order makes arrayMyImages index i show
	 * tute.game.myHand.get(i); setRealPositionCards and configImageCards rely on this match.
	 */
	public final int[] myImages={R.id.imagenCarta1,R.id.imagenCarta2,R.id.imagenCarta3,R.id.imagenCarta4,R.id.imagenCarta5,R.id.imagenCarta6,R.id.imagenCarta7,R.id.imagenCarta8};
	/**
	 * Player slot views, filled once by setCartasMesa. Most hand code looks a card up in myHand
	 * and uses that index here.
	 */
	public LinkedList<CardTuteImage> arrayMyImages=new LinkedList<CardTuteImage>();
	/**
	 * Opponent slot views, drawn face down. Many steps compute an index into this list from
	 * opponentHandSize, doubleMovement, haveToStole and sampleCardAction.
	 */
	public LinkedList<CardTuteImage> arrayHisImages=new LinkedList<CardTuteImage>();
	public ImageButton bLeave;
	public Spinner tuteSpinner;
	public TuteSpinnerAdapter tuteAdapter;
	public ImageView deckImage;
	/**
	 * deckCard is the card that flies during deals and draws, and sampleImage shows the sample
	 * card rotated 90 degrees. sampleIChange and sampleHeChange show the card exchanged for the
	 * sample by the player or by the opponent. tableCard1 and tableCard2 hold the first and second
	 * card of the current trick.
	 */
	public CardTuteImage deckCard,sampleImage, sampleIChange,sampleHeChange, tableCard1, tableCard2, tableFantasma;
	public TextView labelHisNick;
	public ImageView imageMyTurn;
	public ImageView imageHisTurn;
	/**
	 * Full-screen overlay shown while a service request is pending; loadingViewHidden toggles it
	 * together with its mDisplayBlocked flag.
	 */
	public LoadingView loadingView;
	/**
	 * Overlay shown while an animation chain runs, toggled by stopViewHidden in the same way as
	 * the loading view.
	 */
	public StopView stopView; 
	ImageButton bChat;
	public boolean activeTouch;
	
	//Main data
	public GameService gs;
	public TuteService ts;
	public long idGame;
	/**
	 * Current game model. resultOK replaces it on a full fetch and merges selected fields into it
	 * after a throw; almost every method reads it, so it must be non-null before any game action
	 * runs.
	 */
	public TuteModel tute;
	/**
	 * True until the first reloadController call. That call leaves isReloading false, and later
	 * calls set it true.
	 */
	public boolean firstTime;
	/**
	 * Hand index of the card the player offered for the sample exchange. The change reply and
	 * returnToInitialPosition use it.
	 */
	public int positionCardToReturn;
	/**
	 * Hand index and card of the last throw. resultError uses them to put the card back into
	 * myHand when the play request fails.
	 */
	public int positionThrowing=0;
	CardModel cardErrorThrowing;
	/**
	 * Busy flag: true while a request or animation chain is in progress. While it is set,
	 * notificationReceived parks game notifications in notification instead of applying them.
	 */
	public boolean isDoing=false;
	/**
	 * Last notification intent that arrived while busy, or before the model was loaded. Chain
	 * endings replay it through notificationReceived, which clears it once applied.
	 */
	public Intent notification=null;
	/**
	 * Set when the player asks for a revenge game. resultOK then treats whatever reply comes back
	 * as that game's creation.
	 */
	public boolean isRevenge=false;
	
	//Booleans
	public boolean throwing, isLeaving, isChangingCard, isReturningCard;
	/**
	 * True when the current fetch came from a later reload rather than the first one; config uses
	 * it to drop an already-shown movement and reset per-trick state.
	 */
	public boolean isReloading;
	/**
	 * Each opponent slot index computed from opponentHandSize is shifted up by one while this is
	 * set. For example, with opponentHandSize 5 the drawn card sits in slot 5 instead of 4.
	 */
	public boolean doubleMovement; // True when the opponent has thrown two cards
	
	//Code to notifications.
	private final BroadcastReceiver mHandleNotificationReceived = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent){ 
	    	notificationReceived(intent);
	    } 
	};
	
	//Alerts
	AlertDialogOK ado;
	AlertDialogOKCancel adoc;
	AlertDialogRoundTute adrt;
	AlertDialogInfoTute adit;
	AlertDialogSampleOKCancel adsoc;
	AlertDialogSampleOK adso;
	
	//FinishGame alert
	LinearLayout alerta;
	TextView tituloAlerta,msgAlerta;

	/**
	 * Countdown label for express games, driven by timer. The timer is recreated on each model
	 * reply and cancelled in onPause.
	 */
	CustomCronometroTextView time;
	CountDownTimer timer;
	ImageButton bAlerta;
	
	/**
	 * Builds the screen, or hands off to the tutorial when it has not been seen yet. In that case
	 * finish() runs inside onCreate, so Android goes straight to onDestroy and skips onResume;
	 * that is why the views are never set up on that path.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        //Load deck name
        AppData.getInstance().loadDeckName(this);
        
        // Must run before setContentView; Android rejects window features requested after content
        // has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //Test if premium to show ads
        if (AppData.getInstance().premium) {
            setContentView(R.layout.tute);        	
        }
        else
        {
            // The non-premium layout is the one with the ad banner that is loaded further down.
            setContentView(R.layout.tute_publi);
        }
        
        // Test if the tutorial has viewed
        if (! AppData.getInstance().tuteTutorial)
        {
        	// Type 3 and fromGame tell the tutorial where it was opened from; idGame is forwarded
        	// so the tutorial can come back to this game. 0 means there is no game to resume.
        	Intent intent = new Intent(this, TutorialActivity.class);
        	intent.putExtra("type",3);
        	intent.putExtra("fromGame", true);
        	
        	// Get the extras
        	Bundle extras = getIntent().getExtras();
    		if(extras !=null) 
    		{
    	    	intent.putExtra("idGame",extras.getLong("idGame",0)); 
    		}
    		else
    		{
    			intent.putExtra("idGame",0); // Not to play game
    		}
    		
    		// Close and open the new activity
        	finish();
			startActivity(intent);        	
        }
        else
        {
	        //Get the extras
	        Bundle extras = getIntent().getExtras();
	        if (extras != null)
	        {
	        	// Test if is from tutorial or profile
	        	boolean isFromTutorial = extras.getBoolean("tutorial_view",false);
	        	boolean isFromProfile = extras.getBoolean("profile_view",false);
	        	// Picks the entry transition from the caller's flags: fade when coming from the
	        	// tutorial or a profile, push-right from chat, and push-left otherwise, including
	        	// when there are no extras.
	        	if (isFromTutorial||isFromProfile)
	        	{
	        		overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);
	        	}
	        	else
	        	{
	        		//Test if is from chat
	        		boolean isFromChat = extras.getBoolean("chat_view",false);
	        		if (isFromChat)
	        		{
	        			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	        		}
	        		else
	        		{
	        			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        		}
	        	}
	        }
	        else
	        {
	        	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        }
	        
	        
	        //Get the extras
	        if (extras != null)
	        {
	        	// A missing idGame extra becomes 0, which is what reloadController will then
	        	// request.
	        	idGame = extras.getLong("idGame",0); 
			}
	        else
			{
				idGame = 0;
			}
	        
	        this.gs = new GameService();
	        this.ts= new TuteService();
	        this.loadingView=(LoadingView)findViewById(R.id.loadingView);
	        this.stopView=(StopView)findViewById(R.id.stopView);
	        this.tuteSpinner=(Spinner) findViewById(R.id.tuteSpinner);
	        
	        this.throwing=false;
	        this.doubleMovement=false;
	        this.isReloading=false;
	        
	        //Deck image
	        this.deckCard=(CardTuteImage) findViewById(R.id.imagenRepartir);
	        // Gives the deck view a reference back to this activity, and marks it unclickable
	        // through both its own flag and the View flag.
	        this.deckCard.controller=this;
	        this.deckCard.isClickable=false;
	        this.deckCard.setClickable(false);
	        
	        this.deckImage=(ImageView) findViewById(R.id.imagenBaraja);
	        this.deckCard.setVisibility(View.INVISIBLE);
	        // The transparent card drawable is used throughout as the image of an empty slot, so
	        // hidden slots never keep a stale card picture.
	        this.deckCard.setImageResource(getDrawable(this.context, "fondo_carta_transparente"));
	        
	        //Leaving
	        this.isLeaving=false;
	        
	        //Throwing card
	        this.throwing=false;
	        
	        //Changing card
	        this.isChangingCard=false;
	        
	        //Returning card
	        this.isReturningCard=false;
	        
	        //Navbar set
	        this.setNavBar();
	        
	        //Ads set
	        if (!AppData.getInstance().premium) 
	        {
	        	// Only reached on the non-premium branch, which inflated the layout holding
	        	// R.id.ads.
	        	AdView adView = (AdView) this.findViewById(R.id.ads);
	            AdRequest adRequest = new AdRequest.Builder().build();
	            adView.loadAd(adRequest);
	        }		
	        
	        //Labels & Images
	        labelHisNick=(TextView) findViewById(R.id.text_opponent);
	        imageMyTurn=(ImageView) findViewById(R.id.imagen_luz_propia);
	        imageHisTurn=(ImageView) findViewById(R.id.imagen_luz_cpu);
	        
	        // Opens the opponent's profile only when the opponent's idUser is not 0; tapping the
	        // nick does nothing otherwise. This screen finishes first, and ProfileActivity
	        // receives idGame and isFromTute.
	        labelHisNick.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					if (tute.game.opponent.idUser!=0)
					{
			    	    Intent intent = new Intent(TuteActivity.this, ProfileActivity.class);
			    	    intent.putExtra("idUserProfile",tute.game.opponent.idUser);
			    	    intent.putExtra("idGame",idGame);
			    	    intent.putExtra("isFromTute", true);
			    		finish();
						startActivity(intent);
					}
				}
			});
	        
	        //Cards
	        tableCard1=(CardTuteImage) findViewById(R.id.imagenCartaTirada1);
	        tableCard2=(CardTuteImage) findViewById(R.id.imagenCartaTirada2);
	        tableFantasma=(CardTuteImage) findViewById(R.id.imagenCartaFantasma);
	        sampleImage=(CardTuteImage) findViewById(R.id.imagenPinte);
	        sampleImage.setClickable(false);
	        sampleImage.isClickable=false;
	        sampleIChange=(CardTuteImage) findViewById(R.id.imagenPicadaPropia);
	        sampleIChange.setClickable(false);
	        sampleIChange.isClickable=false;
	        sampleHeChange=(CardTuteImage) findViewById(R.id.imagenPicadaOpponente);
	        sampleHeChange.setClickable(false);
	        sampleHeChange.isClickable=false;
	        
	        
	        // Return button: acts only when an exchanged card exists and this player owns it. It
	        // asks for confirmation with code -9, which alertOKCancelOK turns into a
	        // returnSampleCardWithIdGame request.
	        Button buttonReturn = (Button) findViewById(R.id.buttonReturn);
	        buttonReturn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (tute.sampleCardChange!=null)
					{
						if (tute.sampleCardOwner==AppData.getInstance().user.idUser)
						{
							adoc.showAlertOKCancel("Aviso", "\u00bfEst\u00e1s seguro de querer recuperar tu carta?", TuteActivity.this, context, -9);
						}
					}
				}
			});
	        // Must come after the table, sample and deck views are found, because it configures
	        // all of them as empty cards.
	        setCartasMesa();
	        
	        //firstTime
	        this.firstTime=true;
	                
	        // The info button shares onClick with the nav bar buttons.
	        ImageButton bInfo = (ImageButton) this.findViewById(R.id.btnInfo);
	        bInfo.setOnClickListener(this);
	        
	        // The dialogs must exist before onResume, which reaches dismiss() through
	        // reloadController.
	        this.ado=new AlertDialogOK();
	        this.adoc=new AlertDialogOKCancel();
	        this.adit=new AlertDialogInfoTute();
	        this.adrt=new AlertDialogRoundTute();
	        this.adsoc=new AlertDialogSampleOKCancel();
	        this.adso=new AlertDialogSampleOK();
	        // The plain finish panel is the default target of alerta until showAlertFinishRevenge
	        // swaps it.
	        this.alerta = (LinearLayout)findViewById(R.id.llAlert);
	        
	        this.tituloAlerta=(TextView)findViewById(R.id.tituloAlertDialogOkCancel);
            this.msgAlerta=(TextView)findViewById(R.id.textoAlertDialogOkCancel);
	        
	        this.time=(CustomCronometroTextView)findViewById(R.id.txt_time);
        }
    }
	
	//Actions to do when on resume. Called every time that activity is loaded
	@Override
	protected void onResume() 
	{
		// Hides the loading overlay left from before, clears every status-bar notification, starts
		// listening for in-app broadcasts, and refetches the whole game.
		super.onResume();
		this.loadingViewHidden(true);
		
		//Close all notifications
		NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        
        //Initialize the broadcast receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
        	// From API 33 a runtime receiver has to declare whether other apps may send to it;
        	// NOT_EXPORTED limits it to broadcasts from this app.
        	this.registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"), Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
        	this.registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"));
        }
        
        //Reload controller
        this.reloadController();
	}
	
	//Set navbar configuration
    public void setNavBar()
	{
		navBar=(RelativeLayout)findViewById(R.id.navbar_games);
        ImageButton bBack;
		bBack=(ImageButton)findViewById(R.id.navbar_btn_back);
		bBack.setVisibility(View.VISIBLE);
		bBack.setOnClickListener(this);
		
		bLeave=(ImageButton)findViewById(R.id.navbar_btn_leave);
		bLeave.setVisibility(View.VISIBLE);
		bLeave.setOnClickListener(this);
		
		this.bChat=(ImageButton)findViewById(R.id.navbar_btn_chat);
		this.bChat.setVisibility(View.VISIBLE);
		this.bChat.setOnClickListener(this);
		this.bChat.setTag("1");
		
	}
    
    //Set spinner
    public void setSpinner()
	{
		this.tuteAdapter=new TuteSpinnerAdapter(this,R.layout.tute_spinner);
	    this.tuteSpinner.setAdapter(tuteAdapter);
	    this.tuteSpinner.setOnItemSelectedListener(new OnItemSelectedListener() 
	    {
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
	        {
	        	if (position!=0)
        		{
	        		tuteSpinner.setSelection(position);
        		}
	        }

	        public void onNothingSelected(AdapterView<?> parentView) 
	        {
	        	Log.i("ERROR","Ning\u00fan Item Seleccionado");
	        }

	    });
	}
	
    //Rotate the sample card image
	public void girarSampleCard(final CardTuteImage card, final int grados)
	{
		final Bitmap bMap = BitmapFactory.decodeResource(getResources(),getDrawable(this,card.name));
		final Matrix mat = new Matrix();
		mat.postRotate(grados);
		
		if (bMap!=null)
		{
			// The filter flag smooths the rotated bitmap; width and height swap for a 90-degree
			// turn.
			Bitmap bMapRotate=Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), mat, true);
	        card.setImageBitmap(bMapRotate);
		}
	}
	
	//Listener
	@Override
	public void onClick(View v) 
	{
		int buttonId = v.getId();
		switch (buttonId) 
		{
			case R.id.navbar_btn_back:
			{
				this.exitGame();
			} break;
			
			case R.id.navbar_btn_leave:
			{
				this.adoc.showAlertOKCancel("Abandono", "\u00bfEst\u00e1s seguro de que deseas abandonar la partida? Se te apuntar\u00e1 como una derrota", this, this.context, 0);
			} break;
			
			case R.id.navbar_btn_chat:
			{
				this.goChat();
			} break;
			
			case R.id.btnInfo:
			{
				// The info dialog is offered only while the game is not ended, aborted or expired,
				// since it shows live scores and the sample suit.
				if (tute.game.status!=GameModel.GAME_ENDED&&tute.game.status!=GameModel.GAME_ABORTED&&tute.game.status!=GameModel.GAME_EXPIRED)
				{
					//Show alert info tute
					this.adit.showAlertDialogInfoTute(tute.game.opponent.nick, tute.myScores, tute.myCantes, tute.opponentScores, tute.opponentCantes, tute.game.pointsForGame, tute.sampleCard.suit, this, this.context, 0);
				}
			} break;
		}
	}
	
	@Override
    public void onBackPressed() 
	{
        this.exitGame();
    }
	
	/**
	 * Goes back to MenuActivity, finishing this screen first. It vibrates only when a notification
	 * is parked and vibration is enabled.
	 */
	public void exitGame()
	{
		if (this.notification!=null)
		{
			//Vibration
		    if (AppData.getInstance().vibration)
	        {
		    	Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		    	v.vibrate(TuteActivity.VIBRATE_TIME);		        	
	        }
		}
		
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("animation", true);
		finish();
		startActivity(intent);
	}
	
	/**
	 * Undoes what onResume set up: it stops both services' tasks, cancels the countdown, clears
	 * the global game id set by config, closes dialogs and unregisters the receiver. Any parked
	 * animation Runnables still fire later.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		this.loadingViewHidden(true);
		this.stopViewHidden(true);
		this.gs.stopTask();
		this.ts.stopTask();
		// onResume's reload starts the countdown again.
		if (this.timer!=null)
		{
			this.timer.cancel();
		}
		
		// config stores the shown game id here; resetting it to 0 marks that no game screen is
		// active.
		AppData.getInstance().idGame=0;

    	ado.dismiss();
    	adoc.dismiss();
    	adrt.dismiss();
    	adit.dismiss();
    	adsoc.dismiss();
    	adso.dismiss();
		
		//Close the broadcast receiver
		this.unregisterReceiver(mHandleNotificationReceived);
	}
	
	//	//
	//Game//
	//  //
	
	//Set the initial position
	public void setCartasMesa()
	{
		//Mis cartas
		for (int i=0;i<myImages.length;i++)
		{
			CardTuteImage card=(CardTuteImage) findViewById(myImages[i]);
			card.configWithEmptyCard(this,this,i);
			arrayMyImages.add(card);
		}
		
		//Cartas rival
		for (int i=0;i<hisImages.length;i++)
		{
			CardTuteImage card=(CardTuteImage) findViewById(hisImages[i]);
			card.configWithEmptyCard(this,this,i);
			arrayHisImages.add(card);
		}
		
		//deckCard
		this.deckCard.configWithEmptySampleCard(context,this);
		
		//sampleImage
		this.sampleImage.configWithEmptySampleCard(context,this);
		
		//sampleIChange
		this.sampleIChange.configWithEmptySampleCard(context,this);
		
		//sampleHeChange
		this.sampleHeChange.configWithEmptySampleCard(context,this);
		
		//tableCard1
		this.tableCard1.configWithEmptySampleCard(context,this);
		
		//tableCard2
		this.tableCard2.configWithEmptySampleCard(context,this);
	}
	
	//Loading view hidden and show
	public void loadingViewHidden(boolean hidden)
	{
		if (hidden)
		{
			loadingView.setVisibility(View.INVISIBLE);
			loadingView.mDisplayBlocked=false;
		}
		else
		{
			loadingView.bringToFront();
			loadingView.setVisibility(View.VISIBLE);
			loadingView.mDisplayBlocked=true;
		}
	}
	
	//Stop view hidden and show
	public void stopViewHidden(boolean hidden)
	{
		if (hidden)
		{
			stopView.setVisibility(View.INVISIBLE);
			stopView.mDisplayBlocked=false;
		}
		else
		{
			stopView.bringToFront();
			stopView.setVisibility(View.VISIBLE);
			stopView.mDisplayBlocked=true;
		}
	}
	
	/**
	 * Replies from both services take the same path, because resultOK tells requests apart by
	 * reply type and by the request flags.
	 */
	@Override
	public void gamesResult(Object object) 
	{
		this.resultOK(object);
	}
	
	@Override
	public void gamesFault(int code, String message) 
	{
		this.resultError(code, message);		
	}
	
	@Override
	public void tutesResult(Object object) 
	{
		this.resultOK(object);
	}
	
	@Override
	public void tutesFault(int code, String message) 
	{
		this.resultError(code, message);		
	}
	
	/**
	 * Handles every successful reply. The checks come in order: revenge creation; then String
	 * replies for leave, sample change, sample return, or round confirmation; then a throw reply,
	 * which is merged into the current model; and otherwise a full TuteModel, which replaces it
	 * and goes through config.
	 */
	public void resultOK(Object object) 
	{
		this.loadingViewHidden(true);
		this.stopViewHidden(true);
		
		//Express
		if (tute!=null)
		{
			if (tute.game!=null)
			{
				if (tute.game.express)
				{
					// An express game whose seconds value has gone negative loses its countdown
					// label.
					if (tute.game.seconds<0)
					{
						if (this.time.getVisibility()==View.VISIBLE)
						{
							this.time.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
		
		// Marks the screen busy for the whole handling; the branches below clear it at the end of
		// their own chains.
		this.isDoing=true;
		
		// Any reply while isRevenge is set counts as the new game's creation; the OK dialog's code
		// -1 then exits to the menu.
		if (this.isRevenge)
		{
			this.ado.showAlertOK("Aviso", "Partida creada con \u00e9xito", this, context, -1);
		}
		else if (object.getClass()==String.class)
		{
			//////////
			//Leaving
			//////////
			if (this.isLeaving)
			{
				// The cached hand for this game is dropped before leaving, since the game is over
				// for this player.
				TuteModel.removeMyHandFromPreferences(this.context,this.idGame);
				this.exitGame();
			}
		
			///////////////////
	        // Changing card //
	        ///////////////////
			if (this.isChangingCard)
			{
				// Moves the chosen hand card into the player's exchange view. That card is removed
				// from myHand and the cache is saved. Example: hand of 8, exchange of slot 3 → the
				// list shrinks to 7, so slots 0–6 are rebound and slot 7 is hidden.
				this.isChangingCard=false;
				int position=positionCardToReturn;
				CardModel card=tute.game.myHand.get(position);
				sampleIChange.setImageResource(TuteActivity.getDrawable(this.context, card.nameImage()));
				sampleIChange.setVisibility(View.VISIBLE);
				CardTuteImage imageCard=arrayMyImages.get(position);
				imageCard.setVisibility(View.INVISIBLE);
				imageCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
				imageCard.returnToInitialPositionWithoutAnimation();
				// A copy is stored so later changes to the hand entry do not touch the exchange
				// card.
				tute.sampleCardChange=new CardModel(card);
				tute.sampleCardOwner=AppData.getInstance().user.idUser;
				
				tute.game.myHand.remove(position);
				tute.saveMyHandToPreferences(context);
				
				// Both Runnables use a 300 ms delay and are posted in this order, so the slots are
				// rebound to the shortened hand before finishedSetCardChange shows slot position
				// and hides slot size.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() 
				  {
				      @Override
				      public void run() 
				      {
				    	 setRealPositionCards();
				      }
				  }, 300);
				
				Handler handler2 = new Handler();
				handler2.postDelayed(new Runnable() 
				  {
				      @Override
				      public void run() 
				      {
				    	  finishedSetCardChange(position);
				      }
				  }, 300);
			}
			////////////////////
			//Returning a card//
			////////////////////
			else if (this.isReturningCard)
			{
				// The returned card goes to the end of the hand and is saved. returnSample then
				// animates the exchange view into that slot, and finishedReturnSample clears
				// isReturningCard.
				tute.game.myHand.add(tute.sampleCardChange);
				tute.saveMyHandToPreferences(context);
				this.returnSample();
			}
			else
			{
				// "YES" triggers a full refetch. "NO" either shows the final result (ended game),
				// a wait message (non-express), or reloads at once (express game).
				if (object.equals("YES"))
				{
					//Reload the game
					this.loadingViewHidden(false);
					this.gs.getOne(this.idGame, AppData.getInstance().user.idUser, this);
				}
				else if (object.equals("NO"))
				{
					if (tute.game.status==GameModel.GAME_ENDED)
					{
						String title, msg;
						// Outcome by points: for example 58 to 42 congratulates, 42 to 58
						// commiserates, and 50 to 50 is a draw.
						if (tute.myScores.points>tute.opponentScores.points)
						{
							title="\u00a1Enhorabuena!";
							msg="Has ganado la partida a "+tute.game.opponent.nick+" por "+tute.myScores.points+" a "+tute.opponentScores.points+" puntos. \u00a1Gran victoria!";
						}
						else if (tute.myScores.points<tute.opponentScores.points)
						{
							title="\u00a1Oooooh...!";
							msg="Has perdido la partida con "+tute.game.opponent.nick+" por "+tute.myScores.points+" a "+tute.opponentScores.points+" puntos. \u00a1Lo sentimos!";
						}
						else
						{
							title="\u00a1Empate!";
							msg="Has empatado la partida con "+tute.game.opponent.nick+" a "+tute.opponentScores.points+" puntos. Dej\u00e9moslo en que sois igual de buenos... o malos";
						}
						
						// Revenge is offered only against an opponent with a non-zero idUser.
						if (tute.game.opponent.idUser!=0)
						{
							// Show alert revenge
					        this.showAlertFinishRevenge(title, msg);
						}
						else
						{
							//Show finished alert dialog
					        this.showAlertFinish(title, msg);
						}
						
						this.bLeave.setVisibility(View.INVISIBLE);
						this.deckImage.setVisibility(View.INVISIBLE);
						this.deckImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
						this.deckCard.setVisibility(View.INVISIBLE);
						this.deckCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
						this.tuteSpinner.setVisibility(View.INVISIBLE);
						
						//Remove all file suppports
						TuteModel.removeMyHandFromPreferences(this.context, this.idGame);
					}
					else if (!tute.game.express)
					{
						this.showAlertFinish("Aviso", "Esperando que el rival acepte continuar la partida...");
					}
					else
					{
						// The reload's own chain clears isDoing and replays a parked notification.
						this.reloadController();
						return;
					}
					// Ends the busy period and replays a notification that arrived meanwhile.
					this.isDoing=false;
					if (this.notification!=null)
					{
						this.notificationReceived(this.notification);
					}
				}
			}
		}
		///////////////////
        // Throwing card //
        ///////////////////
		else if (this.throwing)
        {
			TuteModel aux=(TuteModel) object;
        	this.tute.game.deckSize=aux.game.deckSize;
        	this.tute.game.turn=aux.game.turn;
        	this.tute.game.opponentHandSize=aux.game.opponentHandSize;
        	this.tute.game.confirmation1=aux.game.confirmation1; 	
        	this.tute.game.confirmation2=aux.game.confirmation2;
        	this.tute.game.status=aux.game.status; 	
        	this.tute.game.countRound=aux.game.countRound;
        	
        	this.tute.stolenCard=aux.stolenCard;
        	this.tute.sampleCardAction=aux.sampleCardAction;
        	this.tute.sampleCardOwner=aux.sampleCardOwner;
        	this.tute.sampleCard=aux.sampleCard;
        	this.tute.sampleCardChange=aux.sampleCardChange;
        	this.tute.lastTurn=aux.lastTurn;
        	this.tute.lastWinner=aux.lastWinner;
        	this.tute.canteDoneThisTurn=aux.canteDoneThisTurn;
        	this.tute.myScores=aux.myScores;
        	this.tute.opponentScores=aux.opponentScores;
        	this.tute.myCantes=aux.myCantes;
        	this.tute.opponentCantes=aux.opponentCantes;
        	this.tute.haveToStole=aux.haveToStole;
        	this.tute.game.seconds=aux.game.seconds;
        	
        	//Remove all images from sampleIChange and sampleHeChange
        	this.sampleIChange.setVisibility(View.INVISIBLE);
        	// Both exchange views are cleared first so the redraw below reflects only the server's
        	// sampleCardOwner.
        	this.sampleIChange.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
        	this.sampleHeChange.setVisibility(View.INVISIBLE);
        	this.sampleHeChange.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
        	
        	this.setSpinner();
        	
        	// Set the sample card
        	if (tute.sampleCardOwner==AppData.getInstance().user.idUser)
        	{
        		sampleIChange.setImageResource(getDrawable(context, tute.sampleCardChange.nameImage()));
        		sampleIChange.setVisibility(View.VISIBLE);
        	}
        	else if (tute.sampleCardOwner!=0)
        	{
        		sampleHeChange.setImageResource(getDrawable(context, tute.sampleCardChange.nameImage()));
        		sampleHeChange.setVisibility(View.VISIBLE);
        	}
        	
        	this.deckCard.setVisibility(View.INVISIBLE);
        	this.deckCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
        	
        	// Baraja
        	this.deckImage.setImageResource(getDrawable(this.context, CardModel.getReverso()));
            this.deckImage.setVisibility(View.VISIBLE);
            
            // While cards remain, the pile image is chosen by nameDeck from the remaining count
            // out of 40 at full opacity. With an empty deck the sample views are cleared and the
            // pile shows either a two-card image (a draw is still due) or the sample suit icon at
            // alpha 100.
            if (this.tute.game.deckSize!=0)
            {
            	this.deckImage.setImageResource(getDrawable(this, CardModel.nameDeck(this.tute.game.deckSize, 40)));
            	this.deckImage.setAlpha(255);
            	
            	// Spinner
        		this.tuteSpinner.setVisibility(View.VISIBLE);
            }
            else
            {
            	this.deckCard.setVisibility(View.INVISIBLE);
            	this.deckCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
            	this.sampleImage.setVisibility(View.INVISIBLE);
            	this.sampleImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
            	this.sampleIChange.setVisibility(View.INVISIBLE);
            	this.sampleIChange.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
            	this.sampleHeChange.setVisibility(View.INVISIBLE);
            	this.sampleHeChange.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
            	
            	//Spinner
        		this.tuteSpinner.setVisibility(View.INVISIBLE);
            	
            	if (this.tute.haveToStole)
				{
					deckImage.setAlpha(255);
					deckImage.setImageResource(getDrawable(this,CardModel.nameDeck(2, 40)));
				}
				else
				{
					deckImage.setAlpha(100);
					// The palos
					switch (this.tute.sampleCard.suit) 
					{
						// Oros
						case CardModel.GOLDS:
						    deckImage.setImageResource(getDrawable(this,"icon_oros"));
							break;
							
						// Copas
						case CardModel.CUPS:
							deckImage.setImageResource(getDrawable(this,"icon_copas"));
							break;
							
						// Espadas
						case CardModel.SWORDS:
							deckImage.setImageResource(getDrawable(this,"icon_espadas"));
							break;
							
						// Bastos
						case CardModel.CLUBS:
						    deckImage.setImageResource(getDrawable(this,"icon_bastos"));
							break;
	
						default:
							break;
					}	
				}
            }
            //The own cards
			List<CardModel> cards=tute.loadMyHandFromPreferences(this.context);
            if (cards!=null)
            {
            	//Verify if exist the stolen card
				if (this.tute.sampleCardAction==2&&this.tute.sampleCardOwner==AppData.getInstance().user.idUser)
				{
					if (!tute.existCard(this.tute.sampleCardChange, cards))
					{
						cards.add(this.tute.sampleCardChange);
					}
				}
				
				if (tute.haveToStole)
				{
					if (!tute.existCard(tute.stolenCard, cards))
					{
						cards.add(tute.stolenCard);
					}
				}
				
            	tute.game.myHand=cards;
            	tute.saveMyHandToPreferences(this.context);
            }
            
            //For the animation of stealing
            if (this.tute.haveToStole)
            {
            	int position=0;
            	CardModel card;
				for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
				{
					card=it.next();
					if (card.suit==tute.stolenCard.suit && card.number==tute.stolenCard.number)
					{
						break;
					}
					position++;
				}
            	//Identify the position of the stolen card
            	CardTuteImage cardImage=arrayMyImages.get(position);
            	card=this.tute.game.myHand.get(position);
            	cardImage.configWithCard(this.context, card, this, position, false);
            	cardImage.setVisibility(View.INVISIBLE);
            	cardImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
            }
			
			// Cleared before the stop overlay is raised for animateWinning, so a following full
			// fetch goes through the else branch.
			this.throwing=false;
			
			this.stopViewHidden(false);
        	this.sampleImage.setImageWithCard(this.tute.sampleCard, this.context,false);
        	this.girarSampleCard(this.sampleImage, 90);
        		
        	// Express countdown: any running timer is cancelled, then the label is written as
        	// "00:" plus the seconds, zero-padded below 10. For example 7 shows "00:07" and 25
        	// shows "00:25". A new CountDownTimer ticks every 1000 ms for seconds × 1000 ms; a
        	// value of -1 hides the label instead.
        	if (this.tute.game.express)
    		{
    			if (this.timer!=null)
    			{
    				this.timer.cancel();
    			}
    			
    			if (this.tute.game.seconds!=-1)
    			{
    				if (this.tute.game.seconds>9)
    				{
    					this.time.setText("00:"+this.tute.game.seconds);
    				}
    				else
    				{
    					this.time.setText("00:0"+this.tute.game.seconds);
    				}
    				
    				if (this.time.getVisibility()!=View.VISIBLE)
    				{
    					this.time.setVisibility(View.VISIBLE);
    				}
    				
    				//Initialize timer
    				this.timer=new CountDownTimer(tute.game.seconds*1000, 1000) 
    				{
    				     public void onTick(long millisUntilFinished) 
    				     {
    				     	if ((millisUntilFinished/1000)>9)
    				     	{
    				     		time.setText("00:"+(millisUntilFinished/1000));
    				     	}		
    				     	else
    				     	{
    				     		time.setText("00:0"+(millisUntilFinished/1000));
    				     	}		
    				     }

    				     public void onFinish() 
    				     {
    				    	 time.setText("00:00");
    				     }
    				}.start();
    			}
    			else
    			{
    				if (this.time.getVisibility()==View.VISIBLE)
					{
    					this.time.setVisibility(View.INVISIBLE);
					}
				}
    		}
			
			// Sweeps the two table cards away if the trick is complete; otherwise ends the busy
			// period.
			this.animateWinning();
        }
        else
        {
        	// Full model reply. If it shows a finished round (deck 0, both hands and the table
        	// empty), the previous table is kept, so the last-play animation still has the final
        	// trick's cards.
        	TuteModel aux=(TuteModel) object;
        	if (tute!=null&&aux.game.deckSize==0&&aux.game.myHand!=null&&aux.game.myHand.size()==0&&aux.game.opponentHandSize==0&&aux.table.size()==0)
        	{
        		aux.table=tute.table;
        		tute=aux;
        	}
        	else
        	{
        		tute=aux;
        	}
        	
        	// Test if has pending messages
        	if (this.tute.game.pendingMessages)
        	{
        		Resources r = context.getResources();
        		int picId = r.getIdentifier("iconochatrojo", "drawable", "com.gallevel.games.cartados");
        		this.bChat.setBackgroundResource(picId);
        		this.bChat.setTag("2");
        	}
    		
    		
        	// The countdown handling below is the same as in the throw branch: cancel, print
        	// zero-padded seconds, restart or hide.
        	this.setSpinner();
        	
        	if (this.tute.game.express)
    		{
    			if (this.timer!=null)
    			{
    				this.timer.cancel();
    			}
    			
    			if (this.tute.game.seconds!=-1)
    			{
    				if (this.tute.game.seconds>9)
    				{
    					this.time.setText("00:"+this.tute.game.seconds);
    				}
    				else
    				{
    					this.time.setText("00:0"+this.tute.game.seconds);
    				}
    				
    				if (this.time.getVisibility()!=View.VISIBLE)
					{
    					this.time.setVisibility(View.VISIBLE);
					}
    				
    				//Initialize timer
    				this.timer=new CountDownTimer(tute.game.seconds*1000, 1000) 
    				{
    				     public void onTick(long millisUntilFinished) 
    				     {
    				     	if ((millisUntilFinished/1000)>9)
    				     	{
    				     		time.setText("00:"+(millisUntilFinished/1000));
    				     	}		
    				     	else
    				     	{
    				     		time.setText("00:0"+(millisUntilFinished/1000));
    				     	}		
    				     }

    				     public void onFinish() 
    				     {
    				    	 time.setText("00:00");
    				     }
    				}.start();
    			}
    			else
    			{
    				if (this.time.getVisibility()==View.VISIBLE)
					{
    					this.time.setVisibility(View.INVISIBLE);
					}
				}
    		}
        	
        	// config decides between the end states, the opponent-move replay and config2.
        	this.config();
        }
	}
	
	/**
	 * Failure path of every request. After a failed throw (any code except 8) the card goes back
	 * into myHand at its old index and is saved. The error dialog uses code -2, whose OK leaves to
	 * the menu.
	 */
	public void resultError(int code, String message) 
	{
		this.loadingViewHidden(true);
		
		if (this.throwing&&code!=8)
		{
			tute.game.myHand.add(this.positionThrowing, this.cardErrorThrowing);
			tute.saveMyHandToPreferences(this.context);
		}
		
		this.ado.showAlertOK("Error", message, this, context,-2);
	}
	
	//Config the controller
	public void config()
	{
		//Set opponents nick
		labelHisNick.setText(tute.game.opponent.nick);
		
		//Set idGame to Global
		AppData.getInstance().idGame=tute.game.idGame;
		
		//Test if any user has give up
		if (tute.game.status==GameModel.GAME_ABORTED)
    	{
    		String msg;
    		if (tute.game.idAbortedBy==AppData.getInstance().user.idUser)
    		{
    			msg="Abandonaste la partida, as\u00ed que has perdido...";
    		}
    		else
    		{
    			msg=tute.game.opponent.nick+" abandon\u00f3 la partida, as\u00ed que... \u00a1has ganado!";
    		}
    		
    		if (tute.game.opponent.idUser!=0)
			{
				showAlertFinishRevenge("Partida abandonada", msg);
			}
			else
			{
				showAlertFinish("Partida abandonada", msg);
			}
    		
    		this.bLeave.setVisibility(View.INVISIBLE);
    		this.deckImage.setVisibility(View.INVISIBLE);
    		this.deckImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
    		this.deckCard.setVisibility(View.INVISIBLE);
    		this.deckCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
    		this.tuteSpinner.setVisibility(View.INVISIBLE);
    		this.deckImage.setVisibility(View.INVISIBLE);
    		this.deckImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			
    		//Remove all file suppports
    		TuteModel.removeMyHandFromPreferences(this.context, this.idGame);
    		
    		this.isDoing=false;
    		if (this.notification!=null)
			{
				this.notificationReceived(this.notification);
			}
    	}
		else if (tute.game.status==GameModel.GAME_EXPIRED)
    	{
    		String msg;
    		if (tute.game.turn==-1)
    		{
    			msg="La partida expir\u00f3 porque nadie confirm\u00f3 la ronda, as\u00ed que has empatado";
    		}
    		else if (tute.game.turn==AppData.getInstance().user.idUser)
    		{
    			msg="La partida expir\u00f3 porque no jugaste tu turno, as\u00ed que has perdido...";
    		}
    		else
    		{
    			msg="La partida expir\u00f3 porque "+tute.game.opponent.nick+" no jug\u00f3 su turno, as\u00ed que... \u00a1has ganado!";
    		}
    		
    		if (tute.game.opponent.idUser!=0)
			{
				showAlertFinishRevenge("Partida expirada", msg);
			}
			else
			{
				showAlertFinish("Partida expirada", msg);
			}
    		
    		this.bLeave.setVisibility(View.INVISIBLE);
    		this.deckImage.setVisibility(View.INVISIBLE);
    		this.deckImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
    		this.deckCard.setVisibility(View.INVISIBLE);
    		this.deckCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
    		this.tuteSpinner.setVisibility(View.INVISIBLE);
    		this.deckImage.setVisibility(View.INVISIBLE);
    		this.deckImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			
    		//Remove all file suppports
    		TuteModel.removeMyHandFromPreferences(this.context, this.idGame);
    		
    		this.isDoing=false;
    		if (this.notification!=null)
			{
				this.notificationReceived(this.notification);
			}
    	}
		///////////////////////////////
		//The opponent has a movement//
		///////////////////////////////
		else if ((tute.lastTurn!=AppData.getInstance().user.idUser&&tute.game.lastMovement.size()!=0&&((tute.game.confirmation1==0&&tute.game.confirmation2==0)||(tute.game.confirmation1==AppData.getInstance().user.idUser&&tute.game.confirmation2!=0)||(tute.game.confirmation2==AppData.getInstance().user.idUser&&tute.game.confirmation1!=0)))
				||(tute.lastTurn!=AppData.getInstance().user.idUser&&tute.game.lastMovement.size()!=0&&(tute.game.status==GameModel.GAME_ENDED||(tute.game.myHand.size()==0&&tute.game.opponentHandSize==0))&&tute.game.confirmation1!=AppData.getInstance().user.idUser&&tute.game.confirmation2!=AppData.getInstance().user.idUser))
		{
			// Round or game is over and this user has already confirmed, so nothing is replayed
			// and config2 shows the waiting or final state.
			if (tute.lastTurn!=AppData.getInstance().user.idUser&&tute.game.lastMovement.size()!=0&&(tute.game.status==GameModel.GAME_ENDED||(tute.game.myHand.size()==0&&tute.game.opponentHandSize==0))&&(tute.game.confirmation1==AppData.getInstance().user.idUser||tute.game.confirmation2==AppData.getInstance().user.idUser))
			{
				config2();
			}
			else
			{
				if (this.tute.game.status==GameModel.GAME_ENDED)
				{
					this.bLeave.setVisibility(View.INVISIBLE);
				}
				
				///////////////////////////
				// Refresh from phone //
				///////////////////////////
				List<CardModel> cards=tute.loadMyHandFromPreferences(this.context);
				if (cards!=null)
	            {
	            	//Verify if exist the stolen card
					if (this.tute.sampleCardAction==2&&this.tute.sampleCardOwner==AppData.getInstance().user.idUser)
					{
						if (!tute.existCard(this.tute.sampleCardChange, cards))
						{
							cards.add(this.tute.sampleCardChange);
						}
					}
					
					if (tute.haveToStole)
					{
						if (!tute.existCard(tute.stolenCard, cards))
						{
							cards.add(tute.stolenCard);
						}
					}
	            	
	            	tute.game.myHand=cards;
	            	tute.saveMyHandToPreferences(this.context);
	            }
				
				///////////////////////
				// Start partida nueva //
				///////////////////////
				if ((this.isReloading&&tute.game.lastMovement.size()==2)||(this.tute.sampleCardAction==1&&this.tute.sampleCardOwner==AppData.getInstance().user.idUser))
				{
					if (this.tute.game.lastMovement.size()==2)
					{
						this.tute.game.lastMovement.remove(0);
					}
					this.tute.sampleCardAction=0;
					this.tute.canteDoneThisTurn=0;
					this.tute.haveToStole=false;
					this.tute.table.removeAll(tute.table);
					this.isReloading=false;	
				}
				
				//Repartir
		        this.deckCard.setVisibility(View.INVISIBLE);
		        this.deckCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
	            this.deckImage.setImageResource(getDrawable(this.context, CardModel.getReverso()));
	            this.deckImage.setVisibility(View.VISIBLE);
	            
	            // Two pending movements shift the opponent slot indices by one until
	            // finishedThrowingOpponent clears the flag.
	            if (tute.game.lastMovement.size()==2)
				{
	            	this.doubleMovement=true;
				}
	            
	            if (this.tute.game.deckSize!=0)
				{
	            	// Spinner
	            	this.tuteSpinner.setVisibility(View.VISIBLE);
	            	
	            	// Deck
	            	this.deckImage.setImageResource(getDrawable(this, CardModel.nameDeck(this.tute.game.deckSize, 40)));
	            	this.deckImage.setAlpha(255);
				}
				else
				{
					this.tuteSpinner.setVisibility(View.INVISIBLE);
					
					this.deckCard.setVisibility(View.INVISIBLE);
					this.deckCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			    	this.sampleImage.setVisibility(View.INVISIBLE);
			    	this.sampleImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			    	this.sampleIChange.setVisibility(View.INVISIBLE);
			    	this.sampleIChange.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			    	this.sampleHeChange.setVisibility(View.INVISIBLE);
			    	this.sampleHeChange.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			    	
			    	if (this.tute.haveToStole)
					{
						deckImage.setAlpha(255);
						deckImage.setImageResource(getDrawable(this,CardModel.nameDeck(2, 40)));
					}
					else
					{
						// The palos
						switch (this.tute.sampleCard.suit) 
						{
							// Oros
							case CardModel.GOLDS:
							    deckImage.setImageResource(getDrawable(this,"icon_oros"));
								break;
								
							// Copas
							case CardModel.CUPS:
								deckImage.setImageResource(getDrawable(this,"icon_copas"));
								break;
								
							// Espadas
							case CardModel.SWORDS:
								deckImage.setImageResource(getDrawable(this,"icon_espadas"));
								break;
								
							// Bastos
							case CardModel.CLUBS:
							    deckImage.setImageResource(getDrawable(this,"icon_bastos"));
								break;
		
							default:
								break;
						}
						deckImage.setAlpha(100);
						
					}
				}
							
		    	// Slots, table and sample are drawn from the model first; the steps below then
		    	// hide the cards that are about to be animated.
		    	this.configImageCards();
		    	this.selectTurnImages();
		        
		    	// Empty deck, two movements and no draw due: two face-down cards are shown at
		    	// slots opponentHandSize and opponentHandSize+1 (for example 3 and 4), and
		    	// turnOpponent plays the first movement.
		    	if (this.tute.game.deckSize==0&&tute.game.lastMovement.size()==2&&!tute.haveToStole)
				{
					int opponentHandSize=this.tute.game.opponentHandSize+1;
					CardTuteImage cardThrow=this.arrayHisImages.get(opponentHandSize);
					cardThrow.setImageResource(getDrawable(this.context,CardModel.getReverso()));
	    			cardThrow.setVisibility(View.VISIBLE);
					
					CardTuteImage cardThrow1=this.arrayHisImages.get(this.tute.game.opponentHandSize);
					cardThrow1.setImageResource(getDrawable(this.context,CardModel.getReverso()));
	    			cardThrow1.setVisibility(View.VISIBLE);
	    			
	    			// Stop view
	    			this.stopViewHidden(false);
	    			
	    			Handler handler = new Handler();
					handler.postDelayed(new Runnable() 
					  {
					      @Override
					      public void run() 
					      {
					    	  turnOpponent();
					      }
					  }, 300);	
				}
		    	else
		    	{
		    		// Remove the card
			    	if (this.tute.sampleCardAction==2)
			    	{
			    		if (this.tute.sampleCardOwner==AppData.getInstance().user.idUser)
			    		{
			    			int position=0;
			            	CardModel card;
							for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
							{
								card=it.next();
								if (card.suit==this.tute.sampleCardChange.suit && card.number==this.tute.sampleCardChange.number)
								{
									break;
								}
								position++;
							}
			    			CardTuteImage lastCard=this.arrayMyImages.get(position);
			    			lastCard.setVisibility(View.INVISIBLE);
			    			lastCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			    			
			    			this.sampleIChange.setImageResource(getDrawable(this.context, this.tute.sampleCardChange.nameImage()));
							this.sampleIChange.setVisibility(View.VISIBLE);
			    		}
			    		else
			    		{
			    			// For the opponent, the exchanged card was the second-to-last slot.
			    			// Example: opponentHandSize 8 hides slot 6, or slot 7 when
			    			// doubleMovement is set.
			    			int opponentHandSize=this.tute.game.opponentHandSize-2;
			    			if (doubleMovement)
	    					{
	    						opponentHandSize++;
	    					}
			    			CardTuteImage lastCard=this.arrayHisImages.get(opponentHandSize);
			    			lastCard.setVisibility(View.INVISIBLE);
			    			lastCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			    			
			    			this.sampleHeChange.setImageResource(getDrawable(this.context, this.tute.sampleCardChange.nameImage()));
	        				this.sampleHeChange.setVisibility(View.VISIBLE);
			    		}
			    		
			    		int opponentHandSize=this.tute.game.opponentHandSize-1;
			    		if (doubleMovement)
						{
							opponentHandSize++;
						}
						CardTuteImage lastCard=this.arrayHisImages.get(opponentHandSize);
						lastCard.setVisibility(View.INVISIBLE);
						lastCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
						
						int position=0;
		            	CardModel card;
						for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
						{
							card=it.next();
							if (card.suit==this.tute.stolenCard.suit && card.number==this.tute.stolenCard.number)
							{
								break;
							}
							position++;
						}
		        		CardTuteImage lastCard1=this.arrayMyImages.get(position);
		        		lastCard1.setVisibility(View.INVISIBLE);
		        		lastCard1.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			    	}
			    	else if (this.tute.haveToStole)
	            	{
			    		int opponentHandSize=this.tute.game.opponentHandSize-1;
	            		if (doubleMovement)
	        			{
	            			opponentHandSize++;
	        			}
	            		CardTuteImage lastCard=this.arrayHisImages.get(opponentHandSize);
	            		lastCard.setVisibility(View.INVISIBLE);
	            		lastCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
	            		
		            	int position=0;
		            	CardModel card;
						for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
						{
							card=it.next();
							if (card.suit==this.tute.stolenCard.suit && card.number==this.tute.stolenCard.number)
							{
								break;
							}
							position++;
						}
		        		CardTuteImage lastCard1=this.arrayMyImages.get(position);
		        		lastCard1.setVisibility(View.INVISIBLE);
		        		lastCard1.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));	
	            	}
			    	
			    	//Set the last image tile
			    	int opponentHandSize=this.tute.game.opponentHandSize-1;
			    	if ((doubleMovement||!this.tute.haveToStole)&&this.tute.sampleCardAction!=1)
			    	{
			        	opponentHandSize=opponentHandSize+1;
			    	}
			    	
			    	if (this.tute.sampleCardAction==2&&this.tute.sampleCardOwner!=AppData.getInstance().user.idUser)
			    	{
			    		opponentHandSize=opponentHandSize-1;
			    	}
			    	
			    	CardTuteImage cardThrow=this.arrayHisImages.get(opponentHandSize);
	    			cardThrow.setImageResource(getDrawable(this.context,CardModel.getReverso()));
	    			cardThrow.setVisibility(View.VISIBLE);
	    			
	    			// Stop view
	    			this.stopView.setVisibility(View.VISIBLE);
			        	
	    			Handler handler = new Handler();
					handler.postDelayed(new Runnable() 
					  {
					      @Override
					      public void run() 
					      {
					    	  turnOpponent();
					      }
					  }, 300);			        	
		    	}
			}
		}
		else
		{
			config2();
		}
	}
	
	//Method config 2
	public void config2()
	{
		//Final game. User laid all his cards
    	if (this.tute.game.myHand.size()==0&&this.tute.game.opponentHandSize==0)
    	{
    		//Importante quitarlo
    		this.deckImage.setVisibility(View.INVISIBLE);
			this.deckImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			
    		// The last-trick animation plays only while cards are still on the table and this user
    		// has not confirmed; otherwise the confirm or end dialog is shown directly.
    		if (this.tute.game.status==GameModel.GAME_STARTED)
        	{
        		//Hay que hacer la animacion con las dos ultimas cartas
        		if (this.tute.table.size()!=0&&(this.tute.game.confirmation1!=AppData.getInstance().user.idUser&&this.tute.game.confirmation2!=AppData.getInstance().user.idUser))
        		{
        			animateLastPlay();
        		}
        		else
        		{
        			confirmRound();
        		}
        	}
        	else if (this.tute.game.status==GameModel.GAME_ENDED)
        	{
        		if (this.tute.table.size()!=0&&(this.tute.game.confirmation1!=AppData.getInstance().user.idUser&&this.tute.game.confirmation2!=AppData.getInstance().user.idUser))
        		{
        			animateLastPlay();
        		}
        		else
        		{
        			this.endGame();
        		}
        	}
    	}
    	else
    	{
    		this.deckCard.setVisibility(View.INVISIBLE);
            this.deckCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
            this.deckImage.setImageResource(getDrawable(this.context, CardModel.getReverso()));
            this.deckImage.setVisibility(View.VISIBLE);
            
            if (this.tute.game.deckSize!=0)
			{
            	this.deckImage.setAlpha(255);
            	this.deckImage.setImageResource(getDrawable(this,CardModel.nameDeck(this.tute.game.deckSize, 40)));
			}
			else
			{
				this.deckCard.setVisibility(View.INVISIBLE);
				this.deckCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		    	this.sampleImage.setVisibility(View.INVISIBLE);
		    	this.sampleImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		    	this.sampleIChange.setVisibility(View.INVISIBLE);
		    	this.sampleIChange.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		    	this.sampleHeChange.setVisibility(View.INVISIBLE);
		    	this.sampleHeChange.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		    	
		    	if (this.tute.haveToStole)
				{
					deckImage.setAlpha(255);
					deckImage.setImageResource(getDrawable(this,CardModel.nameDeck(2, 40)));
				}
				else
				{
					// The palos
					switch (this.tute.sampleCard.suit) 
					{
						// Oros
						case CardModel.GOLDS:
						    deckImage.setImageResource(getDrawable(this,"icon_oros"));
							break;
							
						// Copas
						case CardModel.CUPS:
							deckImage.setImageResource(getDrawable(this,"icon_copas"));
							break;
							
						// Espadas
						case CardModel.SWORDS:
							deckImage.setImageResource(getDrawable(this,"icon_espadas"));
							break;
							
						// Bastos
						case CardModel.CLUBS:
						    deckImage.setImageResource(getDrawable(this,"icon_bastos"));
							break;
	
						default:
							break;
					}
					deckImage.setAlpha(100);
				}
			}
            
            
            //////////////////////////////////////
			// Force animation to params
			/////////////////////////////////////
			
            //Force first animation
            List<CardModel> cards=tute.loadMyHandFromPreferences(this.context);
            // 8 + 8 + 24 = 40 cards, the whole deck just dealt; with no cached hand on this device
            // the deal animation has not been seen yet.
            if (this.tute.game.myHand.size()==8&&this.tute.game.opponentHandSize==8&&this.tute.game.deckSize==24&&cards==null)
            {
            	this.selectTurnImages();
            	this.firstAnimation(0);
            }
            else
            {
            	/////////////////////////////////////////////////////
            	// Verify if exist card stolen or chosen by sample //
            	/////////////////////////////////////////////////////
    			if (cards!=null)
            	{
            		
	            	//Verify if exist the stolen card
					if (this.tute.sampleCardAction==2&&this.tute.sampleCardOwner==AppData.getInstance().user.idUser)
					{
						if (!tute.existCard(this.tute.sampleCardChange, cards))
						{
							cards.add(this.tute.sampleCardChange);
						}
					}
					
					if (tute.haveToStole)
					{
						if (!tute.existCard(tute.stolenCard, cards))
						{
							cards.add(tute.stolenCard);
						}
					}
	            	
	            	tute.game.myHand=cards;
	            	tute.saveMyHandToPreferences(this.context);
	            }
            	// After reconciliation the slots are redrawn and verifyActions replays any cante,
            	// exchange or draw still pending.
            	this.configImageCards();
            	this.selectTurnImages();
            	
            	this.verifyActions();
            }
    	}	
	}
	
	//Config the images of the hands, the table and the sample
	public void configImageCards()
	{
		if (this.tute.game.deckSize==0)
		{
			this.tuteSpinner.setVisibility(View.INVISIBLE);
		}
		else
		{
			this.tuteSpinner.setVisibility(View.VISIBLE);
		}
		
		int myCount=this.tute.game.myHand.size();
		int hisCount=this.tute.game.opponentHandSize;
		
		//My cards
		for (int i=0;i<8;i++)
		{
			CardTuteImage card=arrayMyImages.get(i);
			if (i<myCount)
			{
				card.configWithCard(this.context, this.tute.game.myHand.get(i), this, i, false);
				card.setVisibility(View.VISIBLE);
			}
			else
			{
				card.setVisibility(View.INVISIBLE);
				card.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			}
		}
		
		//Opponent cards
		for (int i=0;i<8;i++)
		{
			CardTuteImage card=arrayHisImages.get(i);
			card.setImageResource(getDrawable(this.context,CardModel.getReverso()));
			if (i<hisCount)
			{
				card.setVisibility(View.VISIBLE);
			}
			else
			{
				card.setVisibility(View.INVISIBLE);
				card.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			}
		}
		
		//Table cards
		if (this.tute.table.size()==1)
		{
			// Negative positions mark the view as a table card rather than a hand slot.
			CardModel realCard=this.tute.table.get(0);
			int position=-1;
			tableCard1.configWithCard(this.context, realCard, this, position, true);
			tableCard1.setVisibility(View.VISIBLE);
		}
		else if (this.tute.table.size()==2)
		{
			tableCard1.configWithCard(this.context, this.tute.table.get(0), this, -1, true);
			CardModel realCard=this.tute.table.get(1);
			int position=-2;
			tableCard2.configWithCard(this.context, realCard, this, position, true);
			tableCard2.setVisibility(View.VISIBLE);
		}
		
		//Sample card
		if (this.tute.game.deckSize!=0)
		{
			this.sampleImage.setImageWithCard(this.tute.sampleCard, this.context, false);
			this.girarSampleCard(this.sampleImage, 90);
			this.sampleImage.setVisibility(View.VISIBLE);
			
			// An exchange card is shown only when it is a 2, or a 7 while the sample is not a 2;
			// its owner decides which side shows it.
			if (this.tute.sampleCardChange!=null&&((this.tute.sampleCardChange.number==7&&this.tute.sampleCard.number!=2)||this.tute.sampleCardChange.number==2))
			{
				if (this.tute.sampleCardOwner==AppData.getInstance().user.idUser)
				{
					this.sampleIChange.setImageResource(getDrawable(this.context, this.tute.sampleCardChange.nameImage()));
					this.sampleIChange.setVisibility(View.VISIBLE);
				}
				else
				{
					this.sampleHeChange.setImageResource(getDrawable(this.context, this.tute.sampleCardChange.nameImage()));
					this.sampleHeChange.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	//Set the turn lights
	public void selectTurnImages()
	{
		if (this.tute.game.turn==AppData.getInstance().user.idUser)
		{
			this.imageMyTurn.setImageResource(getDrawable(this.context, TuteActivity.TURN_ON_IMAGE));
			this.imageHisTurn.setImageResource(getDrawable(this.context, TuteActivity.TURN_OFF_IMAGE));
		}
		else
		{
			this.imageMyTurn.setImageResource(getDrawable(this.context, TuteActivity.TURN_OFF_IMAGE));
			this.imageHisTurn.setImageResource(getDrawable(this.context, TuteActivity.TURN_ON_IMAGE));
		}
	}
	
	//Show the round result or wait for the opponent
	public void confirmRound()
	{
		this.deckImage.setVisibility(View.INVISIBLE);
		this.deckImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		this.deckCard.setVisibility(View.INVISIBLE);
		this.deckCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		this.tuteSpinner.setVisibility(View.INVISIBLE);
		
		if (this.tute.game.confirmation1!=AppData.getInstance().user.idUser&&this.tute.game.confirmation2!=AppData.getInstance().user.idUser)
		{
			this.adrt.showAlertDialogRoundTute(tute.game.opponent.nick, tute.myScores, tute.myCantes, tute.opponentScores, tute.opponentCantes, tute.game.pointsForGame, tute.sampleCard.suit, tute.lastWinner, this, this.context, 0);
		}
		else
		{
			this.showAlertFinish("Aviso", "Esperando que el rival acepte continuar la partida...");
		}
		
		this.isDoing=false;
		if (this.notification!=null)
		{
			this.notificationReceived(this.notification);
		}
	}
	
	//Show the end of the game
	public void endGame()
	{
		if (this.tute.game.confirmation1!=AppData.getInstance().user.idUser&&this.tute.game.confirmation2!=AppData.getInstance().user.idUser)
		{
			this.adrt.showFinalAlertDialogRoundTute(tute.game.opponent.nick, tute.myScores, tute.myCantes, tute.opponentScores, tute.opponentCantes, tute.game.pointsForGame, tute.sampleCard.suit, tute.lastWinner, this, this.context, 0);
			
			this.bLeave.setVisibility(View.INVISIBLE);
			this.deckImage.setVisibility(View.INVISIBLE);
			this.deckImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			this.deckCard.setVisibility(View.INVISIBLE);
			this.deckCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		}
		else
		{
			String title, msg;
			if (tute.myScores.points>tute.opponentScores.points)
			{
				title="\u00a1Enhorabuena!";
				msg="Has ganado la partida a "+tute.game.opponent.nick+" por "+tute.myScores.points+" a "+tute.opponentScores.points+" puntos. \u00a1Gran victoria!";
			}
			else if (tute.myScores.points<tute.opponentScores.points)
			{
				title="\u00a1Oooooh...!";
				msg="Has perdido la partida con "+tute.game.opponent.nick+" por "+tute.myScores.points+" a "+tute.opponentScores.points+" puntos. \u00a1Lo sentimos!";
			}
			else
			{
				title="\u00a1Empate!";
				msg="Has empatado la partida con "+tute.game.opponent.nick+" a "+tute.myScores.points+" puntos. Dej\u00e9moslo en que sois igual de buenos... o malos";
			}
			
			if (tute.game.opponent.idUser!=0)
			{
				// Show alert revenge
				this.showAlertFinishRevenge(title, msg);
			}
			else
			{
				//Show finished alert dialog
				this.showAlertFinish(title, msg);
			}
			
			this.bLeave.setVisibility(View.INVISIBLE);
			this.deckImage.setVisibility(View.INVISIBLE);
			this.deckImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			this.deckCard.setVisibility(View.INVISIBLE);
			this.deckCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			this.tuteSpinner.setVisibility(View.INVISIBLE);
			
			//Remove all file suppports
			TuteModel.removeMyHandFromPreferences(this.context, this.idGame);
		}
		
		this.isDoing=false;
		if (this.notification!=null)
		{
			this.notificationReceived(this.notification);
		}
	}
	
	//Verify actions and animate it
	public void verifyActions()
	{
		if (this.tute.canteDoneThisTurn!=0&&this.tute.haveToStole)
		{
			this.cante();
		}
		else if (this.tute.sampleCardAction==2&&this.tute.haveToStole)
	    {
			int position;
			
			// Verify if is his turn to steal
			if (this.tute.sampleCardOwner==AppData.getInstance().user.idUser)
			{
				// Remove the card
            	position=0;
            	CardModel card;
				for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
				{
					card=it.next();
					if (card.suit==this.tute.sampleCardChange.suit && card.number==this.tute.sampleCardChange.number)
					{
						break;
					}
					position++;
				}
                CardTuteImage lastCard=this.arrayMyImages.get(position);
                lastCard.setVisibility(View.INVISIBLE);
                lastCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
                
                this.sampleIChange.setImageResource(getDrawable(this.context, this.tute.sampleCardChange.nameImage()));
				this.sampleIChange.setVisibility(View.VISIBLE);
			}
			else
			{
				// The opponent's exchanged card sits two below the hand size (for example slot 6
				// of 8), one higher with doubleMovement.
				int opponentHandSize=this.tute.game.opponentHandSize-2;
				if (doubleMovement)
				{
					opponentHandSize++;
				}
				CardTuteImage lastCard=this.arrayHisImages.get(opponentHandSize);
				lastCard.setVisibility(View.INVISIBLE);
				lastCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
				
				this.sampleHeChange.setImageResource(getDrawable(this.context, this.tute.sampleCardChange.nameImage()));
				this.sampleHeChange.setVisibility(View.VISIBLE);
			}
			
            //Set the last card to change
            int opponentHandSize=this.tute.game.opponentHandSize-1;
            if (doubleMovement)
			{
				opponentHandSize++;
			}
            CardTuteImage lastCard=this.arrayHisImages.get(opponentHandSize);
            lastCard.setVisibility(View.INVISIBLE);
            lastCard.setImageResource(getDrawable(this.context,"fondo_carta_trasparente"));
            
            // Remove the card
        	position=0;
        	CardModel card;
			for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
			{
				card=it.next();
				if (card.suit==this.tute.stolenCard.suit && card.number==this.tute.stolenCard.number)
				{
					break;
				}
				position++;
			}
            CardTuteImage lastCard1=this.arrayMyImages.get(position);
            lastCard1.setVisibility(View.INVISIBLE);
            lastCard1.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
            
            // Stop view
			this.stopViewHidden(false);
			
            // returnSample animates the exchanged card home and then starts the draw.
            Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			  {
			      @Override
			      public void run() 
			      {
			    	  returnSample();
			      }
			  }, 300);
	    }
	    else if (this.tute.haveToStole)
	    {
	    	//Only remove the last card
	    	int opponentHandSize=this.tute.game.opponentHandSize-1;
    		if (doubleMovement)
			{
    			opponentHandSize++;
			}
    		CardTuteImage lastCard=this.arrayHisImages.get(opponentHandSize);
    		lastCard.setVisibility(View.INVISIBLE);
    		lastCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
    		
    		// Remove the card
        	int position=0;
        	CardModel card;
			for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
			{
				card=it.next();
				if (card.suit==this.tute.stolenCard.suit && card.number==this.tute.stolenCard.number)
				{
					break;
				}
				position++;
			}
            CardTuteImage lastCard1=this.arrayMyImages.get(position);
            lastCard1.setVisibility(View.INVISIBLE);
            lastCard1.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		    
            // Stop view
			this.stopViewHidden(false);
			
            Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			  {
			      @Override
			      public void run() 
			      {
			    	  animateSteal();
			      }
			  }, 300);
	    }
		else
		{
			this.isDoing=false;
    		if (this.notification!=null)
			{
				this.notificationReceived(this.notification);
			}
		}
	}
	
	/********************************/
	//Animate first movement at game//
	/********************************/
	public void firstAnimation(final int number)
	{
		this.stopViewHidden(false);
		
		this.deckCard.setImageResource(getDrawable(this.context,CardModel.getReverso()));
		this.deckCard.setVisibility(View.VISIBLE);
		if (number==8)
		{
			this.stopViewHidden(true);
			this.deckCard.setVisibility(View.INVISIBLE);
			this.deckCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			this.tuteSpinner.setVisibility(View.VISIBLE);
			this.configImageCards();
			this.isDoing=false;
    		if (this.notification!=null)
			{
				this.notificationReceived(this.notification);
			}
		}
		else
		{
			int turn;
			if (AppData.getInstance().user.idUser==this.tute.game.turn)
			{
				turn=0;
			}
			else
			{
				turn=1;
			}
			int repeat=0;
			final int position=turn;
			// The list carries round number, current side counter and step (0 to 2) to
			// secondAnimation.
			final List<Integer> array=new ArrayList<Integer>();
			array.add(number);
			array.add(position);
			array.add(repeat);
			
			this.secondAnimation(array);
		}
	}
	
	/************************************/
    //Second animation of first movement//
    /***********************************/
    public void secondAnimation(List<Integer> array)
    {
    	this.deckCard.returnToInitialPositionWithoutAnimation();
    	this.deckCard.setImageResource(getDrawable(this.context,CardModel.getReverso()));
    	
    	int number=array.get(0);
		int position=array.get(1);
		int repeat=array.get(2);
		
		// Show the card dealt in the previous step
		if (repeat!=0)
		{
			// (position-1)%2 is the side dealt to in the previous step, since position grew by one
			// since then.
			switch ((position-1)%2) 
			{
				case 0:
				{
					CardTuteImage card=arrayMyImages.get(number);
					card.configWithCard(this.context, this.tute.game.myHand.get(number), this,number,false);
					card.setVisibility(View.VISIBLE);
				} break;
				
				case 1:
				{
					CardTuteImage card=arrayHisImages.get(number);
					card.setImageResource(getDrawable(this.context,CardModel.getReverso()));
					card.setVisibility(View.VISIBLE);
				} break;
			}
		}
    	
		if (repeat==2)
		{
			this.firstAnimation(number+1);
		}
		else
		{
	    	repeat+=1;
    		final List<Integer> array1=new ArrayList<Integer>();
    		array1.add(number);
    		array1.add(position+1);
    		array1.add(repeat);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			  {
			      @Override
			      public void run() 
			      {
			    	  secondAnimation(array1);
			      }
			  }, 300);

			CardTuteImage card;
	    	int[] posCard=new int[2];
	    	int cardTableX;
	    	int cardTableY;
	    	
	    	int[] posDeckCard= new int[2];
	    	int deckCardTableX;
	    	int deckCardTableY;
	    	TranslateAnimation moverFigura;
			switch (position%2) 
			{
				case 0:
				{
					card=arrayMyImages.get(number);
			    	card.getLocationOnScreen(posCard);
			    	cardTableX=posCard[0];
			    	cardTableY=posCard[1];
		    	
			    	deckCard.getLocationOnScreen(posDeckCard);
			    	deckCardTableX=posDeckCard[0];
			    	deckCardTableY=posDeckCard[1];
		    	
			    	// Offsets are the on-screen distance from the deck card to the target slot.
			    	// With fill-after off, the deck card snaps back once the 300 ms move ends.
			    	moverFigura = new TranslateAnimation(0,cardTableX-deckCardTableX, 
		            0,cardTableY-deckCardTableY);
		            moverFigura.setDuration(300);
		            moverFigura.setFillEnabled(true);
		            moverFigura.setFillAfter(false);
		            deckCard.bringToFront();
		            deckCard.startAnimation(moverFigura);
				} break;
				
				case 1:
				{
					card=arrayHisImages.get(number);
			    	card.getLocationOnScreen(posCard);
			    	cardTableX=posCard[0];
			    	cardTableY=posCard[1];
		    	
			    	deckCard.getLocationOnScreen(posDeckCard);
			    	deckCardTableX=posDeckCard[0];
			    	deckCardTableY=posDeckCard[1];
		    	
			    	moverFigura = new TranslateAnimation(0,cardTableX-deckCardTableX, 
		            0,cardTableY-deckCardTableY);
		            moverFigura.setDuration(300);
		            moverFigura.setFillEnabled(true);
		            moverFigura.setFillAfter(false);
		            deckCard.bringToFront();
		            deckCard.startAnimation(moverFigura);
				} break;
			}
			
			
		}
    }
		
	/*******************************************************/
	//Animate the winning of a turn. Put for everyone or me//
	/******************************************************/
	public void animateWinning()
	{
		if (this.tute.table.size()==2)
		{
			// The spinner goes back to its first entry after every trick.
			this.tuteSpinner.setSelection(0);
			//Remove the real cards
			this.tute.table.removeAll(tute.table);
			
			RelativeLayout hijo=(RelativeLayout) findViewById(R.id.window);
			int x=hijo.getWidth()+50;
			int y;
			if (this.tute.game.turn==AppData.getInstance().user.idUser&&!doubleMovement)
			{
				y=hijo.getHeight()+50;
			}
			else
			{
				y=50;
			}
			
			int[] posTableCard1=new int[2];
			tableCard1.getLocationOnScreen(posTableCard1);
			int tableCard1X=posTableCard1[0];
			int tableCard1Y=posTableCard1[1];
			
			int[] posTableCard2=new int[2];
			tableCard2.getLocationOnScreen(posTableCard2);
			int tableCard2X=posTableCard2[0];
			int tableCard2Y=posTableCard2[1];
			
			TranslateAnimation moverFigura = new TranslateAnimation(0,x-tableCard1X, 
		            0,y-tableCard1Y);
		            moverFigura.setDuration(600);
		            moverFigura.setFillEnabled(true);
		            moverFigura.setFillAfter(false);
		    TranslateAnimation moverFigura1 = new TranslateAnimation(0,x-tableCard2X, 
		            0,y-tableCard2Y);
		            moverFigura1.setDuration(600);
		            moverFigura1.setFillEnabled(true);
		            moverFigura1.setFillAfter(false);
		            
	        tableCard1.bringToFront(); 
			tableCard2.bringToFront();
			
			
	        tableCard1.startAnimation(moverFigura);
	        tableCard2.startAnimation(moverFigura1);
	        
	        Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			  {
			      @Override
			      public void run() 
			      {
			          finishedWinning();
			      }
			   }, 600);
	        
		}
		else
		{
			this.stopViewHidden(true);
			this.selectTurnImages();
			this.isDoing=false;
    		if (this.notification!=null)
			{
				this.notificationReceived(this.notification);
			}
		}
	}
	
	/*****************************/
	//Winning has finished action//
    /***************************/
    public void finishedWinning()
    {
    	// After the sweep, the table views are hidden and put back in place. Then either the
    	// second queued opponent movement is played, the round or game ends, or verifyActions
    	// replays the cante, exchange and draw.
    	this.selectTurnImages();
    	
    	this.tableCard1.setVisibility(View.INVISIBLE);
    	this.tableCard1.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
    	this.tableCard2.setVisibility(View.INVISIBLE);
    	this.tableCard2.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
    	
    	this.stopViewHidden(true);
    	this.tableCard1.returnToInitialPositionWithoutAnimation();
		this.tableCard2.returnToInitialPositionWithoutAnimation();
		
    	// Empty deck with two movements and no draw: the first movement is dropped from the list
    	// and turnOpponent animates the second one.
    	if (this.tute.game.deckSize==0&&!this.tute.haveToStole&&this.doubleMovement)
		{
			this.tute.game.lastMovement.remove(0);
			this.tute.table.removeAll(tute.table);
			
			// Stop view
			this.stopViewHidden(false);
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			  {
			      @Override
			      public void run() 
			      {
			    	  turnOpponent();
			      }
			  }, 300);			
		}
		else if (this.tute.game.myHand.size()==0&&this.tute.game.opponentHandSize==0)
		{
			if (this.tute.game.status==GameModel.GAME_STARTED)
        	{
        		if (this.tute.game.confirmation1!=AppData.getInstance().user.idUser&&this.tute.game.confirmation2!=AppData.getInstance().user.idUser)
        		{
        			//Hay que hacer la animacion con las dos ultimas cartas
        			animateLastPlay();
        		}
        		else
        		{
        			confirmRound();
        		}
        	}
        	else if (this.tute.game.status==GameModel.GAME_ENDED)
        	{
        		if (this.tute.table.size()==0)
        		{
        			this.endGame();
        		}
        		else
        		{
        			//The lastPlay
        			animateLastPlay();
        		}
        	}
		}
		else
		{
			this.verifyActions();
		}
    }
    
    /***************************************/
 	//Animate last play with score more then10//
 	/***************************************/
    public void animateLastPlay()
    {
    	ImageView imagenMasDiez=(ImageView) findViewById(R.id.imagenMasDiez);
    	RelativeLayout hijo=(RelativeLayout) findViewById(R.id.window);
	    if (this.tute.game.turn!=AppData.getInstance().user.idUser)
	    {
	    	finishedLastPlay();
	    }
	    else
	    {
	    	// Center of the window minus half the badge, so the badge ends up centered.
	    	final int posX=hijo.getWidth()/2-imagenMasDiez.getWidth()/2;
	    	final int posY=hijo.getHeight()/2-imagenMasDiez.getHeight()/2;
	    	
	    	int[] posImagen=new int[2];
	    	imagenMasDiez.getLocationOnScreen(posImagen);
			final int posImagenX=posImagen[0];
			final int posImagenY=posImagen[1];
			
	    	TranslateAnimation moverFigura = new TranslateAnimation(0,posX-posImagenX, 
		            0,posY-posImagenY);
		            moverFigura.setDuration(1000);
		            moverFigura.setFillEnabled(true);
		            moverFigura.setFillAfter(true);
		    imagenMasDiez.startAnimation(moverFigura);
	        
		    Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			  {
			      @Override
			      public void run() 
			      {
			    	  TranslateAnimation moverFigura = new TranslateAnimation(posX-posImagenX,(posImagenX-hijo.getWidth())*-1,posY-posImagenY,0);
				      moverFigura.setDuration(1000);
				      moverFigura.setFillEnabled(true);
				      moverFigura.setFillAfter(true);
				      imagenMasDiez.startAnimation(moverFigura);
			      }
			   }, 1050);
	        
			Handler handler1 = new Handler();
			handler1.postDelayed(new Runnable() 
			  {
			      @Override
			      public void run() 
			      {
			    	  finishedLastPlay();
			      }
			   }, 2000);
	    }
    }
    
    /***********************************/
 	//Win the match with score more then 10//
 	/***********************************/
     public void finishedLastPlay()
     {
    	this.stopViewHidden(true);
    	//Remove the real cards
		this.tute.table.removeAll(tute.table);
     	
	    if (this.tute.game.status==GameModel.GAME_ENDED)
    	{
    		endGame();
    	}
    	else
    	{
    		confirmRound();
    	}
     }
    
    /*******************************/
	//Animate turno rival
	/******************************/
    public void turnOpponent()
	{
    	int opponentHandSize=this.tute.game.opponentHandSize-1;
		if ((doubleMovement||!this.tute.haveToStole)&&this.tute.sampleCardAction!=1)
		{
			opponentHandSize+=1;
		}
		if (this.tute.sampleCardAction==2&&this.tute.sampleCardOwner!=AppData.getInstance().user.idUser)
    	{
    		opponentHandSize=opponentHandSize-1;
    	}
		if (this.tute.game.deckSize==0&&!this.tute.haveToStole&&tute.game.lastMovement.size()==2)
		{
			opponentHandSize+=1;
		}
		CardTuteImage cardThrow=this.arrayHisImages.get(opponentHandSize);
		CardModel card=tute.game.lastMovement.get(0);
		// The slot is bound face up to the oldest queued movement; fill-after keeps it drawn at
		// the table spot until finishedThrowingOpponent resets it.
		cardThrow.configWithCard(this.context, card, this,tute.game.lastMovement.size(),true);
		
		int[] posCardTable=new int[2];
		if (tute.table.size()==0)
		{
			tableCard1.getLocationOnScreen(posCardTable);
		}
		else
		{
			tableCard2.getLocationOnScreen(posCardTable);
		}
		int cardTableX=posCardTable[0];
		int cardTableY=posCardTable[1];
		
		int[] posCardThrow=new int[2];
		cardThrow.getLocationOnScreen(posCardThrow);
		int cardThrowX=posCardThrow[0];
		int cardThrowY=posCardThrow[1];
		
		TranslateAnimation moverFigura = new TranslateAnimation(0,cardTableX-cardThrowX,0,cardTableY-cardThrowY);
		moverFigura.setDuration(300);
		moverFigura.setFillEnabled(true);
		moverFigura.setFillAfter(true);
    			
    	// The 500 ms wait is longer than the 300 ms flight, so the card has landed before the
    	// table view takes over.
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() 
		  {
		      @Override
		      public void run() 
		      {
		    	  finishedThrowingOpponent();
		      }
		  }, 500);
		cardThrow.bringToFront();
    	cardThrow.startAnimation(moverFigura);		
	}
	
    /******************************************/
  	//Throwing of the opponent has finished action//
     /*****************************************/
    public void finishedThrowingOpponent()
    {
    	this.stopViewHidden(true);
    	
    	int opponentHandSize=this.tute.game.opponentHandSize-1;
		if ((doubleMovement||!this.tute.haveToStole)&&this.tute.sampleCardAction!=1)
		{
			opponentHandSize+=1;
		}
		if (this.tute.sampleCardAction==2&&this.tute.sampleCardOwner!=AppData.getInstance().user.idUser)
    	{
    		opponentHandSize=opponentHandSize-1;
    	}
		if (this.tute.game.deckSize==0&&!this.tute.haveToStole&&tute.game.lastMovement.size()==2)
		{
			opponentHandSize+=1;
		}
		CardTuteImage lastCard=this.arrayHisImages.get(opponentHandSize);
		lastCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
    	lastCard.returnToInitialPositionWithoutAnimation();
    	
    	CardTuteImage tableCard;
    	if (this.tute.table.size()==0)
		{
			tableCard=tableCard1;
		}
		else
		{
			tableCard=tableCard2;
		}
    	// lastCard.name still names the card bound in turnOpponent, so the table view shows the
    	// same card.
    	tableCard.setImageResource(getDrawable(this.context,lastCard.name));
		tableCard.setVisibility(View.VISIBLE);
		CardModel card=this.tute.game.lastMovement.get(0);
    	this.tute.table.add(card);
		
    	if (this.tute.table.size()==2)
    	{
    		//Stop view
    		this.stopViewHidden(false);
    		
    		Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			  {
			      @Override
			      public void run() 
			      {
			    	  animateWinning();
			      }
			   }, 300);
    	}
    	else
    	{
    		this.doubleMovement=false;
    		this.isDoing=false;
    		if (this.notification!=null)
			{
				this.notificationReceived(this.notification);
			}
    	}
    }
    
    /**********************************/
  	//Animate the cante
  	/*********************************/
    public void cante()
    {
    	if (this.tute.sampleCardAction==2)
    	{
    		int position;
    		
    		// Verify if is his turn to steal
			if (this.tute.sampleCardOwner==AppData.getInstance().user.idUser)
			{
				// Remove the card
            	position=0;
            	CardModel card;
				for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
				{
					card=it.next();
					if (card.suit==this.tute.sampleCardChange.suit && card.number==this.tute.sampleCardChange.number)
					{
						break;
					}
					position++;
				}
    			CardTuteImage lastCard=this.arrayMyImages.get(position);
    			lastCard.setVisibility(View.INVISIBLE);
    			lastCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
    			
    			this.sampleIChange.setImageResource(getDrawable(this.context, this.tute.sampleCardChange.nameImage()));
				this.sampleIChange.setVisibility(View.VISIBLE);
			}
			else
			{
				int opponentHandSize=this.tute.game.opponentHandSize-2;
        		if (doubleMovement)
				{
					opponentHandSize++;
				}
				CardTuteImage lastCard=this.arrayHisImages.get(opponentHandSize);
				lastCard.setVisibility(View.INVISIBLE);
				lastCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
				
				this.sampleHeChange.setImageResource(getDrawable(this.context, this.tute.sampleCardChange.nameImage()));
				this.sampleHeChange.setVisibility(View.VISIBLE);
			}
			
            //Set the last card to change
            int opponentHandSize=this.tute.game.opponentHandSize-1;
            if (doubleMovement)
			{
				opponentHandSize++;
			}
            CardTuteImage lastCard=this.arrayHisImages.get(opponentHandSize);
            lastCard.setVisibility(View.INVISIBLE);
            lastCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
            
            // Remove the card
        	position=0;
        	CardModel card;
			for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
			{
				card=it.next();
				if (card.suit==this.tute.stolenCard.suit && card.number==this.tute.stolenCard.number)
				{
					break;
				}
				position++;
			}
            CardTuteImage lastCard1=this.arrayMyImages.get(position);
            lastCard1.setVisibility(View.INVISIBLE);
            lastCard1.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		}
    	else
    	{
    		// Hide the last card image
			int opponentHandSize=this.tute.game.opponentHandSize-1;
			if (doubleMovement)
			{
				opponentHandSize++;
			}
			CardTuteImage lastCard=this.arrayHisImages.get(opponentHandSize);
			lastCard.setVisibility(View.INVISIBLE);
			lastCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			
			// Hide my last card image
        	int position=0;
        	CardModel card;
			for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
			{
				card=it.next();
				if (card.suit==this.tute.stolenCard.suit && card.number==this.tute.stolenCard.number)
				{
					break;
				}
				position++;
			}
			CardTuteImage lastCard1=this.arrayMyImages.get(position);
			lastCard1.setVisibility(View.INVISIBLE);
			lastCard1.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
    	}
    	
    	// Stop view
		this.stopViewHidden(false);
    	
		// Check if I have the cards
    	if (this.tute.lastWinner==AppData.getInstance().user.idUser)
    	{
    		// Finds the hand indices of the knight and king of the cante suit; both must be found
    		// for the animation to start.
    		int position=-1;
    		int positionKing=-1;
    		int currentPosition=0;
    		for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
			{
				CardModel card1=it.next();
				if (card1.suit==this.tute.canteDoneThisTurn && card1.number==11)
				{
					position=currentPosition;
				}
				
				if (card1.suit==this.tute.canteDoneThisTurn && card1.number==12)
				{
					positionKing=currentPosition;
				}
				currentPosition++;
			}
			
			if (position!=-1&&positionKing!=-1)
			{
				CardTuteImage cardKnight=this.arrayMyImages.get(position);
		    	CardTuteImage cardKing=this.arrayMyImages.get(positionKing);
		    	
		    	RelativeLayout hijo=(RelativeLayout) findViewById(R.id.window);
		    	// Knight target x is half a window plus half a card, and king x is half a window
		    	// minus half a card, so they sit side by side at the center. Example: window 1080,
		    	// card 120 puts the knight at 600 and the king at 480. Both use the knight's
		    	// height for y.
		    	int caballoX=cardKnight.getWidth()/2+hijo.getWidth()/2;
		    	int caballoY=-cardKnight.getHeight()/2+hijo.getHeight()/2;
		    	int reyX=hijo.getWidth()/2-cardKing.getWidth()/2;
		    	int reyY=-cardKnight.getHeight()/2+hijo.getHeight()/2;
		    	
		    	int[] posCardKnight=new int[2];
		    	cardKnight.getLocationOnScreen(posCardKnight);
		    	int cardKnightX=posCardKnight[0];
		    	int cardKnightY=posCardKnight[1];
		    	
		    	int[] posCardKing=new int[2];
		    	cardKing.getLocationOnScreen(posCardKing);
		    	int cardKingX=posCardKing[0];
		    	int cardKingY=posCardKing[1];
		    	
		    	TranslateAnimation moverFigura = new TranslateAnimation(0,caballoX-cardKnightX, 
			            0,caballoY-cardKnightY);
			            moverFigura.setDuration(500);
			            moverFigura.setFillEnabled(true);
			            moverFigura.setFillAfter(true);
				TranslateAnimation moverFigura1 = new TranslateAnimation(0,reyX-cardKingX, 
			            0,reyY-cardKingY);
			            moverFigura1.setDuration(500);
			            moverFigura1.setFillEnabled(true);
			            moverFigura1.setFillAfter(true);
				
			    Handler handler = new Handler();
				handler.postDelayed(new Runnable() 
				  {
				      @Override
				      public void run() 
				      {
				    	  canteReturn(cardKnight,cardKing);
				      }
				   }, 1000);
		        cardKnight.startAnimation(moverFigura);
		        cardKing.startAnimation(moverFigura1);	
			}
    	}
    	else
    	{
    		CardTuteImage cardKnight=this.arrayHisImages.get(1);
    		CardTuteImage cardKing=this.arrayHisImages.get(4);
    		
    		// The opponent's cante cards are not in the model, so they are built from the suit
    		// with numbers 11 and 12 only to get their image names.
    		CardModel realCardKnight=new CardModel();
    		realCardKnight.number=11;
    		realCardKnight.suit=this.tute.canteDoneThisTurn;
    		CardModel realCardKing=new CardModel();
    		realCardKing.number=12;
    		realCardKing.suit=this.tute.canteDoneThisTurn;
    		
    		cardKnight.setImageResource(getDrawable(this.context, realCardKnight.nameImage()));
    		cardKing.setImageResource(getDrawable(this.context, realCardKing.nameImage()));
    		
    		RelativeLayout hijo=(RelativeLayout) findViewById(R.id.window);
	    	int caballoX=cardKnight.getWidth()/2+hijo.getWidth()/2;
	    	int caballoY=-cardKnight.getHeight()/2+hijo.getHeight()/2;
	    	int reyX=hijo.getWidth()/2-cardKing.getWidth()/2;
	    	int reyY=-cardKnight.getHeight()/2+hijo.getHeight()/2;
	    	
	    	int[] posCardKnight=new int[2];
	    	cardKnight.getLocationOnScreen(posCardKnight);
	    	int cardKnightX=posCardKnight[0];
	    	int cardKnightY=posCardKnight[1];
	    	
	    	int[] posCardKing=new int[2];
	    	cardKing.getLocationOnScreen(posCardKing);
	    	int cardKingX=posCardKing[0];
	    	int cardKingY=posCardKing[1];
	    	
	    	TranslateAnimation moverFigura = new TranslateAnimation(0,caballoX-cardKnightX, 
		            0,caballoY-cardKnightY);
		            moverFigura.setDuration(500);
		            moverFigura.setFillEnabled(true);
		            moverFigura.setFillAfter(true);
			TranslateAnimation moverFigura1 = new TranslateAnimation(0,reyX-cardKingX, 
		            0,reyY-cardKingY);
		            moverFigura1.setDuration(500);
		            moverFigura1.setFillEnabled(true);
		            moverFigura1.setFillAfter(true);
			
		    Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			  {
			      @Override
			      public void run() 
			      {
			    	  canteReturn(cardKnight,cardKing);
			      }
			   }, 1000);
	        cardKnight.startAnimation(moverFigura);
	        cardKing.startAnimation(moverFigura1);
    	}
    }
    
    /*****************************/
	//Animate canteReturn
    /****************************/
    public void canteReturn(CardTuteImage cardKnight, CardTuteImage cardKing)
    {
    	RelativeLayout hijo=(RelativeLayout) findViewById(R.id.window);
    	int caballoX=cardKnight.getWidth()/2+hijo.getWidth()/2;
    	int caballoY=-cardKnight.getHeight()/2+hijo.getHeight()/2;
    	int reyX=hijo.getWidth()/2-cardKing.getWidth()/2;
    	int reyY=-cardKnight.getHeight()/2+hijo.getHeight()/2;
    	
    	int[] posCardKnight=new int[2];
    	cardKnight.getLocationOnScreen(posCardKnight);
    	int cardKnightX=posCardKnight[0];
    	int cardKnightY=posCardKnight[1];
    	
    	int[] posCardKing=new int[2];
    	cardKing.getLocationOnScreen(posCardKing);
    	int cardKingX=posCardKing[0];
    	int cardKingY=posCardKing[1];
    	
    	TranslateAnimation moverFigura = new TranslateAnimation(caballoX-cardKnightX,0, 
	            caballoY-cardKnightY,0);
	            moverFigura.setDuration(500);
	            moverFigura.setFillEnabled(true);
	            moverFigura.setFillAfter(true);
		TranslateAnimation moverFigura1 = new TranslateAnimation(reyX-cardKingX,0, 
	            reyY-cardKingY,0);
	            moverFigura1.setDuration(500);
	            moverFigura1.setFillEnabled(true);
	            moverFigura1.setFillAfter(true);
	    
	    Handler handler = new Handler();
		handler.postDelayed(new Runnable() 
		  {
		      @Override
		      public void run() 
		      {
		    	  finishedCante();
		      }
		   }, 500);
        cardKnight.startAnimation(moverFigura);
        cardKing.startAnimation(moverFigura1);	
    }
    
    /*****************************/
  	//The cante has finished
    /****************************/
    public void finishedCante()
    {
    	this.stopViewHidden(true);
    	if (this.tute.lastWinner!=AppData.getInstance().user.idUser)
    	{
    		CardTuteImage cardKnight=this.arrayHisImages.get(1);
    		cardKnight.setImageResource(getDrawable(this.context, CardModel.getReverso()));
    		cardKnight.returnToInitialPosition();
    		CardTuteImage cardKing=this.arrayHisImages.get(4);
    		cardKing.setImageResource(getDrawable(this.context, CardModel.getReverso()));
    		cardKing.returnToInitialPosition();
    		// Bringing each opponent slot forward in list order restores the overlap of the
    		// opponent's hand after the cante cards were raised.
    		for (CardTuteImage card:arrayHisImages)
    		{
    			card.bringToFront();
    		}
    	}
    	
    	if (this.tute.lastWinner!=AppData.getInstance().user.idUser)
    	{
    		for (CardTuteImage card:arrayHisImages)
    		{
    			card.bringToFront();
    		}
    	}
		
		if (this.tute.sampleCardAction==2)
		{
			//Remove the real cards and show and remove card
			this.stopViewHidden(false);
	        Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			  {
			      @Override
			      public void run() 
			      {
			    	  returnSample();
			      }
			   }, 300);
		}
		else
		{
			// Stop view
    		this.stopViewHidden(false);
    		
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			  {
			      @Override
			      public void run() 
			      {
			    	  animateSteal();
			      }
			   }, 300);
		}
    }
    
    /*******************************/
	//Animate the sample card change of the opponent
	/******************************/
    public void changeSampleOpponent()
	{
    	// Set the card change
    	CardTuteImage cardChange=this.arrayHisImages.get(this.tute.game.opponentHandSize);
		cardChange.configWithCard(this.context, this.tute.sampleCardChange, this,-1,false);
		
		int[] posCardChange=new int[2];
		cardChange.getLocationOnScreen(posCardChange);
		int cardChangeX=posCardChange[0];
		int cardChangeY=posCardChange[1];
		
		// Setting the card 
		int[] posCard=new int[2];
		sampleHeChange.getLocationOnScreen(posCard);
		int cardX=posCard[0];
		int cardY=posCard[1];
				
		// Setting the translation animation
		TranslateAnimation moverFigura = new TranslateAnimation(0,cardX-cardChangeX,0,cardY-cardChangeY);
		moverFigura.setDuration(300);
		moverFigura.setFillEnabled(true);
		moverFigura.setFillAfter(false);
    			
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() 
		  {
		      @Override
		      public void run() 
		      {
		    	  finishedchangeSampleOpponent();
		      }
		  }, 300);
		cardChange.startAnimation(moverFigura);	
	}
	
	/*****************************/
  	//Sample change of the opponent has finished//
    /***************************/
    public void finishedchangeSampleOpponent()
    {
    	// Set the card
		this.sampleHeChange.setImageResource(getDrawable(this.context, this.tute.sampleCardChange.nameImage()));
		this.sampleHeChange.setVisibility(View.VISIBLE);
		  		
		// Hide the stop view
    	this.stopViewHidden(true);
    	
    	CardTuteImage lastCard=this.arrayHisImages.get(this.tute.game.opponentHandSize);
		lastCard.setVisibility(View.INVISIBLE);
		lastCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		lastCard.returnToInitialPositionWithoutAnimation();
		
		// Fin isDoing
		this.isDoing=false;
		if (this.notification!=null)
		{
			this.notificationReceived(this.notification);
		}
    }
    
    /*******************************/
  	//Animate the return of the sample card change
  	/******************************/
    public void returnSample()
    {
    	if (this.tute.sampleCardOwner==AppData.getInstance().user.idUser)
		{
    		int position=0;
        	CardModel card;
			for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
			{
				card=it.next();
				if (card.suit==this.tute.sampleCardChange.suit && card.number==this.tute.sampleCardChange.number)
				{
					break;
				}
				position++;
			}
    		CardTuteImage lastCard=this.arrayMyImages.get(position);
    		
    		int[] posCard=new int[2];
    		lastCard.getLocationOnScreen(posCard);
    		int cardX=posCard[0];
    		int cardY=posCard[1];
    			
    		TranslateAnimation moverFigura = new TranslateAnimation(0,cardX-sampleIChange.getLeft(),0,cardY-sampleIChange.getBottom()-25);
			moverFigura.setDuration(300);
			moverFigura.setFillEnabled(true);
			moverFigura.setFillAfter(false);
			sampleIChange.startAnimation(moverFigura);
		}
		else
		{
			int opponentHandSize=this.tute.game.opponentHandSize-2;
            if (doubleMovement)
			{
				opponentHandSize++;
			}
            CardTuteImage lastCard=this.arrayHisImages.get(opponentHandSize);
            
            int[] posCard=new int[2];
        	lastCard.getLocationOnScreen(posCard);
        	int cardX=posCard[0];
        	int cardY=posCard[1];
        	
            TranslateAnimation moverFigura = new TranslateAnimation(0,cardX-sampleHeChange.getLeft(),0,cardY-sampleHeChange.getBottom());
			moverFigura.setDuration(300);
			moverFigura.setFillEnabled(true);
			moverFigura.setFillAfter(false);
			sampleHeChange.startAnimation(moverFigura);
		}
    	
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() 
		  {
		      @Override
		      public void run() 
		      {
		    	  finishedReturnSample();
		      }
		  }, 290);
    }
    
    /*****************************/
  	//The return of the sample card change has finished
    /****************************/
    public void finishedReturnSample()
    {
    	this.stopViewHidden(true);
    	
    	if (this.tute.sampleCardOwner==AppData.getInstance().user.idUser)
		{
    		this.sampleIChange.setVisibility(View.INVISIBLE);
    		this.sampleIChange.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
    		
    		int position=0;
        	CardModel card;
        	// Starts as an empty CardModel, so nameImage is called on something even if no hand
        	// card matches.
        	CardModel theCard=new CardModel();
			for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
			{
				card=it.next();
				if (card.suit==this.tute.sampleCardChange.suit && card.number==this.tute.sampleCardChange.number)
				{
					theCard=card;
					break;
				}
				position++;
			}
			
			
			CardTuteImage lastCard=this.arrayMyImages.get(position);
			lastCard.setImageResource(getDrawable(this.context, theCard.nameImage()));
    		lastCard.setVisibility(View.VISIBLE);
		}
		else
		{
			this.sampleHeChange.setVisibility(View.INVISIBLE);
			this.sampleHeChange.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
			
			//Set the last card 
			int opponentHandSize=this.tute.game.opponentHandSize-2;
	        if (doubleMovement)
			{
				opponentHandSize++;
			}
	        CardTuteImage lastCard=this.arrayHisImages.get(opponentHandSize);
			lastCard.setImageResource(getDrawable(this.context, CardModel.getReverso()));
    		lastCard.setVisibility(View.VISIBLE);
		}
    	
    	this.tute.sampleCardOwner=0;
		this.tute.sampleCardAction=0;
		
		if (!isReturningCard)
		{
			this.stopViewHidden(false);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			  {
			      @Override
			      public void run() 
			      {
			    	  animateSteal();
			      }
			   }, 0);
		}
		else
		{
			this.isReturningCard=false;
			this.isDoing=false;
			if (this.notification!=null) this.notificationReceived(this.notification);
		}
    }
    
    /*****************************/
	//Animate the first steal
    /****************************/
    public void animateSteal()
    {
    	this.deckCard.returnToInitialPositionWithoutAnimation();
    	this.deckCard.setImageResource(getDrawable(this.context,CardModel.getReverso()));
    	this.deckCard.setVisibility(View.VISIBLE);
    	
    	if (this.tute.lastWinner==AppData.getInstance().user.idUser)
    	{
    		int position=0;
        	CardModel card;
			for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
			{
				card=it.next();
				if (card.suit==this.tute.stolenCard.suit && card.number==this.tute.stolenCard.number)
				{
					break;
				}
				position++;
			}
    		CardTuteImage cardImage=this.arrayMyImages.get(position);
    		
    		int[] posCard=new int[2];
    		cardImage.getLocationOnScreen(posCard);
    		int cardX=posCard[0];
    		int cardY=posCard[1];
    		
    		int[] posDeckCard=new int[2];
    		deckCard.getLocationOnScreen(posDeckCard);
    		int deckCardTableX=posDeckCard[0];
    		int deckCardTableY=posDeckCard[1];
    		
    		TranslateAnimation moverFigura = new TranslateAnimation(0,cardX-deckCardTableX, 
		            0,cardY-deckCardTableY);
		            moverFigura.setDuration(300);
		            moverFigura.setFillEnabled(true);
		            moverFigura.setFillAfter(false);
    		deckCard.startAnimation(moverFigura);
    	}
    	else
    	{
    		int opponentHandSize=this.tute.game.opponentHandSize-1;
    		if (doubleMovement)
			{
				opponentHandSize++;
			}
			CardTuteImage cardImage=this.arrayHisImages.get(opponentHandSize);
    		
    		int[] posCard=new int[2];
    		cardImage.getLocationOnScreen(posCard);
    		int cardX=posCard[0];
    		int cardY=posCard[1];
    		
    		int[] posDeckCard=new int[2];
    		deckCard.getLocationOnScreen(posDeckCard);
    		int deckCardTableX=posDeckCard[0];
    		int deckCardTableY=posDeckCard[1];
    		
    		TranslateAnimation moverFigura = new TranslateAnimation(0,cardX-deckCardTableX, 
		            0,cardY-deckCardTableY);
		            moverFigura.setDuration(300);
		            moverFigura.setFillEnabled(true);
		            moverFigura.setFillAfter(false);
    		deckCard.startAnimation(moverFigura);
    	}
    	
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() 
		  {
		      @Override
		      public void run() 
		      {
		    	  finishedFirtSteal();
		      }
		  }, 300);
    }
    
    /*****************************/
  	//Finished animate the first steal
    /****************************/
    public void finishedFirtSteal()
    {
    	if (this.tute.lastWinner!=AppData.getInstance().user.idUser)
    	{
    		int position=0;
        	CardModel card;
			for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
			{
				card=it.next();
				if (card.suit==this.tute.stolenCard.suit && card.number==this.tute.stolenCard.number)
				{
					break;
				}
				position++;
			}
    		CardTuteImage cardImage=this.arrayMyImages.get(position);
    		
    		int[] posCard=new int[2];
    		cardImage.getLocationOnScreen(posCard);
    		int cardX=posCard[0];
    		int cardY=posCard[1];
    		
    		int[] posDeckCard=new int[2];
    		deckCard.getLocationOnScreen(posDeckCard);
    		int deckCardTableX=posDeckCard[0];
    		int deckCardTableY=posDeckCard[1];
    		
    		TranslateAnimation moverFigura = new TranslateAnimation(0,cardX-deckCardTableX, 
		            0,cardY-deckCardTableY);
		            moverFigura.setDuration(300);
		            moverFigura.setFillEnabled(true);
		            moverFigura.setFillAfter(false);
    		deckCard.startAnimation(moverFigura);
    		
    		
    		int opponentHandSize=this.tute.game.opponentHandSize-1;
    		if (doubleMovement)
			{
				opponentHandSize++;
			}
    		CardTuteImage lastCard=this.arrayHisImages.get(opponentHandSize);
    		lastCard.setImageResource(getDrawable(this.context, CardModel.getReverso()));
    		lastCard.setVisibility(View.VISIBLE);
    	}
    	else
    	{	
    		int opponentHandSize=this.tute.game.opponentHandSize-1;
    		if (doubleMovement)
			{
				opponentHandSize++;
			}
    		CardTuteImage cardImage=this.arrayHisImages.get(opponentHandSize);
    		
    		int[] posCard=new int[2];
    		cardImage.getLocationOnScreen(posCard);
    		int cardX=posCard[0];
    		int cardY=posCard[1];
    		
    		int[] posDeckCard=new int[2];
    		deckCard.getLocationOnScreen(posDeckCard);
    		int deckCardTableX=posDeckCard[0];
    		int deckCardTableY=posDeckCard[1];
    		
    		TranslateAnimation moverFigura = new TranslateAnimation(0,cardX-deckCardTableX, 
		            0,cardY-deckCardTableY);
		            moverFigura.setDuration(300);
		            moverFigura.setFillEnabled(true);
		            moverFigura.setFillAfter(false);
    		deckCard.startAnimation(moverFigura);
    		
    		int position=0;
        	CardModel card;
			for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
			{
				card=it.next();
				if (card.suit==this.tute.stolenCard.suit && card.number==this.tute.stolenCard.number)
				{
					break;
				}
				position++;
			}
    		CardTuteImage card1=this.arrayMyImages.get(position);
    		// card1.name was set when the slot was bound earlier, so this restores the stolen
    		// card's face.
    		card1.setImageResource(getDrawable(this.context, card1.name));
    		card1.setVisibility(View.VISIBLE);
    	}
    	
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() 
		  {
		      @Override
		      public void run() 
		      {
		    	  finishedSecondSteal();
		      }
		  }, 300);
    	
    	if (this.tute.game.deckSize==0)
		{
    		// The palos
			switch (this.tute.sampleCard.suit) 
			{
				// Oros
				case CardModel.GOLDS:
				    deckImage.setImageResource(getDrawable(this,"icon_oros"));
					break;
					
				// Copas
				case CardModel.CUPS:
					deckImage.setImageResource(getDrawable(this,"icon_copas"));
					break;
					
				// Espadas
				case CardModel.SWORDS:
					deckImage.setImageResource(getDrawable(this,"icon_espadas"));
					break;
					
				// Bastos
				case CardModel.CLUBS:
				    deckImage.setImageResource(getDrawable(this,"icon_bastos"));
					break;

				default:
					break;
			}
			
			this.deckImage.setAlpha(100);
		}
    }
    
    /*****************************/
  	//Finished second animate steal
    /****************************/
    public void finishedSecondSteal()
    {
    	this.deckCard.setVisibility(View.INVISIBLE);
    	this.deckCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
    	
    	this.stopViewHidden(true);
    	
    	if (this.tute.lastWinner!=AppData.getInstance().user.idUser)
    	{
    		int position=0; 
        	CardModel card;
			for (Iterator<CardModel> it=tute.game.myHand.iterator();it.hasNext();)
			{
				card=it.next();
				if (card.suit==this.tute.stolenCard.suit && card.number==this.tute.stolenCard.number)
				{
					break;
				}
				position++;
			}
			CardTuteImage card1=this.arrayMyImages.get(position);
			card1.setImageResource(getDrawable(this.context, card1.name));
			card1.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		int opponentHandSize=this.tute.game.opponentHandSize-1;
            if (this.doubleMovement)
			{
				opponentHandSize++;
			}
            CardTuteImage opponentLastCard=this.arrayHisImages.get(opponentHandSize);
            opponentLastCard.setImageResource(getDrawable(this.context,CardModel.getReverso()));
    		opponentLastCard.setVisibility(View.VISIBLE);
    	}
    	
    	if (this.doubleMovement)
    	{
    		this.tute.game.lastMovement.remove(0);
    		this.tute.sampleCardAction=0;
    		
    		// Stop view
			this.stopViewHidden(false);
			
    		Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			  {
			      @Override
			      public void run() 
			      {
			    	  turnOpponent();
			      }
			  }, 300);
    	}
    	else
    	{
    		this.isDoing=false;
    		if (this.notification!=null)
			{
				this.notificationReceived(this.notification);
			}
    	}
    }
    
    /********************************/
  	//Set the real position cards
  	/*******************************/
	public void setRealPositionCards()
	{
		for (int i=0;i<arrayMyImages.size();i++)
		{
			CardTuteImage myCard=arrayMyImages.get(i);
			if (i<tute.game.myHand.size())
			{
				CardModel card=tute.game.myHand.get(i);
				myCard.setImageWithCard(card, this.context,true);
				myCard.position=i;
			}
			else
			{
				myCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
				myCard.isClickable=false;
			}
			myCard.returnToInitialPositionWithoutAnimation();
		}
	}
	
	/*******************/
	//Return to initial position action
	/******************/
	public void returnToInitialPosition()
	{
		CardTuteImage card=arrayMyImages.get(positionCardToReturn);
		card.returnToInitialPosition();
	}
	
	/********************/
	//Confirmation game //
	/******************/
	public void alertConfirmRound()
	{
		this.loadingViewHidden(false);
		this.gs.confirmationGame(AppData.getInstance().user.idUser, tute.game.idGame, this);
	}
	
	/***************/
	//Alert leave //
	/**************/
	public void alertLeave()
	{
		this.isLeaving=true;
		this.loadingViewHidden(false);
		this.gs.leaveGame(AppData.getInstance().user.idUser, this.tute.game.idGame,this);
	}
	
	/***********/
	//AlertOK //
	/**********/
	@Override
	public void alertOK(int position) 
	{
		if (position==-1)
		{
			this.exitGame();				
		}
		else if (position==-2)
		{
			this.exitGame();	
		}
		else if (position==-3)
		{
			this.reloadController();
		}
		else if (position>=0)
		{
			//Return to his position
        	CardTuteImage myCard=arrayMyImages.get(position);
        	myCard.returnToInitialPosition();
		}
	}
	
	/***************************/
	//AlerSampleOKCancelOK //
	/**************************/
	@Override
	public void alertSampleOKCancelOK(int position) 
	{
		this.isChangingCard=true;
		this.positionCardToReturn=position;
		this.loadingViewHidden(false);
		this.ts.changeSampleCard(this.idGame, AppData.getInstance().user.idUser, this);
	}
	
	/*******************************/
	//AlerSampleOKCancelCancel //
	/******************************/
	@Override
	public void alertSampleOKCancelCancel(int position) 
	{
		CardTuteImage myCard=arrayMyImages.get(position);
		myCard.returnToInitialPosition();		
	}
	
	/**********************/
	//AlerSampleOKOK //
	/********************/
	@Override
	public void alertSampleOK(int position) 
	{
		CardTuteImage myCard=arrayMyImages.get(position);
		myCard.returnToInitialPosition();		
	}
	
	/*******************************/
	//AlertRoundTuteOK //
	/******************************/
	@Override
	public void alertRoundTuteOK(int position) 
	{
		this.loadingViewHidden(false);
		this.gs.confirmationGame(AppData.getInstance().user.idUser, tute.game.idGame, this);	
	}
	
	/*******************************/
	//AlertRoundTuteVolver //
	/******************************/
	@Override
	public void alertRoundTuteVolver(int position) 
	{
		this.exitGame();
	}
	
	/*******************************/
	//AlertOKCancelOK //
	/******************************/
	@Override
	public void alertOKCancelOK(int position) 
	{
		if (position==-9)
		{
			this.loadingViewHidden(false);
			this.isReturningCard=true;
			this.isDoing=true;
			this.ts.returnSampleCardWithIdGame(this.tute.game.idGame, AppData.getInstance().user.idUser, this);
		}
		else if (position==5)
		{
			this.isRevenge=true;
			this.loadingViewHidden(false);
			this.gs.createGame(
					AppData.getInstance().user.idUser,
					this.tute.game.opponent.idUser,
					GameModel.TYPE_TUTE,
					this.tute.game.pointsForGame,
					this.tute.game.express, 
					this);	
			
		}
		else
		{
			this.isLeaving=true;
			this.loadingViewHidden(false);
			this.gs.leaveGame(AppData.getInstance().user.idUser, this.tute.game.idGame,this);
		}	
	}
	
	/*******************************/
	//AlertInfoTute //
	/******************************/
	@Override
	public void alertInfoTute(int position) {}
	
	/*******************************/
	//AlertOKCancelCancel //
	/******************************/
	@Override
	public void alertOKCancelCancel(int position) 
	{
		if (position==5)
		{
			this.exitGame();
		}
	}
	
	/*****************************************/
	//Finished animate to put the last carta//
	/****************************************/
	public void finishedSetCardChange(int position)
	{
		arrayMyImages.get(position).setVisibility(View.VISIBLE);
		arrayMyImages.get(position).setImageResource(getDrawable(this.context,arrayMyImages.get(position).name));
		arrayMyImages.get(tute.game.myHand.size()).setVisibility(View.INVISIBLE);
		arrayMyImages.get(tute.game.myHand.size()).setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		this.isDoing=false;
		if (this.notification!=null) this.notificationReceived(this.notification);
	}
	
	/*****************************************/
	//Change sample card
	/*****************************************/
	public void changeSampleCard(int position)
	{
		CardModel card=tute.game.myHand.get(position);
		if (tute.canChange(card))
    	{
    		// Ask for the change
    		this.adsoc.showAlertOKCancel(card.nameImage(), tute.sampleCard.nameImage(), this,this.context,position);
    	}
    	else
    	{
    		// Set alert
    		this.adso.showAlertOK(card.nameImage(), tute.sampleCard.nameImage(), this,this.context,position);
    	}
	}
	
	/*****************************************/
	//Throw card
	/*****************************************/
	public void throwCard(int position)
	{
        if (!this.tute.game.isMyTurn())
        {
        	// Set alert
    		this.ado.showAlertOK("Error", "Espera a tu turno para tirar la carta",this,this.context,position);
        }
        else
        {
        	// Verify if the user has the correct card
	        if (tute.game.deckSize==0&&tute.table.size()==1)
	        {
	        	// In the final
	        	if (!this.throwCardInFinal(position))
	        	{
	        		// Set alert
		    		this.ado.showAlertOK("Error", "La carta tirada no es correcta",this,this.context,position);
		    		return;
	        	}
	        }
	        else
	        {
	        	// With cards still in the deck, only a lead in the sample suit is checked. Result
	        	// 1 means a sample-suit card is held and must be played; result 2 with this player
	        	// owning the exchanged card means that card has to be taken back and played.
	        	if (tute.table.size()==1)
		        {
		        	CardModel tableCard=tute.table.get(0);
		        	if (tableCard.suit==tute.sampleCard.suit)
		        	{
		        		int cardOK=this.throwCardSuit(position);
		        		if (cardOK==1)
		        		{
		        			// Set alert
				    		this.ado.showAlertOK("Error", "Tienes que tirar una carta del palo de la muestra",this,this.context,position);
				    		return;
		        		}
		        		if (cardOK==2&&tute.sampleCardOwner==AppData.getInstance().user.idUser)
		        		{
		        			// Set alert
				    		this.ado.showAlertOK("Error", "Tienes que tirar la carta picada ya que no tienes m\u00e1s del palo de la muestra. Pulsa sobre ella para recuperarla",this,this.context,position);
				    		return;
		        		}
		        	}
		        }
	        }
            
	        //Throw card
	        CardModel card=tute.game.myHand.get(position);
	        tute.game.myHand.remove(tute.game.myHand.get(position));
	        tute.table.add(card);
			tute.saveMyHandToPreferences(this.context);
			
	        // A single card on the table means this throw leads; a second means it answers the
	        // opponent's card.
	        if (tute.table.size()==1)
	        {
	        	CardModel realCard=tute.table.get(0);
		        tableCard1.configWithCard(this.context, realCard, this, position, true);
				tableCard1.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	CardModel realCard=tute.table.get(1);
		        tableCard2.configWithCard(this.context, realCard, this, position, true);
				tableCard2.setVisibility(View.VISIBLE);
	        }
	        
	        //Hide the actual image
	        CardTuteImage cardImage=arrayMyImages.get(position);
        	cardImage.setVisibility(View.INVISIBLE);
        	cardImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		
        	//Return to initial position
        	cardImage.returnToInitialPositionWithoutAnimation();
        	
        	//Remove the final card
        	int lastIndex=tute.game.myHand.size();
        	arrayMyImages.get(lastIndex).setVisibility(View.INVISIBLE);
        	arrayMyImages.get(lastIndex).setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
	        
			//Setear las cartas en su posición real
	        this.setRealPositionCards();
	        
	        if (position!=lastIndex)
			{
	        	cardImage.setVisibility(View.VISIBLE);
			}
			
	        //Servicio
	        loadingViewHidden(false);
	        this.throwing=true;
	        this.isDoing=true;
	        // Kept for resultError, which reinserts the card at this index if the request fails.
	        this.positionThrowing=position;
	        this.cardErrorThrowing=card;
	        ts.play(idGame, AppData.getInstance().user.idUser, card, this.tuteSpinner.getSelectedItemPosition(),this);
        }
	}
	
	/********************/
	//Throw card suit //
	/********************/
	public int throwCardSuit(int position)
	{
		CardModel myCard=tute.game.myHand.get(position);
		if (myCard.suit!=tute.sampleCard.suit)
		{
			for (CardModel card:tute.game.myHand)
			{
				if (card.suit==tute.sampleCard.suit)
				{
					return 1;
				}
			}
			return 2;
		}
		return 0;
	}
	
	/*************************/
	//Throw card in final //
	/************************/
	public boolean throwCardInFinal(int position)  
	{
		boolean have=false;
		
		CardModel tableCard=tute.table.get(0);
		CardModel myCard=tute.game.myHand.get(position);
    	
    	//Test if has a higher card of the suit
		for (CardModel card:tute.game.myHand)
		{
			// "Higher" here means higher value, or the same value with a higher number.
			if (tableCard.suit==card.suit&&(tableCard.value==card.value&&card.number>tableCard.number||card.value>tableCard.value))
			{
				have=true;
				break;
			}
		}
		
		if (!have)
		{
			// Verify if has the suit
			for (CardModel card:tute.game.myHand)
			{
				if (tableCard.suit==card.suit)
				{
					have=true;
					break;
				}
			}
			if (have)
			{
				return myCard.suit==tableCard.suit;
			}
			else
			{
				// Verify if has the sample card
				for (CardModel card:tute.game.myHand)
				{
					if (card.suit==tute.sampleCard.suit)
					{
						have=true;
						break;
					}
				}
				
				if (have)
				{
					return myCard.suit==tute.sampleCard.suit;
				}
				else
				{
					return true;
				}
			}
		}
		
		if (myCard.suit==tableCard.suit)
		{
			// Accepts a same-suit card that is not lower in value and, at equal value, not lower
			// in number.
			return (myCard.value!=tableCard.value||myCard.number>=tableCard.number)&&!(myCard.value<tableCard.value);
		}
		
		return false;
	}
	
	/*********/
	//Go Chat //
	/*********/
	public void goChat()
	{
		Intent intent = new Intent(this,ChatActivity.class);
		intent.putExtra("otherUserId",this.tute.game.opponent.idUser);
		intent.putExtra("otherUserNick",this.tute.game.opponent.nick);
		intent.putExtra("idGame",this.tute.game.idGame);
		intent.putExtra("type", GameModel.TYPE_TUTE);
		finish();
		startActivity(intent);	
	}
	
	/**********************/
	//Reload controller //
	/*********************/
	public void reloadController()
	{
		//Remove all alerts
		this.ado.dismiss();
    	this.adoc.dismiss();
    	this.adrt.dismiss();
    	this.adit.dismiss();
    	this.adsoc.dismiss();
    	this.adso.dismiss();
		this.alerta.setVisibility(View.GONE);
		
		// Refetch the images
		for (CardTuteImage card:arrayMyImages)
		{
			card.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		}
		for (CardTuteImage card:arrayHisImages)
		{
			card.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		}
		if (this.tute!=null)
		{
			if (this.tute.game!=null)
			{
				if (this.tute.game.myHand!=null)
				{
					if (this.tute.game.myHand.size()>0)
					{
						for (CardTuteImage card:arrayMyImages)
						{
							card.returnToInitialPosition();
						}
					}
				}
			}
		}
		tableCard1.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		tableCard2.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		sampleImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		sampleIChange.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		sampleHeChange.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		deckCard.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		deckImage.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
		this.tuteSpinner.setVisibility(View.INVISIBLE);
    	
    	
		// The first load keeps isReloading false, so config replays both queued movements; later
		// reloads drop the first one.
		if (this.firstTime)
		{
			this.firstTime=false;
			this.isReloading=false;
		}
		else
		{
			this.isReloading=true;
		}
		
		//Set user
		this.loadingViewHidden(false);
		this.isDoing=true;
		this.throwing=false;
		this.gs.getOne(idGame, AppData.getInstance().user.idUser,this);
	}
	
	/************************************************************************************************************************************************
     * NOTIFICACIÓN
     ***********************************************************************************************************************************************/
    public void notificationReceived(Intent intent) 
    {
    	long idG=intent.getExtras().getLong("idGame");
    	String text=intent.getExtras().getString("message");
    	if (intent.getExtras().containsKey("suit")) // Sample card
    	{
    		if(this.tute!=null&&this.tute.game!=null)
			{
				int countRound=intent.getExtras().getInt("countRound",1000);
    			
    			if (this.tute.game.countRound<countRound)
    			{
    				// While another chain runs, the intent is only parked; the end of that chain
    				// replays it. Once applied it is no longer parked.
    				if (this.isDoing)
    				{
    					this.notification=intent;
    					return;
    				}
    				this.notification=null;
    				this.isDoing=true;
    				
    				//Vibration
    			    if (AppData.getInstance().vibration)
    		        {
    			    	Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
    			    	v.vibrate(TuteActivity.VIBRATE_TIME);		        	
    		        }
    			    
    			    //Dismiss all saved alerts and data
    			    this.ado.dismiss();
    			    this.adoc.dismiss();
    			    this.adrt.dismiss();
    			    this.adit.dismiss();
    			    this.adsoc.dismiss();
    			    this.adso.dismiss();
    			    
    			    if (this.alerta!=null)
    			    {
    			    	this.alerta.setVisibility(View.GONE);
    			    }
    			    
    			    // Rebuilds the exchanged card from the suit, number and value extras.
    			    CardModel card=new CardModel();
    			    card.suit=intent.getExtras().getInt("suit");
    			    card.number=intent.getExtras().getInt("number");
    			    card.value=intent.getExtras().getDouble("value");
				
				
					/*Set action in opponent*/
					this.tute.sampleCardChange=card;
					this.tute.sampleCardAction=1;
					this.tute.sampleCardOwner=intent.getExtras().getLong("idUser");
					
					/*Quit a card*/
					this.tute.game.opponentHandSize--;
					
					
		        	this.sampleHeChange.setVisibility(View.INVISIBLE);
		        	this.sampleHeChange.setImageResource(getDrawable(this.context,"fondo_carta_transparente"));
					
					//Stop view
					this.stopViewHidden(false);
					
					//Show the card to change
			        CardTuteImage cardChange=this.arrayHisImages.get(this.tute.game.opponentHandSize);
			        cardChange.setImageResource(getDrawable(this.context, CardModel.getReverso()));
			        cardChange.setVisibility(View.VISIBLE);
					
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() 
					  {
					      @Override
					      public void run() 
					      {
					    	  changeSampleOpponent();
					      }
					  }, 300);
    			}
			}
			else
			{
				this.notification=intent;
			}
    	}
    	else if (text.contains("ha retirado")) // Sample card returned
    	{
    		if(this.tute!=null&&this.tute.game!=null)
			{
				int countRound=intent.getExtras().getInt("countRound",1000);
    			
    			if (this.tute.game.countRound<countRound)
    			{
    				// While another chain runs, the intent is only parked; the end of that chain
    				// replays it. Once applied it is no longer parked.
    				if (this.isDoing)
    				{
    					this.notification=intent;
    					return;
    				}
    				this.notification=null;
    				this.isDoing=true;
    				
    				//Vibration
    			    if (AppData.getInstance().vibration)
    		        {
    			    	Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
    			    	v.vibrate(TuteActivity.VIBRATE_TIME);		        	
    		        }
    			    
    			    //Dismiss all saved alerts and data
    			    this.ado.dismiss();
    			    this.adoc.dismiss();
    			    this.adrt.dismiss();
    			    this.adit.dismiss();
    			    this.adsoc.dismiss();
    			    this.adso.dismiss();
    			    
    			    if (this.alerta!=null)
    			    {
    			    	this.alerta.setVisibility(View.GONE);
    			    }
    			    
					// Adds two to the opponent's count so that returnSample's slot
					// opponentHandSize-2 is the original last slot. Example: 6 becomes 8, so slot
					// 6 is used. isReturningCard makes finishedReturnSample end the chain there.
					this.tute.game.opponentHandSize=this.tute.game.opponentHandSize+2;
	    
					this.isReturningCard=true;
								
					//Stop view
					this.stopViewHidden(false);
							  					
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() 
					  {
					      @Override
					      public void run() 
					      {
					    	  returnSample();
					      }
					  }, 300);
    			}
			}
			else
			{
				this.notification=intent;
			}
    	}
    	else if (text.contains("ha abandonado"))
    	{
    		//Vibration
		    if (AppData.getInstance().vibration)
	        {
		    	Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		    	v.vibrate(TuteActivity.VIBRATE_TIME);		        	
	        }
		    
		    //Dismiss all saved alerts and data
		    this.ado.dismiss();
		    this.adoc.dismiss();
		    this.adrt.dismiss();
		    this.adit.dismiss();
		    this.adsoc.dismiss();
		    this.adso.dismiss();
		    
		    if (this.alerta!=null)
		    {
		    	this.alerta.setVisibility(View.GONE);
		    }
		    
		    //Show the alert in any case
			if (this.idGame!=idG)
			{
				ado.showAlertOK("Abandono", text, this, context,-3);
			}
			else
			{
				ado.showAlertOK("Abandono", text, this, context,-1);
			}
    	}
    	else if (idG==this.idGame) //Notification of this game
    	{
    		if (this.tute!=null)
    		{
    			if (this.tute.game!=null)
    			{
    				int type=intent.getExtras().getInt("type");
        			
        			if (type==-1)
        			{
        				// Only the first unread chat message vibrates and paints the icon red; tag
        				// "2" suppresses repeats.
        				if (this.bChat.getTag().equals("1"))
    					{
        					//Vibration
        				    if (AppData.getInstance().vibration)
        			        {
        				    	Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        				    	v.vibrate(TuteActivity.VIBRATE_TIME);		        	
        			        }
        					
        					//Set image red  
        					Resources r = context.getResources();
        					int picId = r.getIdentifier("iconochatrojo", "drawable", "com.gallevel.games.cartados");
        					this.bChat.setBackgroundResource(picId);
        					this.bChat.setTag("2");
    					}
        			}
        			else
        			{
        				int countRound=intent.getExtras().getInt("countRound",1000);
            			
            			if (this.tute.game.countRound<countRound)
            			{
            				// A busy screen parks the intent for the running chain to replay;
            				// otherwise dialogs are closed and reloadController refetches the
            				// game.
            				if (this.isDoing)
            				{
            					//Set the notification
            					this.notification=intent;
            				}
            				else
            				{
            					//Empty the notification
            					this.notification=null;
            					
            					//Vibration
            				    if (AppData.getInstance().vibration)
            			        {
            				    	Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            				    	v.vibrate(TuteActivity.VIBRATE_TIME);		        	
            			        }
            				    
            				    //Dismiss all saved alerts and data
            				    this.ado.dismiss();
            				    this.adoc.dismiss();
            				    this.adrt.dismiss();
            				    this.adit.dismiss();
            				    this.adsoc.dismiss();
            				    this.adso.dismiss();
            				    
            				    if (this.alerta!=null)
            				    {
            				    	this.alerta.setVisibility(View.GONE);
            				    }
            				    
            					this.reloadController();
            				}
            			}
        			}
    			}
    			else
    			{
    				// Before the model is loaded, the intent is kept so a chain ending after the
    				// first fetch can replay it.
    				this.notification=intent;
    			}
    		}
    		else
    		{
    			this.notification=intent;
    		}
    		
		}
		else
		{
			//Vibration
		    if (AppData.getInstance().vibration)
	        {
		    	Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		    	v.vibrate(TuteActivity.VIBRATE_TIME);		        	
	        }
	        
	        ((ImageView)findViewById(R.id.exclamacion_left)).setVisibility(View.VISIBLE);
		}	
    }
	
    /************************************************************************************************************************************************
     * GET DRAWABLE
     ***********************************************************************************************************************************************/
    
    public static int getDrawable(Context context,String name) 
    {
        Assert.assertNotNull(context);
        Assert.assertNotNull(name);
        return context.getResources().getIdentifier(name,"drawable", context.getPackageName());
    }
    
    /**
     * Returns the view with id imagenTapete.
     */
    public RelativeLayout getLayoutTapete() 
    {
        return (RelativeLayout)findViewById(R.id.imagenTapete);
    }

    /**
     * Returns the view with id imagenBaraja, the same view deckImage holds.
     */
    public ImageView getImageBaraja() 
    {
        return (ImageView)findViewById(R.id.imagenBaraja);
    }
    
    /************************************************************************************************************************************************
     * DRAG AND DROP
     ***********************************************************************************************************************************************/
    public CardTuteImage getCard(int position) {
        return arrayMyImages.get(position);
    }
    
    /****************************************************/
  	//Trae la carta al frente
  	/***************************************************/
    public void setActiveCard(CardTuteImage card) 
    {
        card.bringToFront();
    }
    
    /****************************************************/
  	//Trae al frente las cartas de la mano en orden
  	/***************************************************/
    public void setInactiveCard() 
    {
        for (int i=0;i<tute.game.myHand.size();i++)
        {
        	CardTuteImage imageView=arrayMyImages.get(i);
        	imageView.bringToFront();
        }
    }
   
    /****************************************************/
  	//Inserta una carta en una posición anterior al array
  	/***************************************************/
    public void insertCardBack(int posDestino, int posActual)
    {
    	//Reposition the card
    	CardTuteImage card=arrayMyImages.get(posActual);
    	card.returnToInitialPositionWithoutAnimation();
    	
    	// The moving card is held aside as a copy, since its list position is overwritten by the
    	// first shift.
    	CardModel cartaActual=new CardModel(tute.game.myHand.get(posActual));
    	for (int i=posActual;i>posDestino;i--)
        {
    		tute.game.myHand.set(i, tute.game.myHand.get(i-1));
    		CardTuteImage cartaImage=arrayMyImages.get(i);
            cartaImage.setImageWithCard(tute.game.myHand.get(i),this,true);
            
    		cartaImage.setImageResource(TuteActivity.getDrawable(this,tute.game.myHand.get(i).nameImage()));
        }
    	
    	tute.game.myHand.set(posDestino,cartaActual);
		CardTuteImage cartaDestino=arrayMyImages.get(posDestino);
		cartaDestino.setImageWithCard(cartaActual, this,true);
		cartaDestino.setImageResource(TuteActivity.getDrawable(this,cartaActual.nameImage()));
		
		tute.saveMyHandToPreferences(this.context);
    }
    
    /****************************************************/
  	//Inserta una carta en una posición posterior al array
  	/***************************************************/
    public void insertCardAdv(int posDestino, int posActual)
    {   
    	//Reposition the card
    	CardTuteImage card=arrayMyImages.get(posActual);
    	card.returnToInitialPositionWithoutAnimation();
    	
    	CardModel cartaActual=new CardModel(tute.game.myHand.get(posActual));
        for (int i=posActual;i<posDestino;i++)
        {
            //Update data
            tute.game.myHand.set(i, tute.game.myHand.get(i+1));
            CardTuteImage cartaImage=arrayMyImages.get(i);
            cartaImage.setImageWithCard(tute.game.myHand.get(i),this,true);
            
            cartaImage.setImageResource(TuteActivity.getDrawable(this,tute.game.myHand.get(i).nameImage()));
        }
        tute.game.myHand.set(posDestino,cartaActual);
        CardTuteImage cartaDestino=arrayMyImages.get(posDestino);
        cartaDestino.setImageWithCard(cartaActual, this,true);
        cartaDestino.setImageResource(TuteActivity.getDrawable(this,cartaActual.nameImage()));
        
        tute.saveMyHandToPreferences(this.context);
    }
    
    /**************************/
	// ALERT DIALOGOS SIMPLES //
	/*************************/
	// END-GAME-ALERT //
	public void showAlertFinish(String title, String msg){
		alerta = (LinearLayout)findViewById(R.id.llAlert);
		tituloAlerta=(TextView)findViewById(R.id.tituloAlertDialogOkCancel);
        msgAlerta=(TextView)findViewById(R.id.textoAlertDialogOkCancel);
        
        tituloAlerta.setText(title);
        msgAlerta.setText(msg);
        
        alerta.setVisibility(View.VISIBLE);
	}
	
	//END-GAME-ALERT REVANCHA //
	public void showAlertFinishRevenge(String title, String msg){
		alerta = (LinearLayout)findViewById(R.id.llAlertRevenge);

		tituloAlerta=(TextView)findViewById(R.id.tituloAlertDialogOkCancel_revenge);
        msgAlerta=(TextView)findViewById(R.id.textoAlertDialogOkCancel_revenge);

        bAlerta = (ImageButton) findViewById(R.id.bAlertDialog_revenge);
        bAlerta.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				alerta.setVisibility(View.GONE);
				adoc.showAlertOKCancel("Aviso","\u00bfEst\u00e1s seguro de querer echar la revancha con "+tute.game.opponent.nick+"?","Aceptar","Cancelar", TuteActivity.this, context,5);
			}
		});
        
        tituloAlerta.setText(title);
        msgAlerta.setText(msg);
        
        alerta.setVisibility(View.VISIBLE);
	}
}
