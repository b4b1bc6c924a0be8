/*
 * Runs the screen for one two-player Brisca game: it fetches the game from GameService and
 * BriscaService, draws the hands, table, deck and trump card, and replays moves with chained
 * animations. Both services report back through resultOK or resultError. resultOK branches on
 * flags (isRevenge, throwing, isChangingCard, isReturningCard, isLeaving) and on the result type.
 * It either merges a partial state after a card is thrown or replaces the whole model and hands
 * off to config. Each animation step posts the next step with Handler.postDelayed. A chain ends by
 * clearing isDoing and replaying any notification held in `notification`. The player's own card
 * order is kept in preferences through BriscaModel and overrides the order the server sends.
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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gallevel.games.cartados.models.BriscaModel;
import com.gallevel.games.cartados.models.CardModel;
import com.gallevel.games.cartados.models.GameModel;
import com.gallevel.games.cartados.services.BriscaDelegate;
import com.gallevel.games.cartados.services.BriscaService;
import com.gallevel.games.cartados.services.GameDelegate;
import com.gallevel.games.cartados.services.GameService;
import com.gallevel.games.cartados.utils.AlertDialogInfoBrisca;
import com.gallevel.games.cartados.utils.AlertDialogInfoBriscaDelegate;
import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKCancel;
import com.gallevel.games.cartados.utils.AlertDialogOKCancelDelegate;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;
import com.gallevel.games.cartados.utils.AlertDialogRoundBrisca;
import com.gallevel.games.cartados.utils.AlertDialogRoundBriscaDelegate;
import com.gallevel.games.cartados.utils.AlertDialogSampleOK;
import com.gallevel.games.cartados.utils.AlertDialogSampleOKCancel;
import com.gallevel.games.cartados.utils.AlertDialogSampleOKCancelDelegate;
import com.gallevel.games.cartados.utils.AlertDialogSampleOKDelegate;
import com.gallevel.games.cartados.utils.CardBriscaImage;
import com.gallevel.games.cartados.utils.CustomCronometroTextView;
import com.gallevel.games.cartados.utils.LoadingView;
import com.gallevel.games.cartados.utils.StopView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

/**
 * Implements every dialog and service delegate interface itself, so each asynchronous callback
 * arrives on this one instance. The int code a dialog hands back is what tells the handlers which
 * action the user confirmed.
 */
public class BriscaActivity 
extends Activity
implements OnClickListener, GameDelegate,AlertDialogOKDelegate, BriscaDelegate, AlertDialogOKCancelDelegate,
AlertDialogRoundBriscaDelegate, AlertDialogInfoBriscaDelegate, AlertDialogSampleOKCancelDelegate, AlertDialogSampleOKDelegate{
	/**
	 * Drawable names swapped between the two turn lights by selectTurnImages.
	 */
	public static final String TURN_ON_IMAGE = "turno_on";
	public static final String TURN_OFF_IMAGE = "turno_off";
	/**
	 * Vibration length in milliseconds for every buzz this screen triggers.
	 */
	public static final int VIBRATE_TIME = 300;
	/**
	 * Alias of the activity, used where a Context is needed inside anonymous listeners.
	 */
	public Context context = this;

	/**
	 * Both services receive this activity as delegate, so their answers land in
	 * gamesResult/briscasResult and end in resultOK or resultError.
	 */
	public GameService gs;
	public BriscaService bs;
	/**
	 * Current game state. It stays null until the first result arrives. The non-throwing branch of
	 * resultOK replaces it wholesale, while the throwing branch copies selected fields into it.
	 */
	public BriscaModel brisca;
	/**
	 * Gray overlay raised by stopViewHidden(false) while an animation chain runs.
	 */
	public StopView stopView;
	/**
	 * Overlay shown while a service request is pending.
	 */
	public LoadingView loadingView;
	public ImageView imageMyTurn;
	public ImageView imageHisTurn;
	public RelativeLayout navBar;

	//ADVERSARIO (TE SIRVE PARA SABER QUÉ HAY QUE PINTAR)
	public final int[] hisImages = {
			R.id.imagenRival1,
			R.id.imagenRival2,
			R.id.imagenRival3
	};
	//CARTAS PROPIAS
	public final int[] myImages = {
			R.id.imagenCarta1,
			R.id.imagenCarta2,
			R.id.imagenCarta3
	};
	/**
	 * Moving card used for the deal and draw animations. When idle it is invisible and carries the
	 * transparent background image.
	 */
	public CardBriscaImage deckCard;
	/**
	 * Face-up trump card, redrawn rotated by 90 degrees through girarSampleCard.
	 */
	public CardBriscaImage sampleImage;
	/**
	 * Slot that shows a card this player swapped for the trump.
	 */
	public CardBriscaImage sampleIChange;
	/**
	 * Slot that shows a card the opponent swapped for the trump.
	 */
	public CardBriscaImage sampleHeChange;
	/**
	 * The two table slots: the first card played goes to tableCard1 and the second to tableCard2.
	 */
	public CardBriscaImage tableCard1;
	public CardBriscaImage tableCard2;
	public CardBriscaImage tableFantasma;
	/**
	 * Static deck pile. It shows the remaining deck size, or the trump suit icon at reduced alpha
	 * once the deck is empty.
	 */
	public ImageView deckImage;
	/**
	 * Its tag is "1" while no chat is pending and "2" once the red icon is set;
	 * notificationReceived reads the tag to buzz only once.
	 */
	ImageButton bChat;
	public ImageButton bLeave;

	//LISTADOS DE IMAGENES DE MIS CARTAS Y DE LAS DEL RIVAL
	public LinkedList<CardBriscaImage> arrayMyImages=new LinkedList<CardBriscaImage>();
	/**
	 * Opponent slots, indexed by position. Most animation code computes the index from
	 * opponentHandSize, corrected for doubleMovement and trump swaps.
	 */
	public LinkedList<CardBriscaImage> arrayHisImages=new LinkedList<CardBriscaImage>();

	public TextView labelHisNick;
	/**
	 * Game id taken from the launch extras, or 0 when there are none.
	 */
	public long idGame;
	public boolean activeTouch;
	/**
	 * Index in my hand and the card thrown by the last play request, kept so resultError can
	 * reinsert the card at that spot.
	 */
	public int positionThrowing=0;
	CardModel cardErrorThrowing;
	/**
	 * True between sending a card and getting the answer. It makes resultOK take the partial-merge
	 * branch.
	 */
	public boolean throwing;
	/**
	 * Set by every reloadController call except the first. config uses it to drop the first of two
	 * pending opponent moves on a reload.
	 */
	public boolean isReloading;
	/**
	 * Set when a trump-swap request is sent. The String branch of resultOK then finishes the swap
	 * and clears the flag.
	 */
	public boolean isChangingCard;
	/**
	 * Set when a swapped card is being taken back. It also tells finishedReturnSample to stop
	 * instead of going on to the draw animation.
	 */
	public boolean isReturningCard;
	public boolean isLeaving;
	/**
	 * True when the opponent has two unreplayed moves in lastMovement. While set, most
	 * opponent-slot indexes are shifted up by one.
	 */
	public boolean doubleMovement;
	/**
	 * True while a request or an animation chain is in progress. Round notifications that arrive
	 * meanwhile are stored in `notification` and replayed when the chain ends.
	 */
	public boolean isDoing=false;
	//para crear ocultar y cambiar el texto del cronometro
	CustomCronometroTextView time; 
	/**
	 * Express-mode countdown. It is cancelled before a new one starts and in onPause.
	 */
	CountDownTimer contador;
	AlertDialogOK ado;
	AlertDialogOKCancel adoc;
	AlertDialogRoundBrisca adrb;
	AlertDialogInfoBrisca adib;
	AlertDialogSampleOKCancel adsoc;
	AlertDialogSampleOK adso;
	/**
	 * Hand index of the card chosen for a trump swap, set in alertSampleOKCancelOK.
	 */
	public int positionCardToReturn;
	/**
	 * Lets the first reloadController call (from the first onResume) leave isReloading false.
	 */
	public boolean firstTime;
	/**
	 * Last game notification deferred while isDoing was true, or one received before any game was
	 * loaded.
	 */
	public Intent notification=null;
	/**
	 * Set once a rematch is requested, so the next successful result only reports creation and
	 * leaves.
	 */
	public boolean isRevenge=false;


	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Loads the deck name before any card drawable is resolved.
		AppData.getInstance().loadDeckName(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// Premium users get the layout without an ad banner. The AdView lookup further down only
		// runs in the non-premium case.
		if(AppData.getInstance().premium) this.setContentView(R.layout.brisca);
		else this.setContentView(R.layout.brisca_publi);


		// Redirects to the tutorial (type 5) the first time, forwarding the game id so the
		// tutorial can come back to it. Because finish() is called inside onCreate, the platform
		// skips onStart/onResume, so the unbound fields are not touched.
		if(!AppData.getInstance().briscaTutorial) {
			Intent intent = new Intent(this, TutorialActivity.class);
			intent.putExtra("type",5);
			intent.putExtra("fromGame",true);
			Bundle extras = getIntent().getExtras();
			if(extras!=null) intent.putExtra("idGame",extras.getLong("idGame", 0));
			else intent.putExtra("idGame",0);
			finish();
			startActivity(intent);
		}else{
			Bundle extras = getIntent().getExtras();
			if(extras!=null){
				//Si viene del tutorial o del perfil la animacion es sin movimiento
				boolean tutorialView=extras.getBoolean("tutorial_view",false);
				boolean profileView=extras.getBoolean("profile_view",false);
				boolean chatView=extras.getBoolean("chat_view",false);
				// Coming back from the tutorial or a profile uses a fade; coming from chat slides
				// the other way; any other entry slides in from the left.
				if(tutorialView || profileView) overridePendingTransition (R.anim.fadeinfull, R.anim.fadeoutfull);
				else if(chatView) overridePendingTransition (R.anim.push_right_in, R.anim.push_right_out);
				else overridePendingTransition (R.anim.push_left_in, R.anim.push_left_out);
			}else overridePendingTransition (R.anim.push_left_in, R.anim.push_left_out);

			if(extras!=null) idGame = extras.getLong("idGame", 0);
			else idGame = 0;
			this.gs = new GameService();
			this.bs = new BriscaService();
			this.loadingView = (LoadingView) findViewById(R.id.loadingView);
			this.stopView = (StopView) findViewById(R.id.stopView);
			// Reset the action flags before any result can arrive. The first fetch is made in
			// onResume through reloadController.
			this.throwing = false;
			this.doubleMovement = false;
			this.isReloading = false;

			deckCard= (CardBriscaImage) findViewById(R.id.imagenRepartir);
			// The deck card is only animated, never played, so taps on it are disabled both on the
			// view and on the card's own isClickable flag.
			deckCard.controller=this;
			deckCard.isClickable=false;
			deckCard.setClickable(false);

			deckImage=(ImageView) findViewById(R.id.imagenBaraja);

			deckCard.setVisibility(View.INVISIBLE);
			deckCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));
			this.isLeaving=false;
			this.throwing = false;
			this.isChangingCard = false;
			this.isReturningCard = false;

			this.setNavBar();

			if(!AppData.getInstance().premium){
				AdView ads=(AdView)findViewById(R.id.ads);
				AdRequest adRequest = new AdRequest.Builder().build();
				ads.loadAd(adRequest);				
			}

			this.labelHisNick = (TextView)findViewById(R.id.text_opponent);
			this.imageMyTurn = (ImageView) findViewById(R.id.imagen_luz_propia);
			this.imageHisTurn = (ImageView) findViewById(R.id.imagen_luz_cpu);
			// Opens the opponent's profile only when the opponent id is nonzero. The game id is
			// passed along so the profile screen can return here.
			this.labelHisNick.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					if(brisca.game.opponent.idUser!=0){
						Intent intent = new Intent(BriscaActivity.this, ProfileActivity.class);
						intent.putExtra("idUserProfile", brisca.game.opponent.idUser);
						intent.putExtra("idGame", idGame);
						intent.putExtra("isFromBrisca", true);

						finish();
						startActivity(intent);
					}
				}
			});
			tableCard1= (CardBriscaImage) findViewById(R.id.imagenCartaTirada1);
			tableCard2= (CardBriscaImage) findViewById(R.id.imagenCartaTirada2);
			tableFantasma= (CardBriscaImage) findViewById(R.id.imagenCartaFantasma);
			sampleImage=(CardBriscaImage) findViewById(R.id.imagenPinte);
			// The trump and swap slots are display-only, so clicks are disabled on them the same
			// way as on the deck card.
			sampleImage.setClickable(false);
			sampleImage.isClickable=false;
			sampleIChange=(CardBriscaImage) findViewById(R.id.imagenPicadaPropia);
			sampleIChange.setClickable(false);
			sampleIChange.isClickable=false;


			Button buttonReturn=(Button) findViewById(R.id.buttonReturn);
			buttonReturn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Offers to take back a swapped card only when one exists and belongs to this
					// player. The confirmation returns code -9, which alertOKCancelOK uses to send
					// the return request.
					if(brisca.sampleCardChange!=null && brisca.sampleCardOwner==AppData.getInstance().user.idUser) {
						adoc.showAlertOKCancel("Aviso", "¿Estás seguro de querer recuperar tu carta?", BriscaActivity.this, context, -9);
					}
				}
			});

			sampleHeChange=(CardBriscaImage) findViewById(R.id.imagenPicadaOpponente);
			sampleHeChange.setClickable(false);
			sampleHeChange.isClickable=false;


			// Must run after the deck, trump, swap and table views are bound, because it
			// configures each of them with an empty card.
			this.setCartasMesa();

			this.firstTime=true;
			ImageButton bInfo = (ImageButton)findViewById(R.id.btnInfo);
			bInfo.setOnClickListener(this);

			time=(CustomCronometroTextView) findViewById(R.id.txt_time);

			// The dialogs are created here because onPause and reloadController dismiss all six,
			// and the first reloadController runs from onResume.
			ado=new AlertDialogOK();
			adoc=new AlertDialogOKCancel();
			adib = new AlertDialogInfoBrisca();
			adrb=new AlertDialogRoundBrisca();
			adsoc=new AlertDialogSampleOKCancel();
			adso=new AlertDialogSampleOK();

			// Default finish panel. showAlertFinishRevenge later rebinds these fields to the
			// rematch panel.
			alerta=(LinearLayout) findViewById(R.id.llAlert);
			tituloAlerta=(TextView)findViewById(R.id.tituloAlertDialogOkCancel);
			msgAlerta=(TextView)findViewById(R.id.textoAlertDialogOkCancel);
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Clears any loading overlay left from before the pause; reloadController raises it again
		// for the fetch.
		this.loadingViewHidden(true);

		/* OBTENER EL SINGLETON QUE NOS PERMITE UTILIZAR EL NOTIFICATIONMANAGER */
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		/* HACEMOS UN CANCEL DE LAS NOTIFICACIONES */
		mNotificationManager.cancelAll();

		// Game and chat broadcasts use the action "Notification". The receiver is unregistered in
		// onPause, so the two calls must stay paired.
		registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"));

		// Every resume refetches the full game, because onPause stops the services and may have
		// lost a pending answer.
		this.reloadController();
	}

	/**
	 * The leave button sends code 0 through the OK/Cancel dialog, and alertOKCancelOK treats any
	 * code other than -9 and 5 as leaving the game.
	 */
	public void setNavBar(){
		this.navBar = (RelativeLayout)findViewById(R.id.navbar_games);

		ImageButton bBack = (ImageButton)findViewById(R.id.navbar_btn_back);
		bBack.setVisibility(View.VISIBLE);
		bBack.setOnClickListener(this);

		this.bLeave = (ImageButton)findViewById(R.id.navbar_btn_leave);
		this.bLeave.setVisibility(View.VISIBLE);
		this.bLeave.setOnClickListener(this);

		this.bChat = (ImageButton)findViewById(R.id.navbar_btn_chat);
		this.bChat.setVisibility(View.VISIBLE);
		this.bChat.setOnClickListener(this);
		this.bChat.setTag("1");
	}

	/**
	 * Decodes the drawable named by card.name, rotates it by `grados` degrees and sets the rotated
	 * bitmap on the same view. If decoding returns null the view keeps its image. For example, 90
	 * turns an upright card sideways for the trump slot.
	 */
	public void girarSampleCard(CardBriscaImage card, int grados)
	{
		Bitmap bMap = BitmapFactory.decodeResource(getResources(), getDrawable(this,card.name));
		Matrix mat = new Matrix();
		mat.postRotate(grados);
		if(bMap != null )
		{

			Bitmap bMapRotate = Bitmap.createBitmap(bMap, 0,  0,  bMap.getWidth(),  bMap.getHeight(),  mat, true);
			card.setImageBitmap(bMapRotate);

		}
	}

	/**
	 * Dispatches the navbar and info buttons. The info dialog is offered only while the game is
	 * not ended, aborted or expired.
	 */
	public void onClick(View v){
		int buttonId = v.getId();
		switch(buttonId){
		case R.id.navbar_btn_back:
			this.exitGame();
			break;
		case R.id.navbar_btn_leave:
			adoc.showAlertOKCancel("Abandono", "¿Estás seguro de que deseas abandonar la partida? Se te apuntará como una derrota", BriscaActivity.this, context, 0);
			break;
		case R.id.navbar_btn_chat:
			this.goChat();
			break;
		case R.id.btnInfo:
			if(brisca.game.status!=GameModel.GAME_ENDED && brisca.game.status!=GameModel.GAME_ABORTED && brisca.game.status!=GameModel.GAME_EXPIRED) {
				adib.showAlertDialogInfoBrisca(brisca.game.opponent.nick, brisca.myScores, brisca.opponentScores, brisca.game.pointsForGame, BriscaActivity.this, context, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed(){
		this.exitGame();
	}

	/**
	 * Buzzes only when a notification is still held, then returns to the menu. finish() comes
	 * before startActivity so this screen does not stay on the back stack.
	 */
	public void exitGame(){
		if(notification!=null && AppData.getInstance().vibration) {
			Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(VIBRATE_TIME);
		}
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("animation", true);
		finish();
		startActivity(intent);
	}

	@Override
	protected void onPause(){
		// Shuts everything down: overlays, service tasks (so no delegate callback arrives while
		// paused), the countdown, the global game id and every dialog, then the receiver
		// registered in onResume.
		super.onPause();
		this.loadingViewHidden(true);
		this.stopViewHidden(true);
		gs.stopTask();
		bs.stopTask();
		if(contador!=null){
			contador.cancel();
		}
		// config sets this back to the loaded game's id; 0 marks that no game screen is active.
		AppData.getInstance().idGame=0;
		ado.dismiss();
		adoc.dismiss();
		adrb.dismiss();
		adib.dismiss();
		adsoc.dismiss();
		adso.dismiss();

		unregisterReceiver(mHandleNotificationReceived);
	}

	public void setCartasMesa(){
		// Builds the slot lists in the order of the id arrays, so list index i is always hand slot
		// i. Opponent slots are raised above other views so the cards flying in stay visible.
		for(int i=0; i<myImages.length;i++){
			CardBriscaImage card = (CardBriscaImage) findViewById(myImages[i]);
			card.configWithEmptyCard(this,this,i);
			this.arrayMyImages.add(card);
		}
		for(int i = 0; i < hisImages.length; i++){
			CardBriscaImage card = (CardBriscaImage) findViewById(hisImages[i]);
			card.configWithEmptyCard(this, this, i);
			card.bringToFront();
			this.arrayHisImages.add(card);
		}
		this.deckCard.configWithEmptySampleCard(context,this);
		this.sampleImage.configWithEmptySampleCard(context,this);
		this.sampleIChange.configWithEmptySampleCard(context,this);
		this.sampleHeChange.configWithEmptySampleCard(context,this);

		this.tableCard1.configWithEmptySampleCard(context,this);
		this.tableCard2.configWithEmptySampleCard(context,this);
	}

	/**
	 * Besides visibility, mDisplayBlocked is switched on the overlay itself. bringToFront is
	 * needed so the overlay covers cards raised earlier by animations.
	 */
	public void loadingViewHidden(boolean hidden){
		if(hidden){
			this.loadingView.setVisibility(View.INVISIBLE);
			this.loadingView.mDisplayBlocked = false;
		}else{
			loadingView.bringToFront();
			this.loadingView.setVisibility(View.VISIBLE);
			this.loadingView.mDisplayBlocked=true;
		}
	}
	/**
	 * Same switch as loadingViewHidden, for the gray overlay that blocks touches during
	 * animations.
	 */
	public void stopViewHidden(boolean hidden){
		if(hidden){
			this.stopView.setVisibility(View.INVISIBLE);
			this.stopView.mDisplayBlocked = false;
		}else{
			stopView.bringToFront();
			this.stopView.setVisibility(View.VISIBLE);
			this.stopView.mDisplayBlocked=true;
		}
	}
	///////////////////////////////////////////////////////
	/////////////  Game  delegate    ///////////////////////
	///////////////////////////////////////////////////////
	@Override
	public void gamesResult(Object result){
		// Both delegates funnel into the same handlers, so resultOK has to tell results apart by
		// flags and result type rather than by which service answered.
		this.resultOK(result);
	}

	@Override
	public void gamesFault(int faultType, String description){
		this.resultError(faultType, description);
	}
	///////////////////////////////////////////////////////
	/////////////  Brisca  delegate  ///////////////////////
	///////////////////////////////////////////////////////

	@Override
	public void briscasResult(Object result){
		this.resultOK(result);
	}
	@Override
	public void briscasFault(int faultType, String description){
		this.resultError(faultType, description);
	}

	/**
	 * Branch order matters: the rematch flag wins, then String answers (leave, swap, return,
	 * confirmation), then the reply to a thrown card, and finally a complete game model.
	 */
	public void resultOK(Object result){
		//Asignamos aqui los valores recibidos a game y brisca
		this.loadingViewHidden(true);
		this.stopViewHidden(true);
		// In express mode a negative seconds value means no clock, so a visible timer is hidden
		// before the result is applied.
		if(brisca!=null && brisca.game!=null && brisca.game.express && brisca.game.seconds<0 && time.getVisibility()==View.VISIBLE){
			time.setVisibility(View.INVISIBLE);
		}

		// Marks the screen busy for the whole handling. Each branch clears it at the end of its
		// own flow or animation chain.
		this.isDoing=true;

		if(this.isRevenge){
			// Code -1 makes alertOK call exitGame once the rematch notice is acknowledged.
			ado.showAlertOK("Aviso","Partida creada con éxito", BriscaActivity.this, context, -1);
		} else if(result.getClass() == String.class) {
			//si es string es aborto o permitir continuar
			if(this.isLeaving){
				// The leave request succeeded, so the stored hand for this game is deleted before
				// going back to the menu.
				BriscaModel.removeMyHandFromPreferences(context, idGame);
				this.exitGame();
			}
			if(this.isChangingCard){
				this.isChangingCard = false;
				// The swap succeeded, and positionCardToReturn names the hand card that went to
				// the trump. For example, with hand [A,B,C] and position 1, B is shown in the swap
				// slot, stored as sampleCardChange and removed, leaving [A,C], which is saved to
				// preferences.
				final int position = this.positionCardToReturn;
				CardModel card = this.brisca.game.myHand.get(position);
				this.sampleIChange.setImageResource(getDrawable(context, card.nameImage()));
				this.sampleIChange.setVisibility(View.VISIBLE);
				CardBriscaImage imageCard = this.arrayMyImages.get(position);
				imageCard.setVisibility(View.INVISIBLE);
				imageCard.setImageResource(getDrawable(context, "fondo_carta_invisible"));
				// The slot is reset without animation because the card view may still sit where it
				// was dragged.
				imageCard.returnToInitialPositionWithoutAnimation();
				this.brisca.sampleCardChange = new CardModel(card);
				this.brisca.sampleCardOwner = AppData.getInstance().user.idUser;

				this.brisca.game.myHand.remove(position);
				this.brisca.saveMyHandToPreferences(context);

				// Both runnables are queued on the main thread with the same 300 ms delay and in
				// this order. The slots are therefore redrawn from the shortened hand before
				// finishedSetCardChange reveals the slot and hides the freed last one.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					public void run(){
						setRealPositionCards();
					}
				}, 300);

				Handler handler2 = new Handler();
				handler2.postDelayed(new Runnable(){
					public void run(){
						finishedSetCardChange(position);
					}
				}, 300);
			}else if(this.isReturningCard){
				// The returned card is appended at the end of the hand, persisted, and animated
				// back. returnSample sees isReturningCard and ends the chain afterwards.
				this.brisca.game.myHand.add(this.brisca.sampleCardChange);
				this.brisca.saveMyHandToPreferences(context);
				this.returnSample();
			}else{
				// The opponent accepted the next round, so the game is fetched again with the
				// loading overlay up.
				if(result.equals("YES")){
					//SI EL RIVAL ACEPTA, PEDIR MI MANO PERO SIN MATCHID A NULO
					this.loadingViewHidden(false);
					this.gs.getOne(this.idGame, AppData.getInstance().user.idUser, this);
				} else if(result.equals("NO")){
					// A finished game shows the result panel, with a rematch button when the
					// opponent id is nonzero, and deletes the stored hand. A game still running
					// either waits for the opponent or, in express mode, reloads.
					if(this.brisca.game.status==GameModel.GAME_ENDED){
						//SI EL ESTADO ES FINALIZADO, MUESTRO MENSAJE
						String title = "";
						String msg="";
						// Compares final points. For example, 61 to 59 gives the victory text, 59
						// to 61 the loss text, and equal points the draw text.
						if(this.brisca.myScores.points>this.brisca.opponentScores.points){
							title="¡Enhorabuena!";
							msg = "Has ganado la partida a "+this.brisca.game.opponent.nick+" por "+this.brisca.myScores.points+" a "+this.brisca.opponentScores.points+" puntos. ¡Gran victoria!";
						}else if(this.brisca.myScores.points<this.brisca.opponentScores.points){
							title="¡Oooooh...!";
							msg = "Has perdido la partida con "+this.brisca.game.opponent.nick+" por "+this.brisca.myScores.points+" a "+this.brisca.opponentScores.points+" puntos. ¡Lo sentimos!";
						}else{
							title="¡Empate!";
							msg = "Has empatado la partida con "+this.brisca.game.opponent.nick+" a "+this.brisca.opponentScores.points+" puntos. Dejémoslo en que sois igual de buenos... o malos";

						}
						if(this.brisca.game.opponent.idUser!=0){
							showAlertFinishRevenge(title,msg);
						}else showAlertFinish(title,msg);
						this.bLeave.setVisibility(View.INVISIBLE);
						this.deckImage.setVisibility(View.INVISIBLE);
						this.deckImage.setImageResource(getDrawable(context,"fondo_carta_transparente"));
						this.deckCard.setVisibility(View.INVISIBLE);
						this.deckCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));

						BriscaModel.removeMyHandFromPreferences(context, idGame);
					}else{
						if(this.brisca.game.express==false){
							showAlertFinish("Aviso","Esperando que el rival acepte continuar la partida...");
						}else{
							// The reload's own chain clears isDoing and replays a held notification.
							reloadController();
							return;
						}
					}
					this.isDoing = false;
					if(notification!=null){
						this.notificationReceived(notification);
					}
				}
			}
		}else if(this.throwing){
			//nueva carta sobre la mesa. robo? etc. (me devuelven el match entero)
			BriscaModel aux = (BriscaModel)result;
			// Reply to my thrown card. Only the shared fields are copied from the server, so my
			// locally ordered myHand and the table list, which already holds my card, are kept.
			this.brisca.game.deckSize = aux.game.deckSize;
			this.brisca.game.turn = aux.game.turn;
			this.brisca.game.opponentHandSize = aux.game.opponentHandSize;
			this.brisca.game.confirmation1 = aux.game.confirmation1;
			this.brisca.game.confirmation2 = aux.game.confirmation2;
			this.brisca.game.status = aux.game.status;
			this.brisca.game.countRound = aux.game.countRound;
			this.brisca.stolenCard = aux.stolenCard;
			this.brisca.sampleCardAction = aux.sampleCardAction;
			this.brisca.sampleCardOwner = aux.sampleCardOwner;
			this.brisca.sampleCard = aux.sampleCard;
			this.brisca.sampleCardChange = aux.sampleCardChange;
			this.brisca.lastTurn = aux.lastTurn;
			this.brisca.lastWinner = aux.lastWinner;
			this.brisca.myScores = aux.myScores;
			this.brisca.opponentScores = aux.opponentScores;
			this.brisca.haveToStole  = aux.haveToStole ;
			this.brisca.game.seconds=aux.game.seconds;

			// When the opponent owns a swapped trump card and the action is not 2, the hand count
			// from the server is one short for drawing, so one slot is added. The same adjustment
			// follows a full reload.
			if(this.brisca.sampleCardAction!=2 && this.brisca.sampleCardOwner != 0 && this.brisca.sampleCardOwner != AppData.getInstance().user.idUser) this.brisca.game.opponentHandSize++;

			this.sampleIChange.setVisibility(View.INVISIBLE);
			this.sampleIChange.setImageResource(getDrawable(context, "fondo_carta_invisible"));
			this.sampleHeChange.setVisibility(View.INVISIBLE);
			this.sampleHeChange.setImageResource(getDrawable(context, "fondo_carta_invisible"));

			if(this.brisca.sampleCardOwner == AppData.getInstance().user.idUser){
				//Si soy yo el que pinté
				this.sampleIChange.setImageResource(getDrawable(context, this.brisca.sampleCardChange.nameImage()));
				this.sampleIChange.setVisibility(View.VISIBLE);
			}

			this.deckCard.setVisibility(View.INVISIBLE);
			this.deckCard.setImageResource(getDrawable(context, "fondo_carta_transparente"));

			this.deckImage.setImageResource(getDrawable(context, CardModel.getReverso()));
			this.deckImage.setVisibility(View.VISIBLE);
			// With cards left the pile shows a stack drawn from nameDeck(deckSize, 40). With none
			// left the trump and swap images are hidden. If a draw is still due, a two-card pile
			// is shown at full alpha; otherwise the trump suit icon is shown at alpha 100 out of
			// 255.
			if(this.brisca.game.deckSize != 0 ){
				this.deckImage.setImageResource(getDrawable(this,CardModel.nameDeck(this.brisca.game.deckSize,40)));
				this.deckImage.setAlpha(255);
			}else{
				this.deckCard.setVisibility(View.INVISIBLE);
				this.deckCard.setImageResource(getDrawable(context, "fondo_carta_transparente"));

				this.sampleImage.setVisibility(View.INVISIBLE);
				this.sampleImage.setImageResource(getDrawable(context, "fondo_carta_invisible"));
				this.sampleIChange.setVisibility(View.INVISIBLE);
				this.sampleIChange.setImageResource(getDrawable(context, "fondo_carta_invisible"));
				this.sampleHeChange.setVisibility(View.INVISIBLE);
				this.sampleHeChange.setImageResource(getDrawable(context, "fondo_carta_invisible"));

				if(this.brisca.haveToStole){
					this.deckImage.setAlpha(255);
					this.deckImage.setImageResource(getDrawable(this,CardModel.nameDeck(2,40)));
				}else{
					//Sin baraja se muestra el icono del palo de la pinta
					switch (this.brisca.sampleCard.suit) {
					case CardModel.GOLDS:
						this.deckImage.setImageResource(getDrawable( this,"icon_oros"));
						break;
					case CardModel.SWORDS:
						this.deckImage.setImageResource(getDrawable(this,"icon_espadas"));
						break;
					case CardModel.CLUBS:
						this.deckImage.setImageResource(getDrawable(this,"icon_bastos"));

						break;
					case CardModel.CUPS:
						this.deckImage.setImageResource(getDrawable(this,"icon_copas"));

						break;
					}
					this.deckImage.setAlpha(100);
				}
			}

			// The stored hand replaces the server's order. Cards the server added but the stored
			// list lacks (a swapped-back card of mine, a drawn card) are appended before the
			// merged hand is saved again.
			List<CardModel> cards  = this.brisca.loadMyHandFromPreferences(context);

			//Compruebo si estoy haciendo un robo o devolucion de picada para agregar carta a robar o picada a cambiar
			if(cards!=null){
				if(this.brisca.sampleCardAction == 2 && this.brisca.sampleCardOwner == AppData.getInstance().user.idUser && !this.brisca.existCard(this.brisca.sampleCardChange, cards)) cards.add(this.brisca.sampleCardChange);
				if(this.brisca.haveToStole && !this.brisca.existCard(this.brisca.stolenCard, cards)) cards.add(this.brisca.stolenCard);
				this.brisca.game.myHand = cards;
				this.brisca.saveMyHandToPreferences(context);
			}

			// Finds the drawn card's index by suit and number. For example, in [X, Y, drawn] the
			// loop stops at 2. The slot is hidden so the draw animation can reveal it later.
			if(this.brisca.haveToStole){
				//Pongo la carta que he robado
				int position=0;
				for(CardModel card : this.brisca.game.myHand){
					if(card.suit == this.brisca.stolenCard.suit && card.number == this.brisca.stolenCard.number){
						break;
					}
					position++;
				}

				CardBriscaImage cardImage = this.arrayMyImages.get(position);
				CardModel card = this.brisca.game.myHand.get(position);
				cardImage.configWithCard(context,card, this, position,false);
				cardImage.setVisibility(View.INVISIBLE);
				cardImage.setImageResource(getDrawable(context,"fondo_carta_invisible"));
			}

			// Keeps the gray overlay up; the animation chain started by animateWinning lowers it
			// when it ends.
			this.throwing = false;
			this.stopViewHidden(false);
			this.sampleImage.setImageWithCard(this.brisca.sampleCard,context,false);
			girarSampleCard(this.sampleImage,90);
			if(this.brisca.game.express){
				if(contador!=null){
					contador.cancel();
				}
				// A value of -1 means no clock. Otherwise the text is always "00:" plus two
				// digits: 7 seconds shows "00:07" and 25 shows "00:25". The timer then ticks once
				// per 1000 ms down to "00:00".
				if(this.brisca.game.seconds!=-1){
					if(this.brisca.game.seconds>9){
						time.setText("00:"+this.brisca.game.seconds);
					}else{
						time.setText("00:0"+this.brisca.game.seconds);
					}
					if(time.getVisibility()!=View.VISIBLE){
						time.setVisibility(View.VISIBLE);
					}
					contador= new CountDownTimer(this.brisca.game.seconds*1000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							if(millisUntilFinished/1000>9){
								time.setText("00:"+millisUntilFinished/1000);
							}else{
								time.setText("00:0"+millisUntilFinished/1000);
							}
						}

						@Override
						public void onFinish() {
							time.setText("00:00");
						}
					}.start();
				}else if(time.getVisibility()==View.VISIBLE){
					time.setVisibility(View.INVISIBLE);
				}
			}

			// Sweeps the trick if both table cards are down, then goes on to draws or ends the
			// chain.
			this.animateWinning();

		}else{
			//nuevo game entero. solo puedo tener este cambio si no estoy en throwing
			BriscaModel aux = (BriscaModel)result;
			// When the new model has an empty deck, no cards in either hand and an empty table,
			// the previous table list is carried into it before it replaces the old model.
			if(this.brisca!=null && aux.game.deckSize == 0 && aux.game.myHand!=null && aux.game.myHand.size()==0 && aux.game.opponentHandSize == 0  && aux.table.size() == 0){
				aux.table = this.brisca.table;
				this.brisca = aux;
			}else{
				this.brisca = aux;
			}
			if(this.brisca.sampleCardAction!=2 && this.brisca.sampleCardOwner != 0 && this.brisca.sampleCardOwner != AppData.getInstance().user.idUser) this.brisca.game.opponentHandSize++;

			// The server reports unread chat, so the chat button turns red and its tag becomes
			// "2".
			if(this.brisca.game.pendingMessages){
				Resources r = this.context.getResources();
				int picId = r.getIdentifier("iconochatrojo", "drawable","com.gallevel.games.cartados");
				this.bChat.setBackgroundResource(picId);
				this.bChat.setTag("2");
			}

			if(this.brisca.game.express){
				if(contador!=null){
					contador.cancel();
				}
				if(this.brisca.game.seconds!=-1){
					if(this.brisca.game.seconds>9){
						time.setText("00:"+this.brisca.game.seconds);
					}else{
						time.setText("00:0"+this.brisca.game.seconds);
					}
					if(time.getVisibility()!=View.VISIBLE){
						time.setVisibility(View.VISIBLE);
					}
					contador= new CountDownTimer(this.brisca.game.seconds*1000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							if(millisUntilFinished/1000>9){
								time.setText("00:"+millisUntilFinished/1000);
							}else{
								time.setText("00:0"+millisUntilFinished/1000);
							}
						}

						@Override
						public void onFinish() {
							time.setText("00:00");
						}
					}.start();
				}else if(time.getVisibility()==View.VISIBLE){
					time.setVisibility(View.INVISIBLE);
				}
			}

			// The new model is fully set up and the timer is running, so config decides what to
			// replay or show.
			this.config();

		}
	}

	/**
	 * A failed throw puts the card back at its old index and saves it, unless the fault type is 8.
	 * Code -2 sends the user to the menu after the error dialog.
	 */
	public void resultError(int faultType, String description){
		this.loadingViewHidden(true);
		if(this.throwing && faultType!=8){
			//LE DEVUELVO LA CARTA A MI MANO SI ME HA DADO ERROR
			this.brisca.game.myHand.add(this.positionThrowing, cardErrorThrowing);
			this.brisca.saveMyHandToPreferences(context);
		}
		ado.showAlertOK("Error",description, BriscaActivity.this, context, -2);
	}

	/**
	 * Chooses what to show for a freshly loaded game: aborted and expired games get a final panel;
	 * a pending opponent move gets replayed by animation; anything else goes to config2.
	 */
	public void config(){
		this.labelHisNick.setText(this.brisca.game.opponent.nick);

		// Published globally while this game is on screen; onPause resets it to 0.
		AppData.getInstance().idGame = this.brisca.game.idGame;
		String msg;
		if(this.brisca.game.status==GameModel.GAME_ABORTED){
			// The message depends on who aborted the game: me means a loss, otherwise a win.
			if(this.brisca.game.idAbortedBy==AppData.getInstance().user.idUser){
				msg="Abandonaste la partida, así que has perdido...";
			}else{
				msg=this.brisca.game.opponent.nick+" abandonó la partida, así que... ¡has ganado!";
			}
			if(this.brisca.game.opponent.idUser!=0){
				showAlertFinishRevenge("Partida abandonada",msg);
			}else showAlertFinish("Partida abandonada",msg);	
			this.bLeave.setVisibility(View.INVISIBLE);
			this.deckImage.setVisibility(View.INVISIBLE);
			this.deckImage.setImageResource(getDrawable(context,"fondo_carta_transparente"));
			this.deckCard.setVisibility(View.INVISIBLE);
			this.deckCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));
			this.deckImage.setVisibility(View.INVISIBLE);
			this.deckImage.setImageResource(getDrawable(context,"fondo_carta_transparente"));

			BriscaModel.removeMyHandFromPreferences(context, idGame);
			this.isDoing=false;
			if(notification!=null){
				this.notificationReceived(notification);
			}
		}else if(this.brisca.game.status==GameModel.GAME_EXPIRED){
			if(this.brisca.game.turn==-1){
				msg="La partida expiró porque nadie confirmó la ronda, así que has empatado";
			}else if(this.brisca.game.turn==AppData.getInstance().user.idUser){
				msg="La partida expiró porque no jugaste tu turno, así que has perdido...";
			}else{
				msg="La partida expiró porque "+this.brisca.game.opponent.nick+" no jugó su turno, así que... ¡has ganado!";
			}
			if(this.brisca.game.opponent.idUser!=0){
				showAlertFinishRevenge("Partida expirada",msg);
			}else showAlertFinish("Partida expirada",msg);	

			this.bLeave.setVisibility(View.INVISIBLE);
			this.deckImage.setVisibility(View.INVISIBLE);
			this.deckImage.setImageResource(getDrawable(context,"fondo_carta_transparente"));
			this.deckCard.setVisibility(View.INVISIBLE);
			this.deckCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));
			this.deckImage.setVisibility(View.INVISIBLE);
			this.deckImage.setImageResource(getDrawable(context,"fondo_carta_transparente"));

			BriscaModel.removeMyHandFromPreferences(context, idGame);
			this.isDoing=false;
			if(notification!=null){
				this.notificationReceived(notification);
			}
		}else if(
				((this.brisca.lastTurn!=AppData.getInstance().user.idUser && this.brisca.game.lastMovement.size()!=0 
				&& (this.brisca.game.confirmation1==0 && this.brisca.game.confirmation2==0)) 
				|| (this.brisca.lastTurn!=AppData.getInstance().user.idUser && this.brisca.game.lastMovement.size()!=0 
				&& ((this.brisca.game.confirmation1==AppData.getInstance().user.idUser && this.brisca.game.confirmation2!=0) 
				|| (this.brisca.game.confirmation2==AppData.getInstance().user.idUser && this.brisca.game.confirmation1!=0)))) 
				|| (this.brisca.lastTurn!=AppData.getInstance().user.idUser && this.brisca.game.lastMovement.size()!=0 
				&& ((this.brisca.game.status==GameModel.GAME_ENDED || (this.brisca.game.myHand.size()==0 && this.brisca.game.opponentHandSize==0)) 
					&& this.brisca.game.confirmation1!=AppData.getInstance().user.idUser && this.brisca.game.confirmation2!=AppData.getInstance().user.idUser
				))
				){
			if(this.brisca.lastTurn!=AppData.getInstance().user.idUser && this.brisca.game.lastMovement.size()!=0 
					&& ((this.brisca.game.status==GameModel.GAME_ENDED || (this.brisca.game.myHand.size()==0 && this.brisca.game.opponentHandSize==0)) 
							&& (this.brisca.game.confirmation1==AppData.getInstance().user.idUser || this.brisca.game.confirmation2==AppData.getInstance().user.idUser))
					){
				this.config2();
			}else{
				//PINTAR LAS CARTAS Y LUEGO ANIMAR LA ÚLTIMA TIRADA DEL RIVAL
				if(this.brisca.game.status==GameModel.GAME_ENDED){
					this.bLeave.setVisibility(View.INVISIBLE);
				}
				List<CardModel> cards  = this.brisca.loadMyHandFromPreferences(context);
				//Compruebo si estoy haciendo un robo o devolucion de picada para agregar carta a robar o picada a cambiar
				if(cards!=null){
					// Same merge as in the throw reply: the stored order wins, and the
					// swapped-back or drawn card is appended if missing.
					if(this.brisca.sampleCardAction == 2 && this.brisca.sampleCardOwner == AppData.getInstance().user.idUser && !this.brisca.existCard(this.brisca.sampleCardChange, cards)) cards.add(this.brisca.sampleCardChange);
					if(this.brisca.haveToStole && !this.brisca.existCard(this.brisca.stolenCard, cards)) cards.add(this.brisca.stolenCard);
					this.brisca.game.myHand = cards;
					this.brisca.saveMyHandToPreferences(context);
				}
				// On a repeated reload with two pending moves, or after my own action-1 swap, the
				// first move is dropped together with the draw flag, the sample action and the
				// table. Only the latest opponent move is then animated.
				if((isReloading && this.brisca.game.lastMovement.size()==2) || (this.brisca.sampleCardAction==1 && this.brisca.sampleCardOwner == AppData.getInstance().user.idUser)){
					this.brisca.game.lastMovement.remove(0);
					this.brisca.sampleCardAction=0;
					this.brisca.haveToStole=false;
					this.brisca.table.removeAll(this.brisca.table);
					isReloading=false;
				}

				this.deckCard.setVisibility(View.INVISIBLE);
				this.deckCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));
				deckImage.setImageResource(getDrawable(context,CardModel.getReverso()));
				this.deckImage.setVisibility(View.VISIBLE);

				// A second pending opponent move shifts most opponent slot indexes by one until
				// the replay finishes.
				if(this.brisca.game.lastMovement.size()==2) {
					doubleMovement=true;
				}

				if(this.brisca.game.deckSize != 0 ){
					this.deckImage.setImageResource(getDrawable(this,CardModel.nameDeck(this.brisca.game.deckSize,40)));
					this.deckImage.setAlpha(255);
				}else{

					this.deckCard.setVisibility(View.INVISIBLE);
					this.deckCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));

					this.sampleImage.setVisibility(View.INVISIBLE);
					this.sampleImage.setImageResource(getDrawable(context,"fondo_carta_invisible"));
					this.sampleIChange.setVisibility(View.INVISIBLE);
					this.sampleIChange.setImageResource(getDrawable(context,"fondo_carta_invisible"));
					this.sampleHeChange.setVisibility(View.INVISIBLE);
					this.sampleHeChange.setImageResource(getDrawable(context,"fondo_carta_invisible"));

					if(this.brisca.haveToStole){
						this.deckImage.setAlpha(255);
						this.deckImage.setImageResource(getDrawable(this,CardModel.nameDeck(2,40)));
					}else{
						switch (this.brisca.sampleCard.suit) {
						case CardModel.GOLDS:
							this.deckImage.setImageResource(getDrawable(this,"icon_oros"));
							break;
						case CardModel.SWORDS:
							this.deckImage.setImageResource(getDrawable(this,"icon_espadas"));
							break;
						case CardModel.CLUBS:
							this.deckImage.setImageResource(getDrawable(this,"icon_bastos"));

							break;
						case CardModel.CUPS:
							this.deckImage.setImageResource(getDrawable(this,"icon_copas"));

							break;
						}
						this.deckImage.setAlpha(100);
					}
				}
				this.configImageCards();
				this.selectTurnImages();
				// Last trick with no draws: both of the opponent's remaining cards are shown face
				// down, at slots opponentHandSize+1 and opponentHandSize. For example, with
				// opponentHandSize 0 these are slots 1 and 0. The throw is then replayed after 300
				// ms.
				if(this.brisca.game.deckSize==0 && this.brisca.game.lastMovement.size()==2 && !this.brisca.haveToStole){
					//SI SE HA TIRADO EN ESTE TURNO PERO NADIE HA ROBADO (OSEA, ULTIMA MANO)
					//*1. Pongo las cartas del oponente boca abajo

					int opponentHandSize = this.brisca.game.opponentHandSize+1;

					CardBriscaImage cardThrow = this.arrayHisImages.get(opponentHandSize);
					cardThrow.setImageResource(getDrawable(context,CardModel.getReverso()));
					cardThrow.setVisibility(View.VISIBLE);

					opponentHandSize = this.brisca.game.opponentHandSize;

					cardThrow = this.arrayHisImages.get(opponentHandSize);
					cardThrow.setImageResource(getDrawable(context,CardModel.getReverso()));
					cardThrow.setVisibility(View.VISIBLE);

					//activamos gris
					this.stopViewHidden(false);

					Handler handler = new Handler();
					handler.postDelayed(new Runnable(){
						public void run(){
							turnOpponent();
						}
					}, 300);
				}else{
					//Compruebo si se ha intercambiado la picada

					if(this.brisca.sampleCardAction==2){
						if(this.brisca.sampleCardOwner==AppData.getInstance().user.idUser){
							//Si soy yo el que pinté
							int position=0;
							for(CardModel card : this.brisca.game.myHand){
								if(card.suit == this.brisca.sampleCardChange.suit && card.number == this.brisca.sampleCardChange.number){
									break;
								}
								position++;
							}
							CardBriscaImage lastCard = this.arrayMyImages.get(position);
							lastCard.setVisibility(View.INVISIBLE);
							lastCard.setImageResource(getDrawable(context,"fondo_carta_invisible"));
							this.sampleIChange.setImageResource(getDrawable(context, this.brisca.sampleCardChange.nameImage()));
							this.sampleIChange.setVisibility(View.VISIBLE);

						}else{
							//Si el rival cambió la picada
							int opponentHandSize = this.brisca.game.opponentHandSize-2;
							if(this.doubleMovement) opponentHandSize++;

							CardBriscaImage lastCard = this.arrayHisImages.get(opponentHandSize);
							lastCard.setVisibility(View.INVISIBLE);
							lastCard.setImageResource(getDrawable(context,"fondo_carta_invisible"));
							this.sampleHeChange.setImageResource(getDrawable(context, this.brisca.sampleCardChange.nameImage()));
							this.sampleHeChange.setVisibility(View.VISIBLE);
						}
						//CARTA QUE TIRÓ
						int opponentHandSize = this.brisca.game.opponentHandSize-1;
						if(this.doubleMovement) opponentHandSize++;

						CardBriscaImage lastCard = this.arrayHisImages.get(opponentHandSize);
						lastCard.setVisibility(View.INVISIBLE);
						lastCard.setImageResource(getDrawable(context,"fondo_carta_invisible"));

						//CARTA QUE ROBÉ
						int position=0;
						for(CardModel card : this.brisca.game.myHand){
							if(card.suit == this.brisca.stolenCard.suit && card.number == this.brisca.stolenCard.number){
								break;
							}
							position++;
						}

						CardBriscaImage lastCard1 = this.arrayMyImages.get(position);
						lastCard1.setVisibility(View.INVISIBLE);
						lastCard1.setImageResource(getDrawable(context,"fondo_carta_invisible"));

					}else if(this.brisca.haveToStole){
						//CARTA QUE TIRÓ
						int opponentHandSize = this.brisca.game.opponentHandSize-1;
						if(this.doubleMovement) opponentHandSize++;

						CardBriscaImage lastCard = this.arrayHisImages.get(opponentHandSize);
						lastCard.setVisibility(View.INVISIBLE);
						lastCard.setImageResource(getDrawable(context,"fondo_carta_invisible"));

						//CARTA QUE ROBÉ
						int position=0;
						for(CardModel card : this.brisca.game.myHand){
							if(card.suit == this.brisca.stolenCard.suit && card.number == this.brisca.stolenCard.number){
								break;
							}
							position++;
						}
						CardBriscaImage lastCard1 = this.arrayMyImages.get(position);
						lastCard1.setVisibility(View.INVISIBLE);
						lastCard1.setImageResource(getDrawable(context,"fondo_carta_invisible"));
					}

					// Index of the slot the opponent's card is thrown from. For example, with
					// opponentHandSize 2, a draw pending and no double move it is 1; with no draw
					// it becomes 2; an opponent-owned swap lowers it by one. turnOpponent uses the
					// same formula.
					int opponentHandSize = this.brisca.game.opponentHandSize-1;

					if(this.doubleMovement || !this.brisca.haveToStole) opponentHandSize++;
					if(this.brisca.sampleCardAction==2 && this.brisca.sampleCardOwner!=AppData.getInstance().user.idUser){
						opponentHandSize--;
					}
					CardBriscaImage cardThrow = this.arrayHisImages.get(opponentHandSize);
					cardThrow.setImageResource(getDrawable(context,CardModel.getReverso()));
					cardThrow.setVisibility(View.VISIBLE);

					//activamos gris
					stopView.setVisibility(View.VISIBLE);

					Handler handler = new Handler();
					handler.postDelayed(new Runnable(){
						public void run(){
							turnOpponent();
						}
					}, 300);
				}
			}
		}else{
			this.config2();
		}
	}

	/**
	 * Handles the state with no replay: an empty table for both players ends in the round dialog
	 * or the game end. Otherwise it draws the deck and the cards, then runs either the deal
	 * animation or verifyActions.
	 */
	public void config2(){
		if(this.brisca.game.myHand.size()==0 && this.brisca.game.opponentHandSize==0){
			this.deckImage.setVisibility(View.INVISIBLE);
			this.deckImage.setImageResource(getDrawable(context,"fondo_carta_transparente"));
			if(this.brisca.game.status==GameModel.GAME_STARTED){
				this.confirmRound();

			}else if(this.brisca.game.status==GameModel.GAME_ENDED){
				this.endGame();
			}
		}else{
			this.deckCard.setVisibility(View.INVISIBLE);
			this.deckCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));
			this.deckImage.setImageResource(getDrawable(context,CardModel.getReverso()));
			this.deckImage.setVisibility(View.VISIBLE);

			if(this.brisca.game.deckSize != 0 ){
				this.deckImage.setAlpha(255);
				this.deckImage.setImageResource(getDrawable(this,CardModel.nameDeck(this.brisca.game.deckSize,40)));
			}else{
				this.deckCard.setVisibility(View.INVISIBLE);
				this.deckCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));

				this.sampleImage.setVisibility(View.INVISIBLE);
				this.sampleImage.setImageResource(getDrawable(context,"fondo_carta_invisible"));
				this.sampleIChange.setVisibility(View.INVISIBLE);
				this.sampleIChange.setImageResource(getDrawable(context,"fondo_carta_invisible"));
				this.sampleHeChange.setVisibility(View.INVISIBLE);
				this.sampleHeChange.setImageResource(getDrawable(context,"fondo_carta_invisible"));

				if(this.brisca.haveToStole){
					this.deckImage.setAlpha(255);
					this.deckImage.setImageResource(getDrawable(this,CardModel.nameDeck(2,40)));
				}else{
					switch (this.brisca.sampleCard.suit) {
					case CardModel.GOLDS:
						this.deckImage.setImageResource(getDrawable(this,"icon_oros"));
						break;
					case CardModel.SWORDS:
						this.deckImage.setImageResource(getDrawable(this,"icon_espadas"));
						break;
					case CardModel.CLUBS:
						this.deckImage.setImageResource(getDrawable(this,"icon_bastos"));

						break;
					case CardModel.CUPS:
						this.deckImage.setImageResource(getDrawable(this,"icon_copas"));

						break;
					}
					this.deckImage.setAlpha(100);
				}
			}

			List<CardModel> cards  = this.brisca.loadMyHandFromPreferences(context);

			// Three cards each, deckSize 34 and no stored hand are taken as a fresh deal not yet
			// seen here, so the turn lights are set and the deal animation starts from card 0.
			if((this.brisca.game.myHand.size()==3 && this.brisca.game.opponentHandSize==3 && this.brisca.game.deckSize == 34) && cards==null){
				//Aqui tengo que meter el turno para que salga junto con la animacion
				this.selectTurnImages();
				this.firstAnimation(0);
			}else{
				// Same merge of the stored hand as in the other branches before the slots are
				// drawn.
				if(cards!=null){
					if(this.brisca.sampleCardAction == 2 && this.brisca.sampleCardOwner == AppData.getInstance().user.idUser && !this.brisca.existCard(this.brisca.sampleCardChange, cards)) cards.add(this.brisca.sampleCardChange);
					if(this.brisca.haveToStole && !this.brisca.existCard(this.brisca.stolenCard, cards)) cards.add(this.brisca.stolenCard);
					this.brisca.game.myHand = cards;
					this.brisca.saveMyHandToPreferences(context);
				}
				this.configImageCards();
				this.selectTurnImages();
				this.verifyActions();
			}
		}
	}

	/**
	 * Draws all slots from the model. My slots follow myHand order, opponent slots below
	 * opponentHandSize show card backs, and the rest are blanked. Table cards get negative
	 * positions, and the trump is shown only while the deck has cards.
	 */
	public void configImageCards(){
		int myCount = this.brisca.game.myHand.size();
		int hisCount = this.brisca.game.opponentHandSize;
		CardBriscaImage card;

		for(int i = 0; i < 3; i++){
			if(i < myCount){
				card = this.arrayMyImages.get(i);
				card.configWithCard(context,this.brisca.game.myHand.get(i), this,i,false);
				card.setVisibility(View.VISIBLE);
			}else{
				card = this.arrayMyImages.get(i);
				card.setVisibility(View.INVISIBLE);
				card.setImageResource(getDrawable(context,"fondo_carta_invisible"));
			}
		}

		for(int i = 0; i < 3; i++){
			card = this.arrayHisImages.get(i);
			card.setImageResource(getDrawable(context,CardModel.getReverso()));
			if(i < hisCount){
				card.setVisibility(View.VISIBLE);
			}else{
				card.setVisibility(View.INVISIBLE);
				card.setImageResource(getDrawable(context,"fondo_carta_transparente"));
			}
		}

		// Table slots get positions -1 and -2 instead of a hand index.
		if(this.brisca.table.size() == 1){
			CardModel realCard = this.brisca.table.get(0);
			this.tableCard1.configWithCard(context,realCard,this,-1,true);
			this.tableCard1.setVisibility(View.VISIBLE);
		}else if(this.brisca.table.size() == 2){
			this.tableCard1.configWithCard(context,this.brisca.table.get(0),this,-1,true);
			CardModel realCard = this.brisca.table.get(1);
			this.tableCard2.configWithCard(context,realCard,this,-2,true);
			this.tableCard2.setVisibility(View.VISIBLE);
		}

		if(this.brisca.game.deckSize != 0){
			this.sampleImage.setImageWithCard(this.brisca.sampleCard,context,false);
			girarSampleCard(this.sampleImage,90);
			this.sampleImage.setVisibility(View.VISIBLE);

			if(this.brisca.sampleCardChange!=null){
				// My swap slot is shown for a swapped 7 when the trump is not a 2, or for a
				// swapped 2. For example, a swapped 7 with a trump 2 stays hidden.
				if((this.brisca.sampleCardChange.number==7 && this.brisca.sampleCard.number != 2) || this.brisca.sampleCardChange.number ==2){
					if(this.brisca.sampleCardOwner == AppData.getInstance().user.idUser){
						this.sampleIChange.setImageResource(getDrawable(context, this.brisca.sampleCardChange.nameImage()));
						this.sampleIChange.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	public void selectTurnImages(){
		// The turn light is on for whichever side matches game.turn.
		if(this.brisca.game.turn == AppData.getInstance().user.idUser){
			imageMyTurn.setImageResource(getDrawable(context,TURN_ON_IMAGE));
			imageHisTurn.setImageResource(getDrawable(context,TURN_OFF_IMAGE));
		}else{
			imageMyTurn.setImageResource(getDrawable(context,TURN_OFF_IMAGE));
			imageHisTurn.setImageResource(getDrawable(context,TURN_ON_IMAGE));
		}
	}

	public void confirmRound(){

		this.deckImage.setVisibility(View.INVISIBLE);
		this.deckImage.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		this.deckCard.setVisibility(View.INVISIBLE);
		this.deckCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		if(this.brisca.game.confirmation1==AppData.getInstance().user.idUser || this.brisca.game.confirmation2==AppData.getInstance().user.idUser){
			showAlertFinish("Aviso", "Esperando que el rival acepte continuar la partida...");
		}else{
			adrb.showAlertDialogRoundBrisca(this.brisca.game.opponent.nick,this.brisca.myScores,this.brisca.opponentScores,this.brisca.game.pointsForGame,this.brisca.lastWinner,BriscaActivity.this, context, 0);
		}
		this.isDoing=false;
		if(notification!=null){
			this.notificationReceived(notification);
		}
	}

	public void endGame(){
		if(this.brisca.game.confirmation1!=AppData.getInstance().user.idUser && this.brisca.game.confirmation2!=AppData.getInstance().user.idUser){
			adrb.showFinalAlertDialogRoundBrisca(this.brisca.game.opponent.nick,this.brisca.myScores,this.brisca.opponentScores,this.brisca.game.pointsForGame,this.brisca.lastWinner,BriscaActivity.this, context, 0);
			this.bLeave.setVisibility(View.INVISIBLE);
			this.deckImage.setVisibility(View.INVISIBLE);
			this.deckImage.setImageResource(getDrawable(context,"fondo_carta_transparente"));
			this.deckCard.setVisibility(View.INVISIBLE);
			this.deckCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		}else{
			String title = "";
			String msg="";
			if(this.brisca.myScores.points>this.brisca.opponentScores.points){
				title="¡Enhorabuena!";
				msg = "Has ganado la partida a "+this.brisca.game.opponent.nick+" por "+this.brisca.myScores.points+" a "+this.brisca.opponentScores.points+" puntos. ¡Gran victoria!";
			}else if(this.brisca.myScores.points<this.brisca.opponentScores.points){
				title="¡Oooooh...!";
				msg = "Has perdido la partida con "+this.brisca.game.opponent.nick+" por "+this.brisca.myScores.points+" a "+this.brisca.opponentScores.points+" puntos. ¡Lo sentimos!";
			}else{
				title="¡Empate!";
				msg = "Has empatado la partida con "+this.brisca.game.opponent.nick+" a "+this.brisca.myScores.points+" puntos. Dejémoslo en que sois igual de buenos... o malos";
			}
			if(this.brisca.game.opponent.idUser!=0){
				showAlertFinishRevenge(title,msg);
			}else showAlertFinish(title,msg);
			this.bLeave.setVisibility(View.INVISIBLE);
			this.deckImage.setVisibility(View.INVISIBLE);
			this.deckImage.setImageResource(getDrawable(context,"fondo_carta_transparente"));
			this.deckCard.setVisibility(View.INVISIBLE);
			this.deckCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));
			BriscaModel.removeMyHandFromPreferences(context, idGame);
		}
		this.isDoing = false;
		if(notification!=null){
			this.notificationReceived(notification);
		}
	}

	/**
	 * Runs any pending post-trick step. A reversed swap plus a draw hides the affected slots,
	 * flies the swap back and then draws. A draw alone only draws. Otherwise the chain ends and a
	 * held notification is replayed.
	 */
	public void verifyActions(){
		//Lanza la devolucion de picada o el robo pendientes, o termina la accion en curso
		if(this.brisca.sampleCardAction==2 && this.brisca.haveToStole){
			//Marco a visible la carta de picada de quien la haya cambiado
			if(this.brisca.sampleCardOwner==AppData.getInstance().user.idUser){
				//Si soy yo el que pinté
				int position=0;
				for(CardModel card : this.brisca.game.myHand){
					if(card.suit == this.brisca.sampleCardChange.suit && card.number == this.brisca.sampleCardChange.number){
						break;
					}
					position++;
				}

				CardBriscaImage lastCard = this.arrayMyImages.get(position);
				lastCard.setVisibility(View.INVISIBLE);
				lastCard.setImageResource(getDrawable(context,"fondo_carta_invisible"));
				this.sampleIChange.setImageResource(getDrawable(context, this.brisca.sampleCardChange.nameImage()));
				this.sampleIChange.setVisibility(View.VISIBLE);

			}else{
				//Si el rival cambió la picada

				int opponentHandSize = this.brisca.game.opponentHandSize-2;
				if(this.doubleMovement) opponentHandSize++;

				CardBriscaImage lastCard = this.arrayHisImages.get(opponentHandSize);
				lastCard.setVisibility(View.INVISIBLE);
				lastCard.setImageResource(getDrawable(context,"fondo_carta_invisible"));
				this.sampleHeChange.setImageResource(getDrawable(context, this.brisca.sampleCardChange.nameImage()));
				this.sampleHeChange.setVisibility(View.VISIBLE);
			}
			//CARTA QUE ROBA EL RIVAL - ARRIBA
			int opponentHandSize = this.brisca.game.opponentHandSize-1;
			if(this.doubleMovement) opponentHandSize++;

			CardBriscaImage lastCard = this.arrayHisImages.get(opponentHandSize);
			lastCard.setVisibility(View.INVISIBLE);
			// The opponent slot that will receive the drawn card is blanked before the card flies
			// in.
			lastCard.setImageResource(getDrawable(context,"fondo_carta_trasparente"));

			//CARTA QUE ROBO - ABAJO
			int position=0;
			for(CardModel card : this.brisca.game.myHand){
				if(card.suit == this.brisca.stolenCard.suit && card.number == this.brisca.stolenCard.number){
					break;
				}
				position++;
			}
			CardBriscaImage lastCard1 = this.arrayMyImages.get(position);
			lastCard1.setVisibility(View.INVISIBLE);
			lastCard1.setImageResource(getDrawable(context,"fondo_carta_transparente"));

			//activamos gris
			this.stopViewHidden(false);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run(){
					// isReturningCard is false on this path, so finishedReturnSample goes on to
					// animateSteal after the swap flies back.
					returnSample();
				}
			}, 300);

		}else if(this.brisca.haveToStole){
			int opponentHandSize = this.brisca.game.opponentHandSize-1;
			if(this.doubleMovement) opponentHandSize++;

			CardBriscaImage lastCard = this.arrayHisImages.get(opponentHandSize);
			lastCard.setVisibility(View.INVISIBLE);
			lastCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));

			int position=0;
			for(CardModel card : this.brisca.game.myHand){
				if(card.suit == this.brisca.stolenCard.suit && card.number == this.brisca.stolenCard.number){
					break;
				}
				position++;
			}
			CardBriscaImage lastCard1 = this.arrayMyImages.get(position);
			lastCard1.setVisibility(View.INVISIBLE);
			lastCard1.setImageResource(getDrawable(context,"fondo_carta_transparente"));

			//activamos gris
			this.stopViewHidden(false);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run(){
					animateSteal();
				}
			}, 300);

		}else{
			this.isDoing=false;
			if(notification!=null){
				this.notificationReceived(notification);
			}
		}
	}
	/**
	 * Deals card index `number` to both players, then recurses with number+1. At 3 every slot is
	 * redrawn and the chain ends. The starting parity is 0 when it is my turn, so the player with
	 * the turn gets each card first.
	 */
	public void firstAnimation(int number){
		// la primera animación es la de repartir
		this.stopViewHidden(false);

		this.deckCard.setImageResource(getDrawable(context,CardModel.getReverso()));
		this.deckCard.setVisibility(View.VISIBLE);

		if(number==3){
			this.stopViewHidden(true);
			this.deckCard.setVisibility(View.INVISIBLE);
			this.deckCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));
			this.configImageCards();
			this.isDoing=false;
			if(notification!=null){
				this.notificationReceived(notification);
			}
		}else{
			int position;
			int turn=0;
			if(AppData.getInstance().user.idUser!=this.brisca.game.turn) turn=1;

			position=turn;
			int repeat=0;
			List<Integer> array = new ArrayList<Integer>();
			array.add(number);
			array.add(position);
			array.add(repeat);
			this.secondAnimation(array);
		}
	}

	/**
	 * Each call first reveals the card whose flight just ended (repeat 1 or 2), then either moves
	 * to the next card (repeat 2) or launches the next flight. Trace with my turn: position 0,
	 * repeat 0 flies to my slot; position 1, repeat 1 reveals mine and flies to the rival;
	 * position 2, repeat 2 reveals the rival's card.
	 */
	public void secondAnimation(List<Integer> array){
		//array: numero de carta, posicion (par = mia, impar = rival) y repeticion
		this.deckCard.returnToInitialPositionWithoutAnimation();
		this.deckCard.setImageResource(getDrawable(context,CardModel.getReverso()));

		int number = array.get(0);
		int position = array.get(1);
		int repeat = array.get(2);

		if(repeat!=0){
			// Parity of position-1 picks the receiver: 0 is my slot and 1 is the rival's.
			switch(((position-1))%2){
			case 0:
				CardBriscaImage card = this.arrayMyImages.get(number);
				card.configWithCard(context,this.brisca.game.myHand.get(number), this,number,false);
				card.setVisibility(View.VISIBLE);
				break;
			case 1:
				CardBriscaImage card2 = this.arrayHisImages.get(number);
				card2.setImageResource(getDrawable(context,CardModel.getReverso()));
				card2.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

		if(repeat==2){
			this.firstAnimation(number+1);

		}else{
			position++;
			repeat++;
			int[] posCarta = new int[2];
			final List<Integer> newArray = new ArrayList<Integer>();
			newArray.add(number);
			newArray.add(position);
			newArray.add(repeat);

			// The next step is queued before this flight starts. Both last 300 ms, so the reveal
			// comes as the card lands.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run(){
					secondAnimation(newArray);
				}
			}, 300);

			switch((position-1)%2){
			case 0:
				//ENVIO UNA MIA
				CardBriscaImage card = this.arrayMyImages.get(number);
				card.getLocationOnScreen(posCarta);

				int cardTableX = posCarta[0];
				int cardTableY = posCarta[1];

				int posDeckCard[] = new int [2];
				this.deckCard.getLocationOnScreen(posDeckCard);
				int deckCardTableX = posDeckCard[0];
				int deckCardTableY = posDeckCard[1];
				TranslateAnimation moverFigura;
				// The translation is the on-screen distance from the deck card to the target slot.
				// Fill-after is off, so the deck card snaps back for the next flight.
				moverFigura = new TranslateAnimation(0, cardTableX-deckCardTableX, 0, cardTableY-deckCardTableY);
				moverFigura.setDuration(300);
				moverFigura.setFillEnabled(true);
				moverFigura.setFillAfter(false);
				//Para que siempre pase por delante
				this.deckCard.bringToFront();

				this.deckCard.startAnimation(moverFigura);
				break;

			case 1:
				//ENVIO UNA AL RIVAL
				CardBriscaImage card2 = this.arrayHisImages.get(number);
				card2.getLocationOnScreen(posCarta);

				int cardTableX2 = posCarta[0];
				int cardTableY2 = posCarta[1];

				int posDeckCard2[] = new int [2];
				this.deckCard.getLocationOnScreen(posDeckCard2);
				int deckCardTableX2 = posDeckCard2[0];
				int deckCardTableY2 = posDeckCard2[1];
				TranslateAnimation moverFigura2;
				moverFigura2 = new TranslateAnimation(0, cardTableX2-deckCardTableX2, 0, cardTableY2-deckCardTableY2);
				moverFigura2.setDuration(300);
				moverFigura2.setFillEnabled(true);
				moverFigura2.setFillAfter(false);
				//Para que siempre pase por delante
				this.deckCard.bringToFront();

				this.deckCard.startAnimation(moverFigura2);
				break;
			default:
				break;
			}
		}
	}

	public void animateWinning(){
		if(this.brisca.table.size()==2){
			// The table list is emptied at once, while the two images stay on screen until
			// finishedWinning hides them.
			this.brisca.table.removeAll(this.brisca.table);

			RelativeLayout window = (RelativeLayout) findViewById(R.id.window);
			final int x = window.getWidth() + 50;
			int y;
			if(this.brisca.game.turn == AppData.getInstance().user.idUser && !doubleMovement){
				y = window.getHeight() + 50;
			}else{
				y=50;
			}

			int posTableCardWinner[] = new int [2];
			this.tableCard1.getLocationOnScreen(posTableCardWinner);
			int tableCard1X = posTableCardWinner[0];
			int tableCard1Y = posTableCardWinner[1];
			this.tableCard2.getLocationOnScreen(posTableCardWinner);
			int tableCard2X = posTableCardWinner[0];
			int tableCard2Y = posTableCardWinner[1];


			TranslateAnimation moverFigura;
			moverFigura = new TranslateAnimation(0, x-tableCard1X, 0, y-tableCard1Y);
			moverFigura.setDuration(600);
			moverFigura.setFillEnabled(true);
			moverFigura.setFillAfter(false);

			TranslateAnimation moverFigura2;
			moverFigura2 = new TranslateAnimation(0, x-tableCard2X, 0, y-tableCard2Y);
			moverFigura2.setDuration(600);
			moverFigura2.setFillEnabled(true);
			moverFigura2.setFillAfter(false);

			this.tableCard1.bringToFront();
			this.tableCard2.bringToFront();

			this.tableCard1.startAnimation(moverFigura);
			this.tableCard2.startAnimation(moverFigura2);


			Handler h = new Handler();
			h.postDelayed(new Runnable(){
				public void run(){
					finishedWinning();
				}
			}, 600);
		}else{
			// No trick to sweep: the overlay is lowered, the lights are updated and the chain
			// ends.
			this.stopViewHidden(true);
			this.selectTurnImages();
			this.isDoing=false;
			if(notification!=null){
				this.notificationReceived(notification);
			}
		}
	}

	/**
	 * Blanks and resets both table cards after the sweep. When the deck is empty, no draw is due
	 * and a second move is pending, that move is replayed next. Otherwise the round-end checks or
	 * the draw steps follow.
	 */
	public void finishedWinning(){
		this.selectTurnImages();

		this.tableCard1.setVisibility(View.INVISIBLE);
		this.tableCard1.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		this.tableCard2.setVisibility(View.INVISIBLE);
		this.tableCard2.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		this.stopViewHidden(true);

		this.tableCard1.returnToInitialPositionWithoutAnimation();
		this.tableCard2.returnToInitialPositionWithoutAnimation();
		if(this.brisca.game.deckSize == 0 && !this.brisca.haveToStole && this.doubleMovement){

			// Drops the move that was just replayed, so lastMovement.get(0) in turnOpponent is the
			// second one.
			this.brisca.game.lastMovement.remove(0);
			this.brisca.table.removeAll(this.brisca.table);

			//activamos gris
			this.stopViewHidden(false);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run(){
					turnOpponent();
				}
			}, 300);

		}else{
			if(this.brisca.game.myHand.size()==0 && this.brisca.game.opponentHandSize==0){
				if(this.brisca.game.status==GameModel.GAME_STARTED){
					this.confirmRound();

				}else if(this.brisca.game.status==GameModel.GAME_ENDED){
					this.endGame();
				}
			}else{
				this.verifyActions();

			}
		}
	}

	/**
	 * Flies the opponent's card from its slot to the first free table slot. The index adds one
	 * more slot when the deck is out and two moves are pending. Fill-after keeps the card at the
	 * table until finishedThrowingOpponent resets it 500 ms later.
	 */
	public void turnOpponent(){
		int opponentHandSize = this.brisca.game.opponentHandSize-1;

		if(this.doubleMovement || !this.brisca.haveToStole) opponentHandSize++;
		if(this.brisca.sampleCardAction==2 && this.brisca.sampleCardOwner!=AppData.getInstance().user.idUser) opponentHandSize--;
		//Si se han acabado las cartas, y su envio es el aumento doble, lo incremento para que coja la carta siguiente
		if(this.brisca.game.deckSize == 0 && !this.brisca.haveToStole && this.brisca.game.lastMovement.size()==2) opponentHandSize++;

		CardBriscaImage cardThrow = this.arrayHisImages.get(opponentHandSize);
		CardModel card = this.brisca.game.lastMovement.get(0);
		// The position passed is the number of pending moves, not a hand index.
		cardThrow.configWithCard(context,card,this, this.brisca.game.lastMovement.size(),true);

		int[] posCardTable = new int[2];
		if(this.brisca.table.size() == 0){
			this.tableCard1.getLocationOnScreen(posCardTable);
		}else{
			this.tableCard2.getLocationOnScreen(posCardTable);
		}
		int cardTableX = posCardTable[0];
		int cardTableY = posCardTable[1];
		int[] posCardThrow = new int[2];
		cardThrow.getLocationOnScreen(posCardThrow);
		int cardThrowX = posCardThrow[0];
		int cardThrowY = posCardThrow[1];

		TranslateAnimation moverFigura;
		moverFigura = new TranslateAnimation(0, cardTableX-cardThrowX, 0, cardTableY-cardThrowY);
		moverFigura.setDuration(300);
		moverFigura.setFillEnabled(true);
		moverFigura.setFillAfter(true);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			public void run(){
				finishedThrowingOpponent();
			}
		}, 500);

		cardThrow.bringToFront();

		cardThrow.startAnimation(moverFigura);
	}

	/**
	 * Must compute the same slot index as turnOpponent to clear the card that flew. It copies that
	 * card's image name onto the table slot and adds the move to the table list.
	 */
	public void finishedThrowingOpponent(){
		this.stopViewHidden(true);

		int opponentHandSize = this.brisca.game.opponentHandSize-1;
		if(this.doubleMovement || !this.brisca.haveToStole) opponentHandSize++;
		if(this.brisca.sampleCardAction==2 && this.brisca.sampleCardOwner!=AppData.getInstance().user.idUser) opponentHandSize--;
		//Si se han acabado las cartas, y su envio es el aumento doble, lo incremento para que coja la carta siguiente
		if(this.brisca.game.deckSize == 0 && !this.brisca.haveToStole && this.brisca.game.lastMovement.size()==2) opponentHandSize++;

		CardBriscaImage lastCard = this.arrayHisImages.get(opponentHandSize);
		lastCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));

		lastCard.returnToInitialPositionWithoutAnimation();

		CardBriscaImage tableCard;
		if(this.brisca.table.size() == 0){
			tableCard= this.tableCard1;
		}else{
			tableCard=this.tableCard2;
		}
		tableCard.setImageResource(getDrawable(context,lastCard.name));
		tableCard.setVisibility(View.VISIBLE);

		CardModel card = this.brisca.game.lastMovement.get(0);
		this.brisca.table.add(card);

		// Two table cards close the trick, so the sweep follows. With one card the opponent led,
		// so the chain ends and it is my turn to answer.
		if(this.brisca.table.size() == 2){
			this.stopViewHidden(false);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run(){
					animateWinning();
				}
			}, 300);

		}else{
			this.doubleMovement=false;
			this.isDoing=false;
			if(notification!=null){
				this.notificationReceived(notification);
			}
		}
	}

	/**
	 * Flies the opponent's card in slot opponentHandSize to the opponent's swap slot.
	 * finishedchangeSampleOpponent shows the card there and hides the slot after 300 ms.
	 */
	public void changeSampleOpponent(){
		CardBriscaImage cardChange = this.arrayHisImages.get(this.brisca.game.opponentHandSize);

		cardChange.configWithCard(context,this.brisca.sampleCardChange,this, -1,false);

		int[] posCardChange = new int[2];
		cardChange.getLocationOnScreen(posCardChange);
		int cardChangeX = posCardChange[0];
		int cardChangeY = posCardChange[1];
		int[] posCard = new int[2];
		this.sampleHeChange.getLocationOnScreen(posCard);
		int cardX = posCard[0];
		int cardY = posCard[1];


		TranslateAnimation moverFigura;
		moverFigura = new TranslateAnimation(0, cardX-cardChangeX, 0, cardY-cardChangeY);
		moverFigura.setDuration(300);
		moverFigura.setFillEnabled(true);
		moverFigura.setFillAfter(true);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			public void run(){
				finishedchangeSampleOpponent();
			}
		}, 300);

		cardChange.startAnimation(moverFigura);
	}

	public void finishedchangeSampleOpponent(){
		this.sampleHeChange.setImageResource(getDrawable(context, this.brisca.sampleCardChange.nameImage()));
		this.sampleHeChange.setVisibility(View.VISIBLE);

		this.stopViewHidden(true);
		CardBriscaImage lastCard = this.arrayHisImages.get(this.brisca.game.opponentHandSize);
		lastCard.setVisibility(View.INVISIBLE);
		lastCard.setImageResource(getDrawable(context,"fondo_carta_invisible"));

		lastCard.returnToInitialPositionWithoutAnimation();
		this.isDoing=false;
		if(notification!=null){
			this.notificationReceived(notification);
		}
	}

	/**
	 * Flies the swap image back to the hand slot holding the card. For me, that slot is found by
	 * suit and number; for the opponent it is opponentHandSize-2, plus one when a second move is
	 * pending. The offsets mix screen coordinates with the swap view's layout left and bottom.
	 */
	public void returnSample(){
		if(this.brisca.sampleCardOwner==AppData.getInstance().user.idUser){
			int position=0;
			for(CardModel card : this.brisca.game.myHand){
				if(card.suit == this.brisca.sampleCardChange.suit && card.number == this.brisca.sampleCardChange.number){
					break;
				}
				position++;
			}
			CardBriscaImage lastCard = this.arrayMyImages.get(position);

			int[] posCard = new int[2];
			lastCard.getLocationOnScreen(posCard);
			int cardX = posCard[0];
			int cardY = posCard[1];

			TranslateAnimation moverFigura;
			moverFigura = new TranslateAnimation(0, cardX-this.sampleIChange.getLeft(), 0, cardY-this.sampleIChange.getBottom()-25);
			moverFigura.setDuration(300);
			moverFigura.setFillEnabled(true);
			moverFigura.setFillAfter(false);

			this.sampleIChange.startAnimation(moverFigura);
		}else{
			int opponentHandSize = this.brisca.game.opponentHandSize-2;
			if(this.doubleMovement) opponentHandSize++;

			CardBriscaImage lastCard = this.arrayHisImages.get(opponentHandSize);

			int[] posCard = new int[2];
			lastCard.getLocationOnScreen(posCard);
			int cardX = posCard[0];
			int cardY = posCard[1];

			TranslateAnimation moverFigura;
			moverFigura = new TranslateAnimation(0, cardX-this.sampleHeChange.getLeft(), 0, cardY-this.sampleHeChange.getBottom());
			moverFigura.setDuration(300);
			moverFigura.setFillEnabled(true);
			moverFigura.setFillAfter(false);

			this.sampleHeChange.startAnimation(moverFigura);
		}

		// The finish step is queued at 290 ms, just before the 300 ms flight ends.
		Handler h = new Handler();
		h.postDelayed(new Runnable(){
			public void run(){
				finishedReturnSample();
			}
		}, 290);
	}

	public void finishedReturnSample(){
		this.stopViewHidden(true);
		if(this.brisca.sampleCardOwner==AppData.getInstance().user.idUser){
			this.sampleIChange.setVisibility(View.INVISIBLE);
			this.sampleIChange.setImageResource(getDrawable(context,"fondo_carta_invisible"));

			int position=0;
			CardModel theCard = new CardModel();
			// theCard starts as an empty CardModel, so a missing match still yields an object for
			// the image lookup.
			for(CardModel card : this.brisca.game.myHand){
				if(card.suit == this.brisca.sampleCardChange.suit && card.number == this.brisca.sampleCardChange.number){
					theCard=card;
					break;
				}
				position++;
			}
			CardBriscaImage lastCard = this.arrayMyImages.get(position);
			lastCard.setImageResource(getDrawable(context,theCard.nameImage()));
			lastCard.setVisibility(View.VISIBLE);
		}else{
			this.sampleHeChange.setVisibility(View.INVISIBLE);
			this.sampleHeChange.setImageResource(getDrawable(context,"fondo_carta_invisible"));

			int opponentHandSize = this.brisca.game.opponentHandSize-2;
			if(this.doubleMovement) opponentHandSize++;

			CardBriscaImage lastCard = this.arrayHisImages.get(opponentHandSize);
			lastCard.setImageResource(getDrawable(context,CardModel.getReverso()));
			lastCard.setVisibility(View.VISIBLE);
		}
		this.stopViewHidden(false);
		this.brisca.sampleCardOwner=0;
		this.brisca.sampleCardAction=0;
		if(!this.isReturningCard){
			//activamos gris
			this.stopViewHidden(false);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run(){
					// A zero delay still defers animateSteal to a later turn of the main thread's
					// message loop.
					animateSteal();
				}
			}, 0);
		}else{
			this.isReturningCard=false;
			this.stopViewHidden(true);
			this.isDoing=false;
			if(notification!=null) this.notificationReceived(notification);
		}
	}

	/**
	 * The first draw goes to the winner of the trick: my slot holding the drawn card when
	 * lastWinner is me, otherwise the opponent's next slot. finishedFirtSteal runs after 300 ms.
	 */
	public void animateSteal(){
		this.deckCard.returnToInitialPositionWithoutAnimation();
		this.deckCard.setImageResource(getDrawable(context,CardModel.getReverso()));
		this.deckCard.setVisibility(View.VISIBLE);
		if(this.brisca.lastWinner==AppData.getInstance().user.idUser){
			int position=0;
			for(CardModel card : this.brisca.game.myHand){
				if(card.suit == this.brisca.stolenCard.suit && card.number == this.brisca.stolenCard.number){
					break;
				}
				position++;
			}
			CardBriscaImage cardImage = this.arrayMyImages.get(position);

			int[] posCard = new int[2];
			cardImage.getLocationOnScreen(posCard);
			int cardX = posCard[0];
			int cardY = posCard[1];

			int posDeckCard[] = new int [2];
			this.deckCard.getLocationOnScreen(posDeckCard);
			int deckCardTableX = posDeckCard[0];
			int deckCardTableY = posDeckCard[1];
			TranslateAnimation moverFigura;
			moverFigura = new TranslateAnimation(0, cardX-deckCardTableX, 0, cardY-deckCardTableY);
			moverFigura.setDuration(300);
			moverFigura.setFillEnabled(true);
			moverFigura.setFillAfter(false);

			this.deckCard.startAnimation(moverFigura);
		}else{
			//No es mi mano la que roba primero
			int opponentHandSize = this.brisca.game.opponentHandSize-1;
			if(this.doubleMovement) opponentHandSize++;

			CardBriscaImage cardImage = this.arrayHisImages.get(opponentHandSize);

			int[] posCard = new int[2];
			cardImage.getLocationOnScreen(posCard);
			int cardX = posCard[0];
			int cardY = posCard[1];

			int posDeckCard[] = new int [2];
			this.deckCard.getLocationOnScreen(posDeckCard);
			int deckCardTableX = posDeckCard[0];
			int deckCardTableY = posDeckCard[1];
			TranslateAnimation moverFigura;
			moverFigura = new TranslateAnimation(0, cardX-deckCardTableX, 0, cardY-deckCardTableY);
			moverFigura.setDuration(300);
			moverFigura.setFillEnabled(true);
			moverFigura.setFillAfter(false);

			this.deckCard.startAnimation(moverFigura);
		}

		Handler h = new Handler();
		h.postDelayed(new Runnable(){
			public void run(){
				finishedFirtSteal();
			}
		}, 300);
	}

	/**
	 * Second flight to the other player. The first receiver's card is revealed now that its flight
	 * has ended. An empty deck switches the pile to the trump suit icon at reduced alpha.
	 */
	public void finishedFirtSteal(){
		if(this.brisca.lastWinner!=AppData.getInstance().user.idUser){
			int position=0;
			for(CardModel card : this.brisca.game.myHand){
				if(card.suit == this.brisca.stolenCard.suit && card.number == this.brisca.stolenCard.number){
					break;
				}
				position++;
			}
			CardBriscaImage cardImage = this.arrayMyImages.get(position);

			int[] posCard = new int[2];
			cardImage.getLocationOnScreen(posCard);
			int cardX = posCard[0];
			int cardY = posCard[1];

			int posDeckCard[] = new int [2];
			this.deckCard.getLocationOnScreen(posDeckCard);
			int deckCardTableX = posDeckCard[0];
			int deckCardTableY = posDeckCard[1];
			TranslateAnimation moverFigura;
			moverFigura = new TranslateAnimation(0, cardX-deckCardTableX, 0, cardY-deckCardTableY);
			moverFigura.setDuration(300);
			moverFigura.setFillEnabled(true);
			moverFigura.setFillAfter(false);

			this.deckCard.startAnimation(moverFigura);

			//pongo la carta en la mano del rival
			int opponentHandSize = this.brisca.game.opponentHandSize-1;
			if(this.doubleMovement) opponentHandSize++;

			CardBriscaImage lastCard = this.arrayHisImages.get(opponentHandSize);
			lastCard.setImageResource(getDrawable(context,CardModel.getReverso()));
			lastCard.setVisibility(View.VISIBLE);
			lastCard.bringToFront();

		}else{
			//ahora roba el rival
			int opponentHandSize = this.brisca.game.opponentHandSize-1;
			if(this.doubleMovement) opponentHandSize++;

			CardBriscaImage cardImage = this.arrayHisImages.get(opponentHandSize);

			int[] posCard = new int[2];
			cardImage.getLocationOnScreen(posCard);
			int cardX = posCard[0];
			int cardY = posCard[1];

			int posDeckCard[] = new int [2];
			this.deckCard.getLocationOnScreen(posDeckCard);
			int deckCardTableX = posDeckCard[0];
			int deckCardTableY = posDeckCard[1];
			TranslateAnimation moverFigura;
			moverFigura = new TranslateAnimation(0, cardX-deckCardTableX, 0, cardY-deckCardTableY);
			moverFigura.setDuration(300);
			moverFigura.setFillEnabled(true);
			moverFigura.setFillAfter(false);

			this.deckCard.startAnimation(moverFigura);

			//pongo mi robo en mi mano
			//recorro mi mano en busca de la stolenCard
			int position=0;
			for(CardModel card : this.brisca.game.myHand){
				if(card.suit == this.brisca.stolenCard.suit && card.number == this.brisca.stolenCard.number){
					break;
				}
				position++;
			}
			CardBriscaImage myCard = this.arrayMyImages.get(position);
			myCard.setImageResource(getDrawable(context,myCard.name));
			myCard.setVisibility(View.VISIBLE);

		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			public void run(){
				finishedSecondSteal();
			}
		}, 300);

		if(this.brisca.game.deckSize == 0 ){
			switch (this.brisca.sampleCard.suit) {
			case CardModel.GOLDS:
				this.deckImage.setImageResource(getDrawable(this,"icon_oros"));
				break;
			case CardModel.SWORDS:
				this.deckImage.setImageResource(getDrawable(this,"icon_espadas"));
				break;
			case CardModel.CLUBS:
				this.deckImage.setImageResource(getDrawable(this,"icon_bastos"));

				break;
			case CardModel.CUPS:
				this.deckImage.setImageResource(getDrawable(this,"icon_copas"));

				break;
			}
			this.deckImage.setAlpha(100);
		}
	}

	/**
	 * Reveals the second receiver's card. A second pending move is then replayed with
	 * turnOpponent; otherwise the chain ends here.
	 */
	public void finishedSecondSteal(){
		this.deckCard.setVisibility(View.INVISIBLE);
		this.deckCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		this.stopViewHidden(true);

		if(this.brisca.lastWinner!=AppData.getInstance().user.idUser){
			int position=0;
			for(CardModel card : this.brisca.game.myHand){
				if(card.suit == this.brisca.stolenCard.suit && card.number == this.brisca.stolenCard.number){
					break;
				}
				position++;
			}
			CardBriscaImage card = this.arrayMyImages.get(position);
			card.setImageResource(getDrawable(context,card.name));
			card.setVisibility(View.VISIBLE);
		}else{
			int opponentHandSize = this.brisca.game.opponentHandSize-1;
			if(this.doubleMovement) opponentHandSize++;

			CardBriscaImage lastCard = this.arrayHisImages.get(opponentHandSize);
			lastCard.setImageResource(getDrawable(context,CardModel.getReverso()));
			lastCard.setVisibility(View.VISIBLE);
			lastCard.bringToFront();
		}


		//Si hay un segundo movimiento pendiente del rival, lo animo
		if(this.doubleMovement){
			// Drops the replayed move and clears the sample action, so turnOpponent uses the
			// second move without the swap correction.
			this.brisca.game.lastMovement.remove(0);
			this.brisca.sampleCardAction=0;
			//activamos gris

			this.stopViewHidden(false);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run(){
					turnOpponent();
				}
			}, 300);

		}else{
			this.isDoing=false;
			if(notification!=null){
				this.notificationReceived(notification);
			}
		}
	}

	/**
	 * Redraws every hand slot from myHand order and clears offsets from dragging. Slots past the
	 * hand size get the transparent image and lose clickability.
	 */
	public void setRealPositionCards(){
		for(int i = 0; i < this.arrayMyImages.size(); i++){
			CardBriscaImage myCard = this.arrayMyImages.get(i);
			if(i<this.brisca.game.myHand.size()){
				CardModel card = this.brisca.game.myHand.get(i);
				myCard.setImageWithCard(card,context,true);
				myCard.position=i;
			}else{
				myCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));
				myCard.isClickable=false;
			}
			myCard.returnToInitialPositionWithoutAnimation();
		}
	}

	public void returnToInitialPosition(){
		// positionCardToReturn is the slot most recently chosen for a swap.
		CardBriscaImage card = this.arrayMyImages.get(this.positionCardToReturn);
		card.returnToInitialPosition();
	}

	public void alertConfirmRound(){
		// The loading overlay stays up until the confirmation result reaches resultOK.
		this.loadingViewHidden(false);
		this.gs.confirmationGame(AppData.getInstance().user.idUser, this.brisca.game.idGame, this);
	}

	public void alertLeave(){
		this.isLeaving=true;
		this.loadingViewHidden(false);
		this.gs.leaveGame(AppData.getInstance().user.idUser, this.brisca.game.idGame, this);
	}

	//cuando toco al Ok en un AlertDialog
	public void alertOK(int result){
		if(result==-1){
			this.exitGame();
		}else if(result==-2){
			// cierra dialog (ya quitado por defecto) y salir del juego
			this.exitGame();
		}else if(result==-3){
			this.reloadController();
		}else if(result>=0){
			//CASO ERROR AL TIRAR CARTA
			CardBriscaImage myCard = this.arrayMyImages.get(result);
			myCard.returnToInitialPosition();
		}
	}

	@Override
	public void alertSampleOKCancelOK(int result){

		// result is the hand index of the chosen card. The swap completes in the String branch of
		// resultOK.
		this.isChangingCard = true;
		this.positionCardToReturn = result;
		// debo hacer un cambio de sample
		this.loadingViewHidden(false);
		this.bs.changeSampleCard(this.idGame, AppData.getInstance().user.idUser, this);
	}

	@Override
	public void alertSampleOKCancelCancel(int result){
		// The swap was declined or not allowed, so the dragged card snaps back to its slot.
		CardBriscaImage myCard = this.arrayMyImages.get(result);
		myCard.returnToInitialPosition();
	}

	@Override
	public void alertSampleOK(int result){
		CardBriscaImage myCard = this.arrayMyImages.get(result);
		myCard.returnToInitialPosition();
	}

	public void alertRoundBriscaOK(int result) {
		//aceptar la proxima ronda
		BriscaModel.removeMyHandFromPreferences(context, this.brisca.game.idGame);
		this.loadingViewHidden(false);
		this.gs.confirmationGame(AppData.getInstance().user.idUser, this.brisca.game.idGame, this);
	}

	@Override
	public void alertRoundBriscaVolver(int result) {
		//salir del juego
		this.exitGame();
	}

	@Override
	public void alertOKCancelOK(int result){
		// -9 takes back a swapped card, 5 asks for a rematch with the same points and express
		// setting, and any other code leaves the game.
		if(result==-9){
			this.loadingViewHidden(false);
			this.isReturningCard=true;
			this.isDoing = true;
			this.bs.returnSampleCardWithIdGame(this.brisca.game.idGame, AppData.getInstance().user.idUser, this);
		}else if (result==5){
			this.isRevenge=true;
			this.loadingViewHidden(false);
			this.gs.createGame(AppData.getInstance().user.idUser, this.brisca.game.opponent.idUser, GameModel.TYPE_BRISCA, this.brisca.game.pointsForGame, this.brisca.game.express, this);

		}else{
			//Salir del juego
			this.isLeaving=true;
			this.loadingViewHidden(false);
			this.gs.leaveGame(AppData.getInstance().user.idUser, this.brisca.game.idGame, this);
		}

	}

	//cuando cancelan un AlertDialog
	public void alertOKCancelCancel(int result){
		// Only cancelling the rematch prompt (code 5) leaves the screen; cancelling the other
		// prompts keeps the game open.
		if (result==5){
			this.exitGame();
		}
	}

	@Override
	public void alertInfoBrisca(int result){

	}

	//se llama tras cambiar una carta de mi mano por la pinta
	public void finishedSetCardChange(int position){
		// After the hand shrank by one, the swapped position shows its redrawn image, and slot
		// myHand.size() is hidden. For example, a hand of 3 drops to 2, so slot 2 is hidden.
		this.arrayMyImages.get(position).setVisibility(View.VISIBLE);
		this.arrayMyImages.get(position).setImageResource(getDrawable(context,this.arrayMyImages.get(position).name));

		//oculto el hueco que queda al final de la mano
		this.arrayMyImages.get(this.brisca.game.myHand.size()).setVisibility(View.INVISIBLE);
		this.arrayMyImages.get(this.brisca.game.myHand.size()).setImageResource(getDrawable(context,"fondo_carta_invisible"));
		this.isDoing=false;
		if(notification!=null) this.notificationReceived(notification);
	}

	///////////////////////////////////////////////////////
	/////////////  Auxiliar Functions  ////////////////////
	///////////////////////////////////////////////////////
	public void changeSampleCard(int position){
		// canChange selects between the confirm dialog and the notice dialog. Both carry the hand
		// index as their code.
		CardModel card = this.brisca.game.myHand.get(position);
		if(this.brisca.canChange(card)){
			adsoc.showAlertOKCancel(card.nameImage(), this.brisca.sampleCard.nameImage(), BriscaActivity.this , context, position);
		}else{
			adso.showAlertOK(card.nameImage(), this.brisca.sampleCard.nameImage(), BriscaActivity.this, context, position);
		}
	}

	public void throwCard(int position){
		// Throwing out of turn shows an error whose code is the card index, so alertOK snaps the
		// card back.
		if(!this.brisca.game.isMyTurn()){
			ado.showAlertOK("Error","Espera a tu turno para tirar la carta", BriscaActivity.this, context, position);
		}else{
			CardModel card = this.brisca.game.myHand.get(position);
			//quitar la carta de mi mano
			this.brisca.game.myHand.remove(this.brisca.game.myHand.get(position));
			this.brisca.table.add(card);

			this.brisca.saveMyHandToPreferences(context);

			if(this.brisca.table.size() == 1){
				CardModel realCard = this.brisca.table.get(0);
				this.tableCard1.configWithCard(context,realCard,this,position,true);
				this.tableCard1.setVisibility(View.VISIBLE);
			}else{
				CardModel realCard = this.brisca.table.get(1);
				this.tableCard2.configWithCard(context,realCard,this,position,true);
				this.tableCard2.setVisibility(View.VISIBLE);
			}
			CardBriscaImage cardImage = this.arrayMyImages.get(position);
			cardImage.setVisibility(View.INVISIBLE);
			cardImage.setImageResource(getDrawable(context,"fondo_carta_invisible"));
			cardImage.returnToInitialPositionWithoutAnimation();
			// Once the card is removed, the old last slot is empty. For example, throwing index 0
			// from [A,B,C] leaves [B,C] with lastIndex 2: slot 2 is hidden, and after the redraw
			// slot 0 shows B, so it is made visible again.
			int lastIndex = this.brisca.game.myHand.size();
			this.arrayMyImages.get(lastIndex).setVisibility(View.INVISIBLE);
			this.arrayMyImages.get(lastIndex).setImageResource(getDrawable(context,"fondo_carta_invisible"));

			this.setRealPositionCards();

			if(position != lastIndex){
				cardImage.setVisibility(View.VISIBLE);
			}

			this.loadingViewHidden(false);
			this.throwing = true;
			this.isDoing=true;

			// Kept for resultError, which reinserts the card at this index if the request fails.
			this.positionThrowing = position;
			this.cardErrorThrowing = card;

			// The answer comes back through briscasResult into the throwing branch of resultOK.
			this.bs.play(idGame, AppData.getInstance().user.idUser, card, this);
		}
	}

	public void goChat(){
		// Opens the chat for this game. finish() is called before startActivity so this screen
		// closes.
		Intent intent = new Intent(BriscaActivity.this, ChatActivity.class);
		intent.putExtra("otherUserId", this.brisca.game.opponent.idUser);
		intent.putExtra("otherUserNick", this.brisca.game.opponent.nick);
		intent.putExtra("idGame", this.brisca.game.idGame);
		intent.putExtra("type", GameModel.TYPE_BRISCA);

		finish();
		startActivity(intent);
	}

	/**
	 * Wipes every dialog and card image, then refetches the game. isDoing goes up and throwing is
	 * cleared, so the next result is handled as a full model.
	 */
	public void reloadController(){ 
		this.ado.dismiss();
		this.adoc.dismiss();
		this.adrb.dismiss();
		this.adib.dismiss();
		this.adsoc.dismiss();
		this.adso.dismiss();

		for(CardBriscaImage card : this.arrayMyImages){        	
			card.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		}
		for(CardBriscaImage card : this.arrayHisImages){
			card.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		}

		// Card offsets are reset only when a hand is loaded.
		if(this.brisca!=null && this.brisca.game!=null && this.brisca.game.myHand!=null && this.brisca.game.myHand.size()>0){

			for(CardBriscaImage card : this.arrayMyImages){
				card.returnToInitialPosition();
			}
		}

		this.tableCard1.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		this.tableCard2.setImageResource(getDrawable(context,"fondo_carta_transparente"));

		this.sampleImage.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		this.sampleIChange.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		this.sampleHeChange.setImageResource(getDrawable(context,"fondo_carta_transparente"));

		this.deckCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		this.deckImage.setImageResource(getDrawable(context,"fondo_carta_transparente"));

		// Only reloads after the first are flagged, which changes how config replays two pending
		// moves.
		if(this.firstTime){
			this.firstTime=false;
			this.isReloading=false;
		}else{
			this.isReloading=true;
		}

		this.loadingViewHidden(false);
		this.isDoing=true;
		this.throwing = false;
		this.gs.getOne(this.idGame, AppData.getInstance().user.idUser, this);
	}

	/////////////////////////////////////
	///////// Get Methods ///////////////
	/////////////////////////////////////
	public RelativeLayout getLayoutTapete(){        
		return (RelativeLayout) findViewById(R.id.imagenTapete);
	}
	public ImageView getImageBaraja(){
		return (ImageView) findViewById(R.id.imagenBaraja);
	}
	public CardBriscaImage getCard(int position){
		return this.arrayMyImages.get(position);
	}
	/**
	 * Raises the card being handled above its neighbours.
	 */
	public void setActiveCard(CardBriscaImage card){
		card.bringToFront();
	}
	/**
	 * Raises each hand slot in index order, so the highest index ends up on top.
	 */
	public void setInactiveCard(){
		for(int i=0; i<this.brisca.game.myHand.size();i++){
			CardBriscaImage imageView = this.arrayMyImages.get(i);
			imageView.bringToFront();
		}
	}

	/**
	 * Moves the card at posActual down to posDestino and shifts the cards in between up by one,
	 * redrawing each slot. For example, with [A,B,C], 2 to 0 gives [C,A,B]. The moved card is
	 * copied first because its index is overwritten in the loop.
	 */
	public void insertCardBack(int posDestino,int posActual){
		//muevo la carta hasta llegar a la posicion destino
		CardBriscaImage card = this.arrayMyImages.get(posActual);
		card.returnToInitialPositionWithoutAnimation();

		//para copiar un objeto uso esto:
		CardModel cartaActual = new CardModel(this.brisca.game.myHand.get(posActual));
		for(int i=posActual;i>posDestino;i--){
			this.brisca.game.myHand.set(i, this.brisca.game.myHand.get(i-1));
			CardBriscaImage cartaImage=this.arrayMyImages.get(i);

			cartaImage.setImageWithCard(this.brisca.game.myHand.get(i),this,true);
			cartaImage.setImageResource(getDrawable(this,this.brisca.game.myHand.get(i).nameImage()));
		}
		this.brisca.game.myHand.set(posDestino, cartaActual);
		//ponemos la carta que cogimos en el puesto

		CardBriscaImage cartaDestino=this.arrayMyImages.get(posDestino);
		cartaDestino.setImageWithCard(cartaActual,this,true);
		cartaDestino.setImageResource(getDrawable(this,cartaActual.nameImage()));

		this.brisca.saveMyHandToPreferences(context);
	}

	/**
	 * Mirror of insertCardBack for moving a card to a higher index. For example, with [A,B,C], 0
	 * to 2 gives [B,C,A]. The new order is saved so later merges keep it.
	 */
	public void insertCardAdv(int posDestino,int posActual){

		//muevo la carta hasta llegar a la posicion destino
		CardBriscaImage card = this.arrayMyImages.get(posActual);
		card.returnToInitialPositionWithoutAnimation();

		//para copiar un objeto uso esto:
		CardModel cartaActual = new CardModel(this.brisca.game.myHand.get(posActual));
		for(int i=posActual;i<posDestino;i++){

			this.brisca.game.myHand.set(i, this.brisca.game.myHand.get(i+1));

			CardBriscaImage cartaImage=this.arrayMyImages.get(i);
			cartaImage.setImageWithCard(this.brisca.game.myHand.get(i),this,true);
			cartaImage.setImageResource(getDrawable(this,this.brisca.game.myHand.get(i).nameImage()));
		}
		this.brisca.game.myHand.set(posDestino, cartaActual);

		CardBriscaImage cartaDestino=this.arrayMyImages.get(posDestino);
		cartaDestino.setImageWithCard(cartaActual,this,true);			
		cartaDestino.setImageResource(getDrawable(this,cartaActual.nameImage()));

		this.brisca.saveMyHandToPreferences(context);
	}

	/**
	 * Points at whichever finish panel was shown last, so notificationReceived can hide it.
	 */
	LinearLayout alerta;
	TextView tituloAlerta;
	TextView msgAlerta;
	ImageButton boton;

	/**
	 * Looks the views up again, because showAlertFinishRevenge may have rebound the fields to the
	 * rematch panel.
	 */
	public void showAlertFinish(String titulo,String msg){
		this.alerta=(LinearLayout) findViewById(R.id.llAlert);
		this.tituloAlerta=(TextView)findViewById(R.id.tituloAlertDialogOkCancel);
		this.msgAlerta=(TextView)findViewById(R.id.textoAlertDialogOkCancel);
		this.tituloAlerta.setText(titulo);
		this.msgAlerta.setText(msg);

		this.alerta.setVisibility(View.VISIBLE);
	}

	/**
	 * Its button hides the panel and asks for confirmation with code 5, which alertOKCancelOK
	 * turns into a rematch request.
	 */
	public void showAlertFinishRevenge(String titulo,String msg){
		this.alerta=(LinearLayout) findViewById(R.id.llAlertRevenge);
		this.tituloAlerta=(TextView)findViewById(R.id.tituloAlertDialogOkCancel_revenge);
		this.msgAlerta=(TextView)findViewById(R.id.textoAlertDialogOkCancel_revenge);
		this.boton=(ImageButton)findViewById(R.id.bAlertDialog_revenge);
		this.boton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				alerta.setVisibility(View.GONE);
				adoc.showAlertOKCancel("Aviso", "¿Estás seguro de querer echar la revancha con "+brisca.game.opponent.nick+"?", "Aceptar", "Cancelar", BriscaActivity.this, context, 5);
			}
		});

		this.tituloAlerta.setText(titulo);
		this.msgAlerta.setText(msg);

		this.alerta.setVisibility(View.VISIBLE);
	}

	// Gets a drawable id from the drawable folder by its name.
	// I.E: R.drawable.[someKey]
	public static int getDrawable(Context context, String stringKey)
	{
		Assert.assertNotNull(context);
		Assert.assertNotNull(stringKey);
		return context.getResources().getIdentifier(stringKey, "drawable", context.getPackageName());
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can touch views
	 * directly.
	 */
	private final BroadcastReceiver mHandleNotificationReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			notificationReceived(intent);
		}
	};

	/**
	 * Handles three kinds of notification. An abandon closes every dialog and reports it. Chat for
	 * this game turns the chat button red once. A newer round for this game either reloads now or
	 * is held while isDoing is set. Any notification for another game shows the exclamation mark.
	 */
	public void notificationReceived(Intent intent){
		long idG = intent.getExtras().getLong("idGame");
		String text = intent.getExtras().getString("message");
		//notificacion de abandono
		if(text.contains("ha abandonado")){
			if(AppData.getInstance().vibration){
				Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(VIBRATE_TIME);
			}
			ado.dismiss();
			adoc.dismiss();
			adrb.dismiss();
			adib.dismiss();
			adsoc.dismiss();
			adso.dismiss();
			if(this.alerta!=null) this.alerta.setVisibility(View.GONE);

			// An abandon in another game only shows a notice (code 0); an abandon in this game
			// uses code -1, so OK leaves the screen.
			if(this.idGame!=idG){
				ado.showAlertOK("Abandono", text, BriscaActivity.this, context, 0);
			}else ado.showAlertOK("Abandono", text, BriscaActivity.this, context, -1);

		}else{
			if(idG==this.idGame){
				if(this.brisca!=null && this.brisca.game!=null){
					if(intent.getExtras().getInt("type") == -1){
						//notificacion de chat
						String tagButton = (String)this.bChat.getTag();
						if(tagButton.equals("1")){
							if(AppData.getInstance().vibration){
								Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
								v.vibrate(VIBRATE_TIME);
							}

							Resources r = this.context.getResources();
							int picId = r.getIdentifier("iconochatrojo", "drawable", "com.gallevel.games.cartados");
							this.bChat.setBackgroundResource(picId);
							this.bChat.setTag("2");
						}
					}else{
						// A missing countRound defaults to 1000, so it is treated as newer unless
						// the game's count has reached 1000.
						int countRound = intent.getExtras().getInt("countRound", 1000);		    	    
						if(this.brisca.game.countRound<countRound){
							// Held notifications are replayed by the end step of whatever chain is
							// running, which calls this method again.
							if(!this.isDoing){
								this.notification=null;
								if(AppData.getInstance().vibration){
									Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
									v.vibrate(VIBRATE_TIME);
								}

								ado.dismiss();
								adoc.dismiss();
								adrb.dismiss();
								adib.dismiss();
								adsoc.dismiss();
								adso.dismiss();
								if(this.alerta!=null) this.alerta.setVisibility(View.GONE);

								this.reloadController();
							}else{
								//se guarda para procesarla al terminar la accion en curso
								this.notification=intent;
							}
						}
					}	
				}else{
					//aun no hay partida cargada, se guarda la notificacion
					this.notification=intent;
				}
			}else{
				//notificacion de otra partida
				if(AppData.getInstance().vibration){
					Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(VIBRATE_TIME);
				}

				ImageView myAlert = (ImageView)findViewById(R.id.exclamacion_left);
				myAlert.setVisibility(View.VISIBLE);
			}
		}
	}

}
