/*
 * Runs the screen of one two-player cinquillo game: GameService loads, confirms and leaves the
 * game, CinquilloService sends plays and passes, and each reply reaches resultOK, which treats it
 * as a YES/NO string, the result of my play or pass, or a full CinquilloModel. config and config2
 * then draw the hands, table rows, deck and turn lamps, or show the deal, round and end dialogs.
 * Moves are animated as chains of 300 ms steps joined by Handler.postDelayed. isDoing marks a
 * running request or chain; pushes that arrive meanwhile are kept in notification and replayed
 * when it ends.
 */
package com.gallevel.games.cartados;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gallevel.games.cartados.models.CardModel;
import com.gallevel.games.cartados.models.CinquilloModel;
import com.gallevel.games.cartados.models.GameModel;
import com.gallevel.games.cartados.services.CinquilloDelegate;
import com.gallevel.games.cartados.services.CinquilloService;
import com.gallevel.games.cartados.services.GameDelegate;
import com.gallevel.games.cartados.services.GameService;
import com.gallevel.games.cartados.utils.AlertDialogInfoCinquillo;
import com.gallevel.games.cartados.utils.AlertDialogInfoCinquilloDelegate;
import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKCancel;
import com.gallevel.games.cartados.utils.AlertDialogOKCancelDelegate;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;
import com.gallevel.games.cartados.utils.AlertDialogRoundCinquillo;
import com.gallevel.games.cartados.utils.AlertDialogRoundCinquilloDelegate;
import com.gallevel.games.cartados.utils.CardCinquilloImage;
import com.gallevel.games.cartados.utils.CustomCronometroTextView;
import com.gallevel.games.cartados.utils.LoadingView;
import com.gallevel.games.cartados.utils.StopView;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Implements the delegates of both services and of all four dialogs, so every network reply and
 * every dialog button comes back into this single activity, which holds the game model and all
 * card views in its fields.
 */
public class CinquilloActivity extends Activity implements View.OnClickListener, GameDelegate, AlertDialogOKDelegate, CinquilloDelegate, AlertDialogOKCancelDelegate, AlertDialogInfoCinquilloDelegate, AlertDialogRoundCinquilloDelegate {
	
	/**
	 * Kept as a field so the anonymous listeners, timers and dialogs can reach the activity for
	 * resources and system services.
	 */
	public Context context = this;
	public CinquilloModel cinquillo;
	public long idGame;
	/**
	 * Besides being the vibration length, these 300 ms are the duration of every card
	 * TranslateAnimation and the postDelayed gap before each follow-up step, so changing it
	 * retimes the whole animation chain at once.
	 */
	public static final int VIBRATE_TIME = 300;
	
	public ImageButton bLeave;
	ImageButton bChat;
	/**
	 * Set only by the revenge confirmation; once true, resultOK shows the game-created alert (tag
	 * -1, whose OK exits to the menu) instead of reading the reply as game state.
	 */
	public boolean isRevenge = false;
	
	public HorizontalScrollView myScroll,hisScroll;
	
	/**
	 * Used here only as the ALIGN_TOP anchor that myScroll is pinned to whenever my own throw is
	 * not being animated.
	 */
	CardCinquilloImage cardGhost;
	
	public TextView labelHisNick;
	public ImageView imageMyTurn,imageHisTurn,deckImage;
	/**
	 * deckCard is the single card view that flies from the deck to a hand slot during the deal and
	 * the draws; deckImage is the static pile whose picture follows the deck size.
	 */
	public CardCinquilloImage deckCard;
	/**
	 * Its label doubles as state: throwClicked sends a pass when it reads "Pasar" and plays the
	 * marked card for any other label.
	 */
	public Button throwButton;
	
	public RelativeLayout navBar;
	
	public GameService gs;
	public CinquilloService cs;
	/**
	 * throwing is set by throwClicked for both plays and passes and makes resultOK read the next
	 * reply as a play result; passing also marks it as a pass. Both are cleared once that reply is
	 * handled. isLeaving makes a string reply exit to the menu.
	 */
	public boolean throwing;
	public boolean passing;
	public boolean isLeaving;
	
	public LoadingView loadingView;
	public StopView stopView;
	/**
	 * Created once in onCreate and reused; they are dismissed on pause, on every reload and when a
	 * notification forces a refresh.
	 */
	AlertDialogOK ado;
	AlertDialogOKCancel adoc;
	AlertDialogInfoCinquillo adic;
	AlertDialogRoundCinquillo adrc;
	public static final String TURN_OFF_IMAGE = "turno_off";
	public static final String TURN_ON_IMAGE = "turno_on";
	
	/**
	 * alerta and its text views point at whichever inline end panel was shown last, the plain one
	 * or the revenge one, so hiding alerta hides the panel currently on screen.
	 */
	LinearLayout alerta;
	TextView tituloAlerta, msgAlerta;
	ImageButton bAlerta;
	
	/**
	 * Countdown text for express games; timer is replaced whenever a reply carries new seconds and
	 * is cancelled in onPause.
	 */
	CustomCronometroTextView time;
	CountDownTimer timer;
	
	//His cards
	final public int[] hisImages = {R.id.imagenRival1, R.id.imagenRival2, R.id.imagenRival3, R.id.imagenRival4, R.id.imagenRival5, R.id.imagenRival6, R.id.imagenRival7, R.id.imagenRival8, R.id.imagenRival9, R.id.imagenRival10,  R.id.imagenRival11, R.id.imagenRival12, R.id.imagenRival13, R.id.imagenRival14, R.id.imagenRival15, R.id.imagenRival16, R.id.imagenRival17, R.id.imagenRival18, R.id.imagenRival19, R.id.imagenRival20};
	/**
	 * Opponent hand slots in the order of hisImages, filled by setCartasMesa; slots below
	 * opponentHandSize show the card back, the rest a transparent image.
	 */
	public List<CardCinquilloImage> arrayHisImages = new ArrayList<CardCinquilloImage>();
	
	//My cards
	final public int[] myImages = {R.id.imagenCarta1, R.id.imagenCarta2, R.id.imagenCarta3, R.id.imagenCarta4, R.id.imagenCarta5, R.id.imagenCarta6, R.id.imagenCarta7, R.id.imagenCarta8, R.id.imagenCarta9, R.id.imagenCarta10,  R.id.imagenCarta11, R.id.imagenCarta12, R.id.imagenCarta13, R.id.imagenCarta14, R.id.imagenCarta15, R.id.imagenCarta16, R.id.imagenCarta17, R.id.imagenCarta18, R.id.imagenCarta19, R.id.imagenCarta20};
	/**
	 * Background views under each of my 20 hand slots, kept in arrayMyFondos at the same index and
	 * hidden unless made visible.
	 */
	final public int[] myFondos = {R.id.fondoCarta1, R.id.fondoCarta2, R.id.fondoCarta3, R.id.fondoCarta4, R.id.fondoCarta5, R.id.fondoCarta6, R.id.fondoCarta7, R.id.fondoCarta8, R.id.fondoCarta9, R.id.fondoCarta10,  R.id.fondoCarta11, R.id.fondoCarta12, R.id.fondoCarta13, R.id.fondoCarta14, R.id.fondoCarta15, R.id.fondoCarta16, R.id.fondoCarta17, R.id.fondoCarta18, R.id.fondoCarta19, R.id.fondoCarta20};
	/**
	 * arrayMyImages slot i displays myHand.get(i), and arrayMyFondos holds the background view for
	 * that same slot.
	 */
	public List<CardCinquilloImage> arrayMyImages = new ArrayList<CardCinquilloImage>();
	public List<CardCinquilloImage> arrayMyFondos = new ArrayList<CardCinquilloImage>();
	
	//Table cards
	final public int[] goldsCardsImages = {R.id.imagenOros1, R.id.imagenOros2, R.id.imagenOros3, R.id.imagenOros4, R.id.imagenOros5, R.id.imagenOros6, R.id.imagenOros7, R.id.imagenOros8, R.id.imagenOros9, R.id.imagenOros10, R.id.imagenOros11, R.id.imagenOros12};
	/**
	 * Table rows, one per suit, each of 12 slots; a card of value v is drawn in slot v-1, so a 5
	 * of golds on the table lives at index 4.
	 */
	public List<CardCinquilloImage> arrayGoldsImages = new ArrayList<CardCinquilloImage>();
	
	final public int[] cupsCardsImages = {R.id.imagenCopas1, R.id.imagenCopas2, R.id.imagenCopas3, R.id.imagenCopas4, R.id.imagenCopas5, R.id.imagenCopas6, R.id.imagenCopas7, R.id.imagenCopas8, R.id.imagenCopas9, R.id.imagenCopas10, R.id.imagenCopas11, R.id.imagenCopas12};
	public List<CardCinquilloImage> arrayCupsImages = new ArrayList<CardCinquilloImage>();
	
	final public int[] swordsCardsImages = {R.id.imagenEspadas1, R.id.imagenEspadas2, R.id.imagenEspadas3, R.id.imagenEspadas4, R.id.imagenEspadas5, R.id.imagenEspadas6, R.id.imagenEspadas7, R.id.imagenEspadas8, R.id.imagenEspadas9, R.id.imagenEspadas10, R.id.imagenEspadas11, R.id.imagenEspadas12};
	public List<CardCinquilloImage> arraySwordsImages = new ArrayList<CardCinquilloImage>();
	
	final public int[] clubsCardsImages = {R.id.imagenBastos1, R.id.imagenBastos2, R.id.imagenBastos3, R.id.imagenBastos4, R.id.imagenBastos5, R.id.imagenBastos6, R.id.imagenBastos7, R.id.imagenBastos8, R.id.imagenBastos9, R.id.imagenBastos10, R.id.imagenBastos11, R.id.imagenBastos12};
	public List<CardCinquilloImage> arrayClubsImages = new ArrayList<CardCinquilloImage>();
	
	/**
	 * Index in arrayMyImages of the card being thrown, chosen in throwClicked and read by
	 * animateThrowing and finishedThrowing; it must stay unchanged until finishedThrowing has
	 * removed that card from the hand.
	 */
	public int positionThrowing;
	
	/**
	 * Either forwards to the tutorial or builds the screen: it wires all views, creates services
	 * and dialogs and fills the slot lists, but loads no game; the first request is sent by
	 * reloadController from onResume.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppData.getInstance().loadDeckName(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Premium users get the layout without ads; the ad request further down only runs for the
		// other layout, which must contain R.id.ads.
		if (AppData.getInstance().premium)
        	setContentView(R.layout.cinquillo);
        else
        	setContentView(R.layout.cinquillo_publi);

		// Until the cinquillo tutorial is marked as seen, the screen forwards to TutorialActivity
		// (type 4, fromGame) with the same game id, or 0 without extras, and finishes without
		// building any view.
		if (!AppData.getInstance().cinquilloTutorial) {
			Intent intent = new Intent(this, TutorialActivity.class);
			intent.putExtra("type", 4);
			intent.putExtra("fromGame", true);
			
			Bundle extras = getIntent().getExtras();
			if (extras != null)
				intent.putExtra("idGame", extras.getLong("idGame", 0));
			else
				intent.putExtra("idGame", 0);
			
			finish();
			startActivity(intent);
		}
		else {
			
			// The entry transition depends on where the user came from: a fade from the tutorial
			// or a profile, a push from the right from chat, and a push from the left otherwise or
			// without extras.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				boolean tutorialView = extras.getBoolean("tutorial_view", false);
				boolean profileView = extras.getBoolean("profile_view", false);
				
				if (tutorialView || profileView)
					overridePendingTransition( R.anim.fadeinfull, R.anim.fadeoutfull);
				else {
					boolean chatView = extras.getBoolean("chat_view", false);
					if (chatView)
						overridePendingTransition( R.anim.push_right_in, R.anim.push_right_out);
					else
						overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out);
				}
			} else
				overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out);
			
			// idGame falls back to 0 without extras; it is the id sent with every getOne, play and
			// pass request.
			if (extras != null)
				idGame = extras.getLong("idGame", 0);
			else
				idGame = 0;
			
			gs = new GameService();
			cs = new CinquilloService();
			
			loadingView = (LoadingView)findViewById(R.id.loadingView);
			stopView = (StopView)findViewById(R.id.stopView);
			
			deckCard = (CardCinquilloImage)findViewById(R.id.imagenRepartir);
			deckCard.controller = this;
			deckImage = (ImageView)findViewById(R.id.imagenBaraja);
			
			myScroll = (HorizontalScrollView) findViewById(R.id.myScroll);
			myScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
			myScroll.setHorizontalScrollBarEnabled(false);
			hisScroll = (HorizontalScrollView) findViewById(R.id.hisScroll);
			hisScroll.setHorizontalScrollBarEnabled(false);
			// Consumes every touch, so the opponent's row cannot be scrolled by hand.
			hisScroll.setOnTouchListener(new View.OnTouchListener() {
			    
				public boolean onTouch(View v, MotionEvent event) {
				    return true;
				}
			});
			
			// The moving deck card starts hidden, and all three flags start false so the first
			// reply is read as a full game state.
			deckCard.setVisibility(View.INVISIBLE);
			isLeaving = false;
			throwing = false;
			passing = false;
			setThrowButton();
			setNavBar();
			
			if (!AppData.getInstance().premium) {
        		AdView adView = (AdView)this.findViewById(R.id.ads);
        		AdRequest adRequest = new AdRequest.Builder().build();
        		adView.loadAd(adRequest);
			}
			
			labelHisNick = (TextView)findViewById(R.id.text_opponent);
			imageMyTurn = (ImageView)findViewById(R.id.imagen_luz_propia);
			imageHisTurn = (ImageView)findViewById(R.id.imagen_luz_cpu);
			
			labelHisNick.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only a nonzero opponent id opens ProfileActivity, which receives the game id
					// and isFromCinquillo; this screen finishes first. The check reads cinquillo,
					// which is set by the first full reply.
					if (cinquillo.game.opponent.idUser != 0) {
						Intent intent = new Intent(CinquilloActivity.this, ProfileActivity.class);
						intent.putExtra("idUserProfile", cinquillo.game.opponent.idUser);
						intent.putExtra("idGame", idGame);
						intent.putExtra("isFromCinquillo", true);
						finish();
						CinquilloActivity.this.startActivity(intent);
					}
				}
			});
			
			// The slot lists must be filled before any reply arrives, since config and the
			// animations index straight into them.
			setCartasMesa();
			setFondos();
			
			final ImageButton bInfo = (ImageButton) findViewById(R.id.btnInfo);
			bInfo.setOnClickListener(this);
			
			ado = new AlertDialogOK();
			adoc = new AlertDialogOKCancel();
			adic = new AlertDialogInfoCinquillo();
			adrc = new AlertDialogRoundCinquillo();
			
			// Looked up here so resultOK, resultError and the finish methods can pin myScroll to
			// it.
			cardGhost = (CardCinquilloImage)findViewById(R.id.cartaFantasmaAbajo);
			
			alerta = (LinearLayout)findViewById(R.id.llAlert);
			tituloAlerta = (TextView)findViewById(R.id.tituloAlertDialogOkCancel);
			msgAlerta = (TextView)findViewById(R.id.textoAlertDialogOkCancel);
			
			// Only made visible by resultOK for express games that report seconds.
			time = (CustomCronometroTextView)findViewById(R.id.txt_time);
		}
	}
	
	/**
	 * Each time the screen comes back it hides the loader, clears every status bar notification,
	 * listens for the "Notification" broadcast and reloads the whole game, since onPause stopped
	 * the service tasks and the timer.
	 */
	protected void onResume() {
		super.onResume();
		loadingViewHidden(true);
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		// Pairs with the unregisterReceiver in onPause, so pushes are handled only while the
		// screen is in the foreground.
		registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"));
		
		reloadController();
	}
	
	public void setThrowButton() {
		throwButton = (Button) findViewById(R.id.throw_button);
		throwButton.setOnClickListener(this);
	}
	
	/**
	 * Shows and wires the back, leave and chat buttons; the chat tag "1" stands for the normal
	 * icon and becomes "2" once the red pending-messages icon is set.
	 */
	public void setNavBar() {
		navBar = (RelativeLayout)findViewById(R.id.navbar_games);

		ImageButton bBack = (ImageButton) findViewById(R.id.navbar_btn_back);
		bBack.setVisibility(View.VISIBLE);
		bBack.setOnClickListener(this);
		
		bLeave = (ImageButton) findViewById(R.id.navbar_btn_leave);
		bLeave.setVisibility(View.VISIBLE);
		bLeave.setOnClickListener(this);
		
		bChat = (ImageButton) findViewById(R.id.navbar_btn_chat);
		bChat.setVisibility(View.VISIBLE);
		bChat.setOnClickListener(this);
		bChat.setTag("1");
	}
	
	public boolean activeTouch;
	
	public void onClick(View v) {
		int buttonId = v.getId();
		
		switch (buttonId) {
			case R.id.btnInfo :
				
				// The info dialog is offered only while the game is not ended, aborted or expired,
				// and it reads cinquillo, so it needs a loaded model.
				if (cinquillo.game.status != GameModel.GAME_ENDED && cinquillo.game.status != GameModel.GAME_ABORTED && cinquillo.game.status != GameModel.GAME_EXPIRED)
					adic.showAlertDialogInfoCinquillo(cinquillo.game.opponent.nick, cinquillo.myScores, cinquillo.game.myHand.size(), cinquillo.opponentScores,cinquillo.game.opponentHandSize ,cinquillo.game.pointsForGame, this, context, 0);
			
			break;
			case R.id.throw_button :
				
				throwClicked();
				
			break;
			case R.id.navbar_btn_back :
				
				exitGame();
				
			break;
			case R.id.navbar_btn_chat :
				
				goChat();
				
			break;
			case R.id.navbar_btn_leave :
				
				// Tag 0 sends OK to the leaving branch of alertOKCancelOK, while Cancel does
				// nothing for this tag.
				adoc.showAlertOKCancel("Abandono", "¿Estás seguro de que deseas abandonar la partida? Se te apuntará como una derrota", this, context, 0);
				
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The system back behaves like the back button and always returns to the menu.
		exitGame();
	}
	
	public void exitGame() {
		// Vibrates only when a push is still kept in notification and vibration is enabled, then
		// finishes and opens MenuActivity with the "animation" extra.
		if (notification != null && AppData.getInstance().vibration) {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(VIBRATE_TIME);
		}
		
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("animation", true);
		finish();
		startActivity(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		loadingViewHidden(true);
		stopViewHidden(true);
		gs.stopTask();
		cs.stopTask();
		// onResume's reload starts the countdown again.
		if (timer != null)
			timer.cancel();
		
		AppData.getInstance().idGame = 0;
		ado.dismiss();
		adoc.dismiss();
		adrc.dismiss();
		adic.dismiss();
		
		unregisterReceiver(mHandleNotificationReceived);
	}
	
	/**
	 * Looks up every slot view once and stores it in the list matching its id array, so list index
	 * equals slot index; table slots get the empty table setup and hand slots the empty card
	 * setup, each with its index as position.
	 */
	public void setCartasMesa() {
		
		for (int i = 0; i < goldsCardsImages.length; i++) {
			CardCinquilloImage card = (CardCinquilloImage) findViewById(goldsCardsImages[i]);
			card.configWithEmptyTableCard(context, this, i);
			arrayGoldsImages.add(card);
		}
		for (int i = 0; i < cupsCardsImages.length; i++) {
			CardCinquilloImage card = (CardCinquilloImage) findViewById(cupsCardsImages[i]);
			card.configWithEmptyTableCard(context, this, i);
			arrayCupsImages.add(card);
		}
		for (int i = 0; i < swordsCardsImages.length; i++) {
			CardCinquilloImage card = (CardCinquilloImage) findViewById(swordsCardsImages[i]);
			card.configWithEmptyTableCard(context, this, i);
			arraySwordsImages.add(card);
		}
		for (int i = 0; i < clubsCardsImages.length; i++) {
			CardCinquilloImage card = (CardCinquilloImage) findViewById(clubsCardsImages[i]);
			card.configWithEmptyTableCard(context, this, i);
			arrayClubsImages.add(card);
		}
		
		for (int i = 0; i < myImages.length; i++) {
			CardCinquilloImage card = (CardCinquilloImage) findViewById(myImages[i]);
			card.configWithEmptyCard(context, this, i);
			arrayMyImages.add(card);
		}
		for (int i = 0; i < hisImages.length; i++) {
	        CardCinquilloImage card = (CardCinquilloImage) findViewById(hisImages[i]);
	        card.configWithEmptyCard(context, this, i);
	        // Each opponent slot is brought to front in index order, so within their parent the
	        // higher slots end up drawn on top.
	        card.bringToFront();
	        arrayHisImages.add(card);
		}
	}
	
	/**
	 * Collects the background views of my hand slots, all hidden to start with.
	 */
	public void setFondos() {
		
		for (int i = 0; i < myFondos.length; i++) {
			CardCinquilloImage fondoCard = (CardCinquilloImage) findViewById(myFondos[i]);
			fondoCard.setVisibility(View.GONE);
			arrayMyFondos.add(fondoCard);
		}
	}
	
	/**
	 * Shows or hides the loading overlay and sets its mDisplayBlocked flag to match; when shown it
	 * is first brought to the front.
	 */
	public void loadingViewHidden(boolean hidden) {
		//true is hidden; false is visible
		if (hidden) {
			loadingView.setVisibility(View.INVISIBLE);
			loadingView.mDisplayBlocked = false;
		}
		else {
			loadingView.bringToFront();
			loadingView.setVisibility(View.VISIBLE);
			loadingView.mDisplayBlocked = true;
		}
	}
	
	/**
	 * Same as loadingViewHidden for the stop overlay, which the deal and the move animations keep
	 * up while they run.
	 */
	public void stopViewHidden(boolean hidden) {
		//true is hidden; false is visible
		if (hidden) {
			stopView.setVisibility(View.INVISIBLE);
			stopView.mDisplayBlocked = false;
		}
		else {
			stopView.bringToFront();
			stopView.setVisibility(View.VISIBLE);
			stopView.mDisplayBlocked = true;
		}
	}

	//Game and Cinquillo delegate methods
	public void gamesResult(Object object) {
		// The game and cinquillo callbacks both end in resultOK or resultError, so the reply type
		// and the flags alone decide how a reply is handled.
		resultOK(object);
	}
	
	public void gamesFault(int faultType, String fault) {
		resultError(faultType, fault);
	}
	
	public void cinquillosResult(Object object) {
		resultOK(object);
	}
	
	public void cinquillosFault(int faultType, String fault) {
		resultError(faultType, fault);
	}
	
	/**
	 * Central reply handler. After the revenge case it takes one of three paths: a String reply is
	 * read as YES or NO, a reply while throwing is the CinquilloModel result of my play or pass,
	 * and anything else replaces the model and goes to config. Each path must end by releasing
	 * isDoing, directly or through the animation chain it starts.
	 */
	public void resultOK(Object object) {
		loadingViewHidden(true);
		stopViewHidden(true);
		
		// An express game whose seconds went negative has no countdown to show, so a still visible
		// timer is hidden.
		if (cinquillo != null && cinquillo.game != null && cinquillo.game.express && cinquillo.game.seconds < 0 && time.getVisibility() == View.VISIBLE)
			time.setVisibility(View.INVISIBLE);
		
		if (isRevenge) {
			ado.showAlertOK("Aviso", "Partida creada con éxito", this, context, -1);
		}
		else {
			// Puts my hand's scroll view back under the ghost card; the play-result path below
			// re-aligns it to the parent top for the throw flight.
			RelativeLayout.LayoutParams hisParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			hisParams.addRule(RelativeLayout.ALIGN_TOP, cardGhost.getId());
			myScroll.setLayoutParams(hisParams);
			myScroll.bringToFront();
			
			if (object.getClass() == String.class) {
				// A string reply while leaving closes the screen without reading its value.
				if (isLeaving) exitGame();
				else {
					// YES reloads the full state, and the reload sets isDoing again; NO shows the
					// result panel for an ended game, otherwise the waiting panel, or a plain
					// reload for express games.
					if (object.equals("YES")) {
						loadingViewHidden(false);
						reloadController();
					}
					else if (object.equals("NO")) {
						if (cinquillo.game.status == GameModel.GAME_ENDED) { //Finished game
							String title, msg;
							
							// Example: 12 to 9 shows the win text, 9 to 12 the loss text and 9 to
							// 9 the draw text; a nonzero opponent id adds the revenge button.
							if (cinquillo.myScores > cinquillo.opponentScores) {
								title = "¡Enhorabuena!";
								msg = "Has ganado la partida a " + cinquillo.game.opponent.nick + " por " + cinquillo.myScores + " a " + cinquillo.opponentScores + " puntos. ¡Gran victoria!";
							}
							else if (cinquillo.myScores < cinquillo.opponentScores) {
								title = "¡Oooooh...!";
								msg = "Has perdido la partida con " + cinquillo.game.opponent.nick + " por " + cinquillo.myScores + " a " + cinquillo.opponentScores + " puntos. ¡Lo sentimos!";
							}
							else {
								title = "¡Empate!";
								msg = "Has empatado la partida con " + cinquillo.game.opponent.nick + " a " + cinquillo.opponentScores + " puntos. Dejémoslo en que sois igual de buenos... o malos";
							}
							
							if (cinquillo.game.opponent.idUser != 0)
								showAlertFinishRevenge(title, msg);
							else
								showAlertFinish(title, msg);
							
							bLeave.setVisibility(View.INVISIBLE);
							deckImage.setVisibility(View.INVISIBLE);
							deckCard.setVisibility(View.INVISIBLE);
						}
						else {  //Return to play
							// A non-express game waits for the rival's confirmation with the
							// inline panel.
							if (!cinquillo.game.express)	showAlertFinish("Aviso", "Esperando que el rival acepte continuar la partida...");
							else {
								// The reload's own chain releases isDoing and replays a kept notification.
								reloadController();
								return;
							}
						}
					}
				}
				
				// Releases the busy flag and replays a push that arrived while the request was
				// running.
				isDoing = false;
				if (notification != null)
					notificationReceived(notification);
			}
			else if (throwing) {
				// While my card flies from the hand to the table, myScroll is aligned to the
				// parent's top; finishedThrowing and finishedStealing restore the ghost alignment.
				RelativeLayout.LayoutParams tableParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				tableParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				myScroll.setLayoutParams(tableParams);
				
				// The reply only refreshes counters, scores, draw flags and the stolen card; hands
				// and table rows are updated locally by the animations, so these fields are copied
				// one by one instead of replacing cinquillo.
				CinquilloModel aux = (CinquilloModel)object;
				cinquillo.game.deckSize = aux.game.deckSize;
				cinquillo.game.status = aux.game.status;
				cinquillo.game.confirmation1 = aux.game.confirmation1;
				cinquillo.game.confirmation2 = aux.game.confirmation2;
				cinquillo.game.countRound = aux.game.countRound;
				cinquillo.myScores = aux.myScores;
				cinquillo.opponentScores = aux.opponentScores;
				cinquillo.IHaveToStole = aux.IHaveToStole;
				cinquillo.opponentHaveToStole = aux.opponentHaveToStole;
				cinquillo.stolenCard = aux.stolenCard;
				// After my play or pass the turn is handed to the opponent locally, so
				// selectTurnImages lights their lamp once the animation ends.
				cinquillo.game.turn = cinquillo.game.opponent.idUser;
				cinquillo.game.seconds = aux.game.seconds;
				
				if (cinquillo.game.express) {
					if (timer != null)
						timer.cancel();
					
					// A seconds value of -1 hides the countdown; otherwise the text is 00 minutes
					// and two-digit seconds with a leading zero under 10, so 7 shows 00:07 and 42
					// shows 00:42.
					if (cinquillo.game.seconds != -1) {
						if (cinquillo.game.seconds > 9)
							time.setText("00:" + cinquillo.game.seconds);
						else
							time.setText("00:0"+cinquillo.game.seconds);
						
						if (time.getVisibility() != View.VISIBLE)
							time.setVisibility(View.VISIBLE);
						
						// Ticks once a second from seconds*1000 ms; millisUntilFinished/1000
						// truncates, so a tick with 6400 ms left shows 00:06, and onFinish writes
						// 00:00.
						timer = new CountDownTimer(cinquillo.game.seconds*1000, 1000) {
							public void onTick(long millisUntilFinished) {
								if (millisUntilFinished/1000 > 9)
									time.setText("00:" + millisUntilFinished/1000);
								else
									time.setText("00:0"+millisUntilFinished/1000);
								}
							public void onFinish() {
								time.setText("00:00");
							}
						}.start();
					}
					else {
						if (time.getVisibility() == View.VISIBLE)
							time.setVisibility(View.INVISIBLE);
					}
				}
				
				if (cinquillo.IHaveToStole) {
					deckImage.setImageResource(getDrawable(this, CardModel.nameDeck(2, 40)));
					animateStealing();
				}
				else if (!cinquillo.IHaveToStole && !passing) animateThrowing();
				else {
					isDoing = false;
					if (notification != null)
						notificationReceived(notification);
				}
				
				// Cleared right after the animation starts, so the next reply is not read as a
				// play result; the posted animation steps do not read these flags.
				passing = false;
				throwing = false;
			}
			else {
				// A full state from getOne replaces the whole local model.
				cinquillo = (CinquilloModel)object;
				
				// Pending chat messages switch the chat icon to the red one and set tag "2", the
				// same state a chat push sets in notificationReceived.
				if (cinquillo.game.pendingMessages) {
					final int picId = context.getResources().getIdentifier("iconochatrojo", "drawable", "com.gallevel.games.cartados");
					bChat.setBackgroundResource(picId);
					bChat.setTag("2");
				}
				
				// Same countdown setup as in the play-result path.
				if (cinquillo.game.express) {
					if (timer != null)
						timer.cancel();
					
					if (cinquillo.game.seconds != -1) {
						if (cinquillo.game.seconds > 9)
							time.setText("00:" + cinquillo.game.seconds);
						else
							time.setText("00:0" + cinquillo.game.seconds);
						
						if (time.getVisibility() != View.VISIBLE)
							time.setVisibility(View.VISIBLE);
						
						timer = new CountDownTimer(cinquillo.game.seconds*1000, 1000) {
							public void onTick(long millisUntilFinished) {
								if (millisUntilFinished/1000 > 9)
									time.setText("00:" + millisUntilFinished/1000);
								else
									time.setText("00:0"+millisUntilFinished/1000);
								}
							public void onFinish() {
								time.setText("00:00");
							}
						}.start();
					}
					else {
						if (time.getVisibility() == View.VISIBLE)
							time.setVisibility(View.INVISIBLE);
					}
				}
				
				// config chooses between the end panels, the deal, a plain redraw or a replay of
				// the opponent's last move.
				config();
			}
		}
	}
	
	/**
	 * Shows the server's fault text with tag -2, whose OK leaves for the menu, after pinning
	 * myScroll back to the ghost card as the other paths do.
	 */
	public void resultError(int faultType, String fault) {
		loadingViewHidden(true);
    	
    	RelativeLayout.LayoutParams tableParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		tableParams.addRule(RelativeLayout.ALIGN_TOP, cardGhost.getId());
		myScroll.setLayoutParams(tableParams);
    	
    	ado.showAlertOK("Error", fault, this, context, -2);
	}
	
	public void config() {
		labelHisNick.setText(cinquillo.game.opponent.nick);
		// Marks this game as the open one in AppData until onPause clears it.
		AppData.getInstance().idGame = cinquillo.game.idGame;
		
		// The throw button is hidden when it is not my turn; on my turn its visibility is left to
		// config2, firstAnimation and cardClicked.
		if (!cinquillo.game.isMyTurn())
			throwButton.setVisibility(View.INVISIBLE);
		
		if (cinquillo.game.status == GameModel.GAME_ABORTED) {
			String msg;
			
			// The text depends on whether the stored aborter id is mine; a nonzero opponent id
			// adds the revenge button.
			if (cinquillo.game.idAbortedBy == AppData.getInstance().user.idUser) msg = "Abandonaste la partida, así que has perdido...";
			else msg = cinquillo.game.opponent.nick + " abandonó la partida, así que... ¡has ganado!";
			
			if (cinquillo.game.opponent.idUser != 0)
				showAlertFinishRevenge("Partida abandonada", msg);
			else
				showAlertFinish("Partida abandonada", msg);
			
			bLeave.setVisibility(View.INVISIBLE);
			deckImage.setVisibility(View.INVISIBLE);
			deckCard.setVisibility(View.INVISIBLE);
			
			isDoing = false;
			if (notification != null)
				notificationReceived(notification);
		}
		else if (cinquillo.game.status == GameModel.GAME_EXPIRED) {
			String msg;
		
			// A turn of -1 is reported as nobody confirming the round, a draw; otherwise whoever
			// held the turn when the game expired loses.
			if (cinquillo.game.turn == -1)
				msg = "La partida expiró porque nadie confirmó la ronda, así que has empatado";
			else if (cinquillo.game.turn == AppData.getInstance().user.idUser)
				msg = "La partida expiró porque no jugaste tu turno, así que has perdido...";
			else msg = "La partida expiró porque " + cinquillo.game.opponent.nick + " no jugó su turno, así que... ¡has ganado!";
			
			if (cinquillo.game.opponent.idUser != 0)
				showAlertFinishRevenge("Partida expirada", msg);
			else 
				showAlertFinish("Partida expirada", msg);
			
			bLeave.setVisibility(View.INVISIBLE);
			deckImage.setVisibility(View.INVISIBLE);
			deckCard.setVisibility(View.INVISIBLE);
			
			isDoing = false;
			if (notification != null)
				notificationReceived(notification);
		}
		else if (((cinquillo.game.lastMovement.size() == 0 && !(cinquillo.opponentHaveToStole && cinquillo.game.deckSize != 20))
				|| ((cinquillo.game.confirmation1 != 0 || cinquillo.game.confirmation2 != 0)
						&& !(cinquillo.game.confirmation1 == AppData.getInstance().user.idUser && cinquillo.game.confirmation2 != 0)
						&& !(cinquillo.game.confirmation2 == AppData.getInstance().user.idUser && cinquillo.game.confirmation1 != 0)))
				&& (cinquillo.game.lastMovement.size() == 0
						|| (cinquillo.game.status != GameModel.GAME_ENDED && !(cinquillo.game.myHand.size() == 0 && cinquillo.game.opponentHandSize == 0))
						|| cinquillo.game.confirmation1 == AppData.getInstance().user.idUser
						|| cinquillo.game.confirmation2 == AppData.getInstance().user.idUser))
			config2();
		else if (cinquillo.game.lastMovement.size() != 0
				&& ((cinquillo.game.status == GameModel.GAME_ENDED) || (cinquillo.game.myHand.size() == 0 && cinquillo.game.opponentHandSize == 0))
				&& (cinquillo.game.confirmation1 == AppData.getInstance().user.idUser || cinquillo.game.confirmation2 == AppData.getInstance().user.idUser))
			config2();
		else {
			// Replay path: hands, table and deck are drawn from the model first, then the
			// opponent's move is animated on top of them.
			if (cinquillo.game.status == GameModel.GAME_ENDED)
				bLeave.setVisibility(View.INVISIBLE);
			
			deckCard.setVisibility(View.INVISIBLE);
			deckImage.setVisibility(View.VISIBLE);
			
			// A deck size of 1 uses the picture for 2, and an empty deck still shows that picture
			// while the opponent has a card to draw; otherwise an empty deck is hidden.
			if (cinquillo.game.deckSize == 1)
				deckImage.setImageResource(getDrawable(this, CardModel.nameDeck(2, 40)));
			else if(cinquillo.game.deckSize != 0)
				deckImage.setImageResource(getDrawable(this, CardModel.nameDeck(cinquillo.game.deckSize, 40)));
			else if (cinquillo.opponentHaveToStole)
				deckImage.setImageResource(getDrawable(this, CardModel.nameDeck(2, 40)));
			else deckImage.setVisibility(View.INVISIBLE);
			
			configImageCards();
			selectTurnImages();
			
			// The slot just past the opponent's cards is used: with opponentHandSize 6 that is
			// slot 6, or slot 5 when the opponent must draw.
			int opponentCards = cinquillo.game.opponentHandSize;
			if (cinquillo.opponentHaveToStole)
				opponentCards -= 1;
			CardCinquilloImage cardThrow = arrayHisImages.get(opponentCards);
			
			// Made visible directly, without touching mDisplayBlocked; finishedThrowingOpponent or
			// finishedStealingOpponent hides it through stopViewHidden.
			stopView.setVisibility(View.VISIBLE);
			
			//CPU is throwing
			if (cinquillo.game.lastMovement.size() != 0) {
				// A card back appears in that slot, and after 300 ms turnOpponent turns it into
				// lastMovement.get(0) and flies it to the table.
				cardThrow.setImageResource(getDrawable(context,CardModel.getReverso()));
				cardThrow.setVisibility(View.VISIBLE);
				
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						turnOpponent();
					}
				}, VIBRATE_TIME);
			}
			//CPU is stealing
			else {
				// With no throw the opponent drew: the slot is cleared and after 300 ms
				// stealOpponent flies the deck card to their hand.
				cardThrow.setVisibility(View.INVISIBLE);
				cardThrow.setImageResource(getDrawable(context,"fondo_carta_transparente"));
				
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						stealOpponent();
					}
				}, VIBRATE_TIME);
			}
		}
	}
	
	/**
	 * Draws the normal playing state while both hands hold cards, or sends a finished round to
	 * confirmRound and a finished game to endGame; with an empty hand and any other status nothing
	 * further happens here.
	 */
	public void config2() {
		if (cinquillo.game.myHand.size() != 0 && cinquillo.game.opponentHandSize != 0) { //The game is not finished
			deckCard.setVisibility(View.INVISIBLE);
			deckImage.setVisibility(View.VISIBLE);
			
			if (cinquillo.game.deckSize == 1)
				deckImage.setImageResource(getDrawable(this, CardModel.nameDeck(2, 40)));
			else if(cinquillo.game.deckSize != 0)
				deckImage.setImageResource(getDrawable(this, CardModel.nameDeck(cinquillo.game.deckSize, 40)));
			else deckImage.setVisibility(View.INVISIBLE);

			// Ten cards each with 20 left in the deck is read as a fresh deal and animated card by
			// card; firstAnimation then draws the hands and releases isDoing itself.
			if(cinquillo.game.myHand.size() == 10 && cinquillo.game.opponentHandSize == 10 && cinquillo.game.deckSize == 20) { //First time
				selectTurnImages();
				firstAnimation(0);
			}
			else {
				configImageCards();
				selectTurnImages();
				
				// With no playable card on my turn the button reads "Pasar" and is shown;
				// otherwise it reads "Tirar" and keeps its visibility, hidden after a reload,
				// until cardClicked shows it.
				if (!cinquillo.canThrowCard() && cinquillo.game.isMyTurn()) {
					throwButton.setText("Pasar");
					throwButton.setVisibility(View.VISIBLE);
				}
				else throwButton.setText("Tirar");
				
				isDoing = false;
				if (notification != null)
					notificationReceived(notification);
			}
		}
		else {
			if (cinquillo.game.status == GameModel.GAME_STARTED) confirmRound(); //Confirmation
			else if (cinquillo.game.status == GameModel.GAME_ENDED) endGame(); //Final confirmation
		}
	}
	
	/**
	 * Redraws every slot from the model: my first myHand.size() slots get their cards and the rest
	 * are GONE, the opponent's first opponentHandSize slots show the back and the rest a
	 * transparent image, and the table rows are cleared and refilled from the four suit lists.
	 */
	public void configImageCards() {
		int myCount = cinquillo.game.myHand.size();
		int hisCount = cinquillo.game.opponentHandSize;
		
		for (int i = 0; i < arrayMyImages.size(); i++) {
			if (i < myCount) {
				CardCinquilloImage card = arrayMyImages.get(i);
				card.configWithCard(context, cinquillo.game.myHand.get(i), this, i, false);
				card.setVisibility(View.VISIBLE);
			}
			else {
				CardCinquilloImage card = arrayMyImages.get(i);
				card.setVisibility(View.GONE);
			}
		}
		
		for (int i = 0; i < arrayHisImages.size(); i++) {
			CardCinquilloImage card = arrayHisImages.get(i);
			if (i < hisCount) {
				card.setImageResource(getDrawable(context, CardModel.getReverso()));
				card.setVisibility(View.VISIBLE);
			}
			else {
				card.setVisibility(View.INVISIBLE);
				card.setImageResource(getDrawable(context, "fondo_carta_transparente"));
			}
		}
		
		// Only the first 10 slots of each row are cleared here, while reloadController clears all
		// 12.
		for (int i =0; i < 10; i++) {
			CardCinquilloImage card = arrayGoldsImages.get(i);
			card.setVisibility(View.INVISIBLE);
			card.setImageResource(getDrawable(context, "fondo_carta_transparente"));
			
			CardCinquilloImage card1 = arrayCupsImages.get(i);
			card1.setVisibility(View.INVISIBLE);
			card1.setImageResource(getDrawable(context, "fondo_carta_transparente"));
			
			CardCinquilloImage card2 = arraySwordsImages.get(i);
			card2.setVisibility(View.INVISIBLE);
			card2.setImageResource(getDrawable(context, "fondo_carta_transparente"));
			
			CardCinquilloImage card3 = arrayClubsImages.get(i);
			card3.setVisibility(View.INVISIBLE);
			card3.setImageResource(getDrawable(context, "fondo_carta_transparente"));
		}
		
		// Each table card lands at index value-1, so a 7 of cups goes to slot 6 of
		// arrayCupsImages; a value outside 1 to 12 would throw IndexOutOfBoundsException.
		for (CardModel cart : cinquillo.arrayGolds) {
			CardCinquilloImage cardImage = arrayGoldsImages.get((int)(cart.value-1));
			cardImage.configWithTableCard(context, cart, this, (int)(cart.value-1));
			cardImage.setVisibility(View.VISIBLE);
		}
		for (CardModel cart : cinquillo.arrayCups) {
			CardCinquilloImage cardImage = arrayCupsImages.get((int)(cart.value-1));
			cardImage.configWithTableCard(context, cart, this, (int)(cart.value-1));
			cardImage.setVisibility(View.VISIBLE);
		}
		for (CardModel cart : cinquillo.arraySwords) {
			CardCinquilloImage cardImage = arraySwordsImages.get((int)(cart.value-1));
			cardImage.configWithTableCard(context, cart, this, (int)(cart.value-1));
			cardImage.setVisibility(View.VISIBLE);
		}
		for (CardModel cart : cinquillo.arrayClubs) {
			CardCinquilloImage cardImage = arrayClubsImages.get((int)(cart.value-1));
			cardImage.configWithTableCard(context, cart, this, (int)(cart.value-1));
			cardImage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Lights my lamp when the turn id is mine and the opponent's lamp for any other id, including
	 * -1.
	 */
	public void selectTurnImages() {
		if (cinquillo.game.turn == AppData.getInstance().user.idUser) {
			imageMyTurn.setImageResource(getDrawable(context, TURN_ON_IMAGE));
			imageHisTurn.setImageResource(getDrawable(context, TURN_OFF_IMAGE));
		}
		else {
			imageMyTurn.setImageResource(getDrawable(context, TURN_OFF_IMAGE));
			imageHisTurn.setImageResource(getDrawable(context, TURN_ON_IMAGE));
		}
	}
	
	/**
	 * If neither confirmation slot holds my id the round dialog is shown, whose OK sends
	 * confirmationGame; otherwise the waiting panel is shown. The busy flag is released either
	 * way.
	 */
	public void confirmRound() {
		deckImage.setVisibility(View.INVISIBLE);
		deckCard.setVisibility(View.INVISIBLE);
		
		if ((cinquillo.game.confirmation1 != AppData.getInstance().user.idUser && cinquillo.game.confirmation2 != AppData.getInstance().user.idUser))
			adrc.showAlertDialogRoundCinquillo(cinquillo.game.opponent.nick, cinquillo.myScores, cinquillo.game.myHand.size(), cinquillo.opponentScores,cinquillo.game.opponentHandSize ,cinquillo.game.pointsForGame, this, context, 0);
		else
			showAlertFinish("Aviso", "Esperando que el rival acepte continuar la partida...");
		
		isDoing = false;
		if (notification != null)
			notificationReceived(notification);
	}
	
	/**
	 * Without my confirmation the final round dialog is shown, and its OK also sends
	 * confirmationGame; with it, the win, loss or draw panel is built from the scores, with the
	 * revenge button for a nonzero opponent id.
	 */
	public void endGame() {
		if ((cinquillo.game.confirmation1 != AppData.getInstance().user.idUser && cinquillo.game.confirmation2 != AppData.getInstance().user.idUser)) {
			adrc.showFinalAlertDialogRoundCinquillo(cinquillo.game.opponent.nick, cinquillo.myScores, cinquillo.game.myHand.size(), cinquillo.opponentScores,cinquillo.game.opponentHandSize ,cinquillo.game.pointsForGame, this, context, 0);
			
			bLeave.setVisibility(View.INVISIBLE);
			deckImage.setVisibility(View.INVISIBLE);
			deckCard.setVisibility(View.INVISIBLE);
		}
		else {
			String title, msg;
				
			if (cinquillo.myScores > cinquillo.opponentScores) {
				title = "¡Enhorabuena!";
				msg = "Has ganado la partida a " + cinquillo.game.opponent.nick + " por " + cinquillo.myScores + " a " + cinquillo.opponentScores + " puntos. ¡Gran victoria!";
			}
			else if (cinquillo.myScores < cinquillo.opponentScores) {
				title = "¡Oooooh...!";
				msg = "Has perdido la partida con " + cinquillo.game.opponent.nick + " por " + cinquillo.myScores + " a " + cinquillo.opponentScores + " puntos. ¡Lo sentimos!";
			}
			else {
				title = "¡Empate!";
				msg = "Has empatado la partida con " + cinquillo.game.opponent.nick + " a " + cinquillo.myScores + " puntos. Dejémoslo en que sois igual de buenos... o malos";
			}
			
			if (cinquillo.game.opponent.idUser != 0)
				showAlertFinishRevenge(title, msg);
			else
				showAlertFinish(title, msg);
			
			bLeave.setVisibility(View.INVISIBLE);
			deckImage.setVisibility(View.INVISIBLE);
			deckCard.setVisibility(View.INVISIBLE);
		}
		
		isDoing = false;
		if (notification != null)
			notificationReceived(notification);
	}
	
	/**
	 * Entry point of the deal animation, run only for the fresh 10/10/20 state. It recurses
	 * through secondAnimation until number reaches 10, then shows the real hands and releases isDoing.
	 */
	public void firstAnimation(int number) {
		// The stop overlay blocks the screen for every dealt pair and is only hidden in the final
		// step.
		stopViewHidden(false);
		
		deckCard.setImageResource(getDrawable(context,CardModel.getReverso()));
		deckCard.setVisibility(View.VISIBLE);
		
		// After ten pairs every slot has been dealt, so the button and hands are set from the
		// model and any kept push is replayed.
		if (number == 10) {
			stopViewHidden(true);
			deckCard.setVisibility(View.INVISIBLE);
			deckCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));
			
			if (!cinquillo.canThrowCard() && cinquillo.game.isMyTurn()) {
				throwButton.setText("Pasar");
				throwButton.setVisibility(View.VISIBLE);
			}
			else throwButton.setText("Tirar");
			
			configImageCards();
			
			isDoing = false;
			if (notification != null)
				notificationReceived(notification);
		}
		else {
			int turn = ((AppData.getInstance().user.idUser == cinquillo.game.turn) ? 0 : 1);
			int position = turn;
			
			int repeat = 0;
			
			// The step state travels as the list [number, position, repeat], where repeat counts
			// 0, 1, 2 within one pair.
			final List<Integer> array = new ArrayList<Integer>();
			array.add(number);
			array.add(position);
			array.add(repeat);
			
			secondAnimation(array);
		}
	}
	
	/**
	 * One deal step. Trace for my turn and number 0: repeat 0, position 0 flies the deck card to
	 * my slot 0; 300 ms later repeat 1, position 1 shows my card 0 and flies to the opponent's
	 * slot 0; 300 ms later repeat 2, position 2 shows the back in their slot 0 and calls
	 * firstAnimation(1). Ten pairs take about six seconds.
	 */
	public void secondAnimation(List<Integer> array) {
		// The deck card's translation is reset first so every flight starts from the deck.
		deckCard.returnToInitialPositionWithoutAnimation();
		
		final int number = array.get(0);
		final int position = array.get(1);
		final int repeat = array.get(2);
		
		// From the second step of a pair on, the card that finished flying in the previous step,
		// on side (position-1) % 2, is revealed in its slot.
		if (repeat != 0) {
			switch (((position-1) % 2)) {
			case 0://Mine
			{
				CardCinquilloImage card = arrayMyImages.get(number);
				card.configWithCard(context, cinquillo.game.myHand.get(number), this, number, false);
				card.setVisibility(View.VISIBLE);
			}
				break;
			case 1://Opponent
			{
				CardCinquilloImage card = arrayHisImages.get(number);
				card.setImageResource(getDrawable(context, CardModel.getReverso()));
				card.setVisibility(View.VISIBLE);
			}
				break;
			}
		}
		
		// After two flights the pair is complete and the next card index starts.
		if (repeat == 2) {
			firstAnimation(number+1);
		}
		else {
			final int positionToSend = position + 1;
			final int repeatToSend = repeat + 1;
			
			final List<Integer> newArray = new ArrayList<Integer>();
			newArray.add(number);
			newArray.add(positionToSend);
			newArray.add(repeatToSend);
			
			// The next step is posted before this flight starts and fires as the 300 ms animation
			// ends.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					secondAnimation(newArray);
					}
			}, VIBRATE_TIME);
			
			int[] posCard = new int[2];
			
			switch (position % 2) {
				case 0://Mine
				{
					CardCinquilloImage card = arrayMyImages.get(number);
					
					card.getLocationOnScreen(posCard);
					int cardMineX = posCard[0];
					int cardMineY = posCard[1];
					
					int[] posDeckCard = new int[2];
					deckCard.getLocationOnScreen(posDeckCard);
					int deckCardTableX = posDeckCard[0];
					int deckCardTableY = posDeckCard[1];
					
					// The offset is the slot's screen position minus the deck card's; with
					// fillAfter false the card snaps back to the deck when the animation ends.
					TranslateAnimation moverFigura = new TranslateAnimation(0, (cardMineX - deckCardTableX), 0, (cardMineY - deckCardTableY));
			        moverFigura.setDuration(VIBRATE_TIME);
			        moverFigura.setFillEnabled(true);
			        moverFigura.setFillAfter(false);
			        
					deckCard.bringToFront();
					deckCard.startAnimation(moverFigura);
				}
					break;
				case 1://Opponent
				{
					CardCinquilloImage card = arrayHisImages.get(number);

					card.getLocationOnScreen(posCard);
					int cardOpponentX = posCard[0];
					int cardOpponentY = posCard[1];
					
					int[] posDeckCard = new int[2];
					deckCard.getLocationOnScreen(posDeckCard);
					int deckCardTableX = posDeckCard[0];
					int deckCardTableY = posDeckCard[1];
					
					TranslateAnimation moverFigura = new TranslateAnimation(0, (cardOpponentX - deckCardTableX), 0, (cardOpponentY - deckCardTableY));
			        moverFigura.setDuration(VIBRATE_TIME);
			        moverFigura.setFillEnabled(true);
			        moverFigura.setFillAfter(false);
			        
					deckCard.bringToFront();
					deckCard.startAnimation(moverFigura);
				}
					break;
			}
		}
	}
	
	/**
	 * Plays my own throw: it adds a copy of the thrown card to its suit's table list, flies the
	 * hand view to the matching table slot and calls finishedThrowing after 300 ms, which removes
	 * the card from the hand.
	 */
	public void animateThrowing() {
		CardModel card = new CardModel(cinquillo.game.myHand.get(positionThrowing));
		
		List<CardModel> array = null;
		switch (card.suit) {
		case CardModel.GOLDS:
			array = cinquillo.arrayGolds;
			break;
		case CardModel.CUPS:
			array = cinquillo.arrayCups;
			break;
		case CardModel.SWORDS:
			array = cinquillo.arraySwords;
			break;
		case CardModel.CLUBS:
			array = cinquillo.arrayClubs;
			break;
		}
		
		// The table list keeps its lowest card first: a card below the first goes to index 0,
		// anything else is appended. With [5, 6] a 4 gives [4, 5, 6] and a 7 gives [5, 6, 7].
		int position;
		if (array.size() == 0) position = 0;
		else if (array.get(0).value > card.value) position = 0;
		else position = array.size();
		array.add(position, card);
		
		CardCinquilloImage cardThrow = arrayMyImages.get(positionThrowing);
		// The image is set again from the view's own name before it is raised, so the flying card
		// shows its face above its neighbours.
		cardThrow.setImageResource(getDrawable(context,cardThrow.name));
		cardThrow.bringToFront();
		
		List<CardCinquilloImage> otherArray = null;
		switch (card.suit) {
			case CardModel.GOLDS:
				otherArray = arrayGoldsImages;
				break;
			case CardModel.CUPS:
				otherArray = arrayCupsImages;
				break;
			case CardModel.SWORDS:
				otherArray = arraySwordsImages;
				break;
			case CardModel.CLUBS:
				otherArray = arrayClubsImages;
				break;
		}
		
		// The target is slot value-1 of the suit row, as in configImageCards.
		CardCinquilloImage cardTable = otherArray.get((int)(card.value-1));
		
		int[] posCardTable = new int[2];
        cardTable.getLocationOnScreen(posCardTable);
        int cardTableX = posCardTable[0];
        int cardTableY = posCardTable[1];
        
        int[] posCardThrow = new int[2];
        cardThrow.getLocationOnScreen(posCardThrow);
        int cardThrowX = posCardThrow[0];
        int cardThrowY = posCardThrow[1];
        
        TranslateAnimation moverFigura = new TranslateAnimation(0, (cardTableX - cardThrowX), 0, (cardTableY - cardThrowY));
        moverFigura.setDuration(VIBRATE_TIME);
        moverFigura.setFillEnabled(true);
        // fillAfter keeps the card at the table position until finishedThrowing resets it.
        moverFigura.setFillAfter(true);
        
        Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				finishedThrowing();
			}
		}, VIBRATE_TIME);
		
		// The background under the thrown card is hidden while the card leaves its slot.
		setFondoCartaInvisible(cardThrow.position);
        cardThrow.startAnimation(moverFigura);
	}
	
	/**
	 * Completes my throw once the flight ends: removes the card from the model hand, shows it in
	 * its table slot and rebinds every hand slot to the shifted hand. If a hand is now empty
	 * config2 takes over the round end; otherwise isDoing is released here.
	 */
	public void finishedThrowing() {
		RelativeLayout.LayoutParams hisParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		hisParams.addRule(RelativeLayout.ALIGN_TOP, cardGhost.getId());
		myScroll.setLayoutParams(hisParams);
		
		// The card is copied before the removal, since positionThrowing points at a different card
		// once it is gone.
		CardModel realCard = new CardModel(cinquillo.game.myHand.get(positionThrowing));
		
		cinquillo.game.myHand.remove(cinquillo.game.myHand.get(positionThrowing));
		
		CardCinquilloImage myCard = arrayMyImages.get(positionThrowing);
		myCard.returnToInitialPositionWithoutAnimation();
		
		// After the removal the hand is one shorter, so slot myHand.size() is the one left without
		// a card; with 7 cards remaining, slot 7 is hidden.
		CardCinquilloImage lastCard = arrayMyImages.get(cinquillo.game.myHand.size());
		lastCard.setVisibility(View.GONE);
		lastCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		lastCard.returnToInitialPositionWithoutAnimation();
		
		List<CardCinquilloImage> otherArray = null;
		switch (realCard.suit) {
			case CardModel.GOLDS:
				otherArray = arrayGoldsImages;
				break;
			case CardModel.CUPS:
				otherArray = arrayCupsImages;
				break;
			case CardModel.SWORDS:
				otherArray = arraySwordsImages;
				break;
			case CardModel.CLUBS:
				otherArray = arrayClubsImages;
				break;
		}
		
		CardCinquilloImage tableCard = otherArray.get((int)(realCard.value-1));
		// The table slot takes the image name of the view that flew, then setThrowable is called
		// on it.
		tableCard.setImageResource(getDrawable(context, myCard.name));
		tableCard.setVisibility(View.VISIBLE);
		tableCard.setThrowable();
		
		// The cards after the thrown one move left: each slot i is given myHand.get(i) again and
		// loses its throwable mark.
		setRealPositionCards();
		selectTurnImages();
		
		// Both hands still holding cards means the round goes on.
		if (cinquillo.game.myHand.size() != 0 && cinquillo.game.opponentHandSize != 0) {
			isDoing = false;
			if (notification != null)
				notificationReceived(notification);
		}
		else config2();
	}
	
	/**
	 * Animates my draw: it finds where the stolen card belongs in my sorted hand, flies the deck
	 * card to that slot and after 300 ms calls finishedStealing with that index.
	 */
	public void animateStealing() {
		deckCard.setImageResource(getDrawable(context, CardModel.getReverso()));
		deckCard.setVisibility(View.VISIBLE);
		
		if (cinquillo.game.deckSize == 0)
			deckImage.setVisibility(View.INVISIBLE);
		
		//Hand order by suit: -4, -2, -1, -3; then by value
		int position = 0;
		// Counts the cards that sort before the stolen one and stops at the first that sorts
		// after: a card of another suit comes first when its suit is earlier in the order golds,
		// cups, swords, clubs, and a card of the same suit when its value is lower. Example: hand
		// [golds 3, cups 5, swords 2] and a stolen cups 7 give 2.
		for (CardModel card : cinquillo.game.myHand) {
			if (cinquillo.stolenCard.suit != card.suit) {
				if ((cinquillo.stolenCard.suit != CardModel.GOLDS || (card.suit != CardModel.CUPS && card.suit != CardModel.SWORDS && card.suit != CardModel.CLUBS))
					&& !(cinquillo.stolenCard.suit == CardModel.CUPS && (card.suit == CardModel.SWORDS || card.suit == CardModel.CLUBS))
					&& !(cinquillo.stolenCard.suit == CardModel.SWORDS && card.suit == CardModel.CLUBS)) position++;
				else break;
			}
			else {
				if (cinquillo.stolenCard.value > card.value) position++;
				else break;
			}
		}
		
		if (cinquillo.game.deckSize == 0)
			deckImage.setVisibility(View.INVISIBLE);
		
		final int number = position;
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				finishedStealing(number);
			}
		}, VIBRATE_TIME);
		
		// The flight targets the slot currently at that index, where the card will be inserted.
		CardCinquilloImage myCard = arrayMyImages.get(position);
		
		int[] posCard = new int[2];
        myCard.getLocationOnScreen(posCard);
        int myCardX = posCard[0];
        int myCardY = posCard[1];
        
        int[] posDeckCard = new int[2];
        deckCard.getLocationOnScreen(posDeckCard);
        int deckCardTableX = posDeckCard[0];
        int deckCardTableY = posDeckCard[1];
        
        TranslateAnimation moverFigura = new TranslateAnimation(0, (myCardX - deckCardTableX), 0, (myCardY - deckCardTableY));
        moverFigura.setDuration(VIBRATE_TIME);
        moverFigura.setFillEnabled(true);
        moverFigura.setFillAfter(false);
        
        deckCard.startAnimation(moverFigura);
	}
	
	/**
	 * Inserts the stolen card into the model hand at the computed index, hides the overlay and
	 * lets config2 redraw every slot and release isDoing.
	 */
	public void finishedStealing(int number) {
		RelativeLayout.LayoutParams hisParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		hisParams.addRule(RelativeLayout.ALIGN_TOP, cardGhost.getId());
		myScroll.setLayoutParams(hisParams);
		
		deckCard.setVisibility(View.INVISIBLE);
		deckCard.setImageResource(getDrawable(context, "fondo_carta_transparente"));
		deckCard.returnToInitialPositionWithoutAnimation();
		
		cinquillo.game.myHand.add(number, cinquillo.stolenCard);
		
		stopViewHidden(true);
		config2();
	}
	
	public void turnOpponent() {
		// opponentHandSize counts the cards left after the throw, so this is the slot just past
		// them, the one config filled with a back.
		final CardCinquilloImage cardThrow = arrayHisImages.get(cinquillo.game.opponentHandSize);
		CardModel card = cinquillo.game.lastMovement.get(0);
		
		// finishedThrowingOpponent later reads this view's name for the table image.
		cardThrow.configWithCard(context, card, this, cinquillo.game.opponentHandSize, true);
		cardThrow.setImageResource(getDrawable(context,card.nameImage()));
		
		List<CardCinquilloImage> otherArray = null;
		switch (card.suit) {
			case CardModel.GOLDS:
				otherArray = arrayGoldsImages;
				break;
			case CardModel.CUPS:
				otherArray = arrayCupsImages;
				break;
			case CardModel.SWORDS:
				otherArray = arraySwordsImages;
				break;
			case CardModel.CLUBS:
				otherArray = arrayClubsImages;
				break;
		}
		
		CardCinquilloImage cardTable = otherArray.get((int)(card.value-1));
		
		int[] posCardTable = new int[2];
        cardTable.getLocationOnScreen(posCardTable);
        int cardTableX = posCardTable[0];
        int cardTableY = posCardTable[1];
        
        int[] posCardThrow = new int[2];
        cardThrow.getLocationOnScreen(posCardThrow);
        int cardThrowX = posCardThrow[0];
        int cardThrowY = posCardThrow[1];
        
        final Integer x[] = new Integer[1];
        x[0] = 0;
        // If the slot lies beyond the screen width, scrolled out of hisScroll, the view is moved
        // with a left margin of window width minus 40 and the flight starts from window width
        // minus 25; its original left is saved and restored by layout() after the flight.
        if (cardThrowX > context.getResources().getDisplayMetrics().widthPixels) {
        	x[0] = cardThrow.getLeft();
        	RelativeLayout cont = (RelativeLayout)findViewById(R.id.window);
        	
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardThrow.getWidth(), cardThrow.getHeight());
        	
        	params.setMargins(cont.getWidth() - 40, 0, 0, 0);
        	cardThrow.setLayoutParams(params);
        	
        	cardThrowX = cont.getWidth() - 25;
        }
        
        TranslateAnimation moverFigura = new TranslateAnimation(0, (cardTableX - cardThrowX), 0, (cardTableY - cardThrowY));
        moverFigura.setDuration(VIBRATE_TIME);
        moverFigura.setFillEnabled(true);
        moverFigura.setFillAfter(true);
        
        Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				if (x[0] != 0)
					cardThrow.layout(x[0], cardThrow.getTop(), cardThrow.getRight(), cardThrow.getBottom());
				finishedThrowingOpponent();
			}
		}, VIBRATE_TIME);
		
        cardThrow.startAnimation(moverFigura);
	}
	
	/**
	 * Clears the slot that flew, shows the card in its table slot, inserts it into the suit list
	 * with the same lowest-first rule as animateThrowing, then hides the overlay and hands over to
	 * config2.
	 */
	public void finishedThrowingOpponent() {
		CardCinquilloImage lastCard = arrayHisImages.get(cinquillo.game.opponentHandSize);
		lastCard.setVisibility(View.INVISIBLE);
		lastCard.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		lastCard.returnToInitialPositionWithoutAnimation();
		
		CardModel card = cinquillo.game.lastMovement.get(0);
		
		List<CardModel> arrayTable = null;
		List<CardCinquilloImage> otherArray = null;
		switch (card.suit) {
			case CardModel.GOLDS:
				otherArray = arrayGoldsImages;
				arrayTable = cinquillo.arrayGolds;
				break;
			case CardModel.CUPS:
				otherArray = arrayCupsImages;
				arrayTable = cinquillo.arrayCups;
				break;
			case CardModel.SWORDS:
				otherArray = arraySwordsImages;
				arrayTable = cinquillo.arraySwords;
				break;
			case CardModel.CLUBS:
				otherArray = arrayClubsImages;
				arrayTable = cinquillo.arrayClubs;
				break;
		}
		
		CardCinquilloImage tableCard = otherArray.get((int)(card.value-1));
		tableCard.setImageWithString(lastCard.name, context);
		tableCard.setVisibility(View.VISIBLE);
		
		// Example: a suit list [4, 5] and a thrown 3 give [3, 4, 5]; a thrown 6 gives [4, 5, 6].
		if (arrayTable.size() == 0) arrayTable.add(card);
		else {
			CardModel firstCard = arrayTable.get(0);
			if (card.value < firstCard.value) arrayTable.add(0, card);
			else arrayTable.add(card);
		}
		
		stopViewHidden(true);
		config2();
	}
	
	/**
	 * Flies the deck card to the opponent's slot opponentHandSize-1, so with a hand size of 8 it
	 * lands in slot 7; after 300 ms finishedStealingOpponent resets it.
	 */
	public void stealOpponent() {
		deckCard.setVisibility(View.VISIBLE);
		deckCard.setImageResource(getDrawable(context, CardModel.getReverso()));
		
		if (cinquillo.game.deckSize == 0)
			deckImage.setVisibility(View.INVISIBLE);
		
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				finishedStealingOpponent();
			}
		}, VIBRATE_TIME);
		
		int opponentCard = cinquillo.game.opponentHandSize - 1;
		CardCinquilloImage card = arrayHisImages.get(opponentCard);
		
		int[] posCard = new int[2];
        card.getLocationOnScreen(posCard);
        int cardTableX = posCard[0];
        int cardTableY = posCard[1];
        
        int[] posDeckCard = new int[2];
        deckCard.getLocationOnScreen(posDeckCard);
        int deckCardTableX = posDeckCard[0];
        int deckCardTableY = posDeckCard[1];
        
        TranslateAnimation moverFigura = new TranslateAnimation(0, (cardTableX - deckCardTableX), 0, (cardTableY - deckCardTableY));
        moverFigura.setDuration(VIBRATE_TIME);
        moverFigura.setFillEnabled(true);
        moverFigura.setFillAfter(false);

        deckCard.bringToFront();
        deckCard.startAnimation(moverFigura);
	}
	

	/**
	 * Resets the deck card to its hidden start state and hands over to config2, which redraws the
	 * opponent's backs from opponentHandSize.
	 */
	public void finishedStealingOpponent() {
		deckCard.setVisibility(View.INVISIBLE);
		deckCard.setImageResource(getDrawable(context, "fondo_carta_transparente"));
		deckCard.returnToInitialPositionWithoutAnimation();
		
		stopViewHidden(true);
		config2();
	}
	
	/**
	 * Called with a hand slot index: if that slot is now throwable the throw button is shown and
	 * every other slot is unmarked, so at most one card stays marked; otherwise the button is
	 * hidden.
	 */
	public void cardClicked(int position) {
		CardCinquilloImage card = arrayMyImages.get(position);
		
		if (card.isThrowable) {
			throwButton.setVisibility(View.VISIBLE);
			
			for (CardCinquilloImage otherCards : arrayMyImages)
				if (otherCards.position != position)
					otherCards.setNoThrowable();
		}
		else {
			throwButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Resyncs all 20 hand slots with the model after a removal: each background and card view is
	 * raised in index order, filled with myHand.get(i) or a transparent image for empty slots,
	 * which also become non-clickable, then unmarked and given a hidden background.
	 */
	public void setRealPositionCards() {
		for (int i = 0; i < arrayMyImages.size(); i++) {
			CardCinquilloImage myFondo = arrayMyFondos.get(i);
			myFondo.bringToFront();
			
			CardCinquilloImage myCard = arrayMyImages.get(i);
			myCard.bringToFront();
			
			if (i < cinquillo.game.myHand.size()) {
				CardModel card = cinquillo.game.myHand.get(i);
				myCard.setImageWithCard(card, context);
			}
			else {
				myCard.setImageResource(getDrawable(context, "fondo_carta_transparente"));
				myCard.isClickable = false;
			}
			
			myCard.setNoThrowable();
			setFondoCartaInvisible(i);
		}
	}
	
	//Alert Dialog OK
	@Override
	public void alertOK(int tag) {
		// Tags -1 (revenge created or this game abandoned) and -2 (error) exit, -3 reloads, and
		// tag 0 only closes the dialog.
		if (tag == -1) exitGame(); //Revenge
		else if (tag == -2) exitGame(); //Error
		else if (tag == -3) reloadController(); //Try again
	}
	
	@Override
	public void alertRoundCinquilloOK(int tag) {
		// Confirming the round sends confirmationGame with the loader up; its reply comes back
		// through gamesResult.
		loadingViewHidden(false);
		gs.confirmationGame(AppData.getInstance().user.idUser, cinquillo.game.idGame, this);
	}
	
	@Override
	public void alertRoundCinquilloVolver(int tag) {
		exitGame();
	}
	
	/**
	 * The info dialog has no follow-up action.
	 */
	@Override
	public void alertInfoCinquillo(int tag) {}
	
	@Override
	public void alertOKCancelOK(int tag) {
		// Tag 5 is the revenge question: a new cinquillo game against the same opponent with the
		// same points and express setting, whose reply takes the isRevenge branch. Every other tag
		// is the leave question, answered by leaveGame with isLeaving set.
		if (tag == 5) { //Finish game and revenge
			isRevenge = true;
			loadingViewHidden(false);
			gs.createGame(AppData.getInstance().user.idUser, cinquillo.game.opponent.idUser, GameModel.TYPE_CINQUILLO, cinquillo.game.pointsForGame, cinquillo.game.express, this);
		}
		else {
			isLeaving = true;
			loadingViewHidden(false);
			gs.leaveGame(AppData.getInstance().user.idUser, cinquillo.game.idGame, this);
		}
	}
	
	@Override
	public void alertOKCancelCancel(int tag) {
		// Declining the revenge returns to the menu; cancelling the leave question keeps playing.
		if (tag == 5) exitGame();
	}
	
	/**
	 * Sends my move: a "Pasar" label sends a pass, any other label sends the marked card. Both set
	 * throwing and isDoing, so the reply goes to the play branch of resultOK and pushes are queued
	 * meanwhile.
	 */
	public void throwClicked() {
		if (!throwButton.getText().equals("Pasar")) {
			CardModel card = new CardModel();
			
			// positionThrowing counts slots up to the first throwable one; if none is marked it
			// ends at the number of slots and an empty CardModel is sent.
			positionThrowing = 0;
			for (CardCinquilloImage cardImage : arrayMyImages) {
				if (cardImage.isThrowable) {
					card = cinquillo.game.myHand.get(cardImage.position);
					break;
				}
				positionThrowing++;
			}
			
			throwing = true;
			isDoing = true;
			
			throwButton.setVisibility(View.INVISIBLE);
			loadingViewHidden(false);
			cs.play(idGame, AppData.getInstance().user.idUser, card, this);
		}
		else {
			// A pass also sets throwing so its reply takes the same branch, and passing keeps that
			// branch from animating a throw.
			passing = true;
			throwing = true;
			isDoing = true;
			
			throwButton.setVisibility(View.INVISIBLE);
			loadingViewHidden(false);
			cs.pass(idGame, AppData.getInstance().user.idUser, this);
		}
	}
	
	/**
	 * Finishes this screen and opens the chat with the opponent's id and nick, the game id and the
	 * cinquillo type.
	 */
	public void goChat() {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("otherUserId", cinquillo.game.opponent.idUser);
		intent.putExtra("otherUserNick", cinquillo.game.opponent.nick);
		intent.putExtra("idGame", cinquillo.game.idGame);
		intent.putExtra("type", GameModel.TYPE_CINQUILLO);
		finish();
		startActivity(intent);
	}
	
	/**
	 * Full refresh: closes every dialog, empties and hides all hand, opponent and table slots,
	 * makes the hand slots inactive and unmarked, hides the throw button and requests the game
	 * with isDoing set, so pushes arriving before the reply is rendered are queued.
	 */
	public void reloadController() {
		ado.dismiss();
		adoc.dismiss();
		adrc.dismiss();
		adic.dismiss();
		
		for (int i = 0; i < arrayMyImages.size(); i++) {
			CardCinquilloImage card = arrayMyImages.get(i);
			card.setVisibility(View.INVISIBLE);
			card.setImageResource(getDrawable(context, "fondo_carta_transparente"));
			card.setInactive();
			card.setNoThrowable();
		}
		for (CardCinquilloImage card : arrayHisImages) {
			card.setVisibility(View.INVISIBLE);
			card.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		}
		for (CardCinquilloImage card : arrayGoldsImages) {
			card.setVisibility(View.INVISIBLE);
			card.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		}
		for (CardCinquilloImage card : arrayCupsImages) {
			card.setVisibility(View.INVISIBLE);
			card.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		}
		for (CardCinquilloImage card : arraySwordsImages) {
			card.setVisibility(View.INVISIBLE);
			card.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		}
		for (CardCinquilloImage card : arrayClubsImages) {
			card.setVisibility(View.INVISIBLE);
			card.setImageResource(getDrawable(context,"fondo_carta_transparente"));
		}
		
		throwButton.setVisibility(View.INVISIBLE);
		
		loadingViewHidden(false);
		isDoing = true;
		gs.getOne(idGame, AppData.getInstance().user.idUser, this);
	}
	
	//Notifications
	public boolean isDoing = false;
	/**
	 * isDoing is true while a request or animation chain runs; notificationReceived then only
	 * stores the intent here, overwriting any earlier one, and the chain's end replays it.
	 * notification is only cleared when a reload is started from a push.
	 */
	public Intent notification = null;
	
	/**
	 * Forwards every "Notification" broadcast registered in onResume to notificationReceived.
	 */
	private final BroadcastReceiver mHandleNotificationReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			notificationReceived(intent);
		}
	};
	
	/**
	 * Reacts to a push for any game: an abandonment message closes everything and shows an alert,
	 * a chat push marks the chat icon, a newer round of this game reloads or is queued, and a push
	 * for another game shows the exclamation icon.
	 */
	public void notificationReceived(Intent intent) {
		long idG = intent.getExtras().getLong("idGame");
		String text = intent.getExtras().getString("message");
		
		// The abandonment check looks at the message text before the game id is compared, so it
		// applies to any game.
		if (text.contains("ha abandonado")) {
			if (AppData.getInstance().vibration) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(VIBRATE_TIME);
			}
			
			ado.dismiss();
			adoc.dismiss();
			adrc.dismiss();
			adic.dismiss();
			
			if (alerta != null)
				alerta.setVisibility(View.GONE);
			
			// Only an abandonment of this game uses tag -1, whose OK exits; another game's
			// abandonment uses tag 0 and stays here.
			if (idGame != idG)
				ado.showAlertOK("Abandono",text, this, context, 0);
			else 
				ado.showAlertOK("Abandono",text, this, context, -1);
		}
		else if (idG == idGame) {
			// Before the first full model is loaded the push is kept in notification and replayed
			// later.
			if (cinquillo != null && cinquillo.game != null) {
				// Type -1 marks a chat message; vibration and the red icon only happen for the
				// first one, while the tag is still "1".
				if (intent.getExtras().getInt("type") == -1) {
					//Chat
					if (bChat.getTag().equals("1")) {
						if (AppData.getInstance().vibration) {
							Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							v.vibrate(VIBRATE_TIME);
						}
						
						final int picId = context.getResources().getIdentifier("iconochatrojo", "drawable", "com.gallevel.games.cartados");
						bChat.setBackgroundResource(picId);
						bChat.setTag("2");
					}
				}
				else {
					// An update acts only when its countRound is ahead of the local one; a push
					// without countRound counts as 1000, so with a local countRound of 3 it still
					// triggers a refresh.
					int countRound = intent.getExtras().getInt("countRound", 1000);
					if (cinquillo.game.countRound < countRound) {
						
						if (isDoing)
							notification = intent;
						//Else, refresh
						else {
							// Not busy: the kept push is dropped, open dialogs and the inline
							// panel are closed and the whole game is reloaded.
							notification = null;
							
							if (AppData.getInstance().vibration) {
								Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								v.vibrate(VIBRATE_TIME);
							}
							
							ado.dismiss();
							adoc.dismiss();
							adrc.dismiss();
							adic.dismiss();
							
							if (alerta != null)
								alerta.setVisibility(View.GONE);
							
							reloadController();
						}
					}
				}
			}
			else notification = intent;
		}
		else {
			//Notification for another game
			if (AppData.getInstance().vibration) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(VIBRATE_TIME);
			}
			
			// A push for another game only vibrates and shows the exclamation icon.
			final ImageView img = (ImageView)findViewById(R.id.exclamacion_left);
			img.setVisibility(View.VISIBLE);
		}
	}
	
	//Utils
	public static int getDrawable(Context context, String name) {
	    // Resolves a drawable name to its resource id in this app's package, after asserting both
	    // arguments are non-null; getIdentifier returns 0 when no drawable has that name.
	    Assert.assertNotNull(context);
	    Assert.assertNotNull(name);
	    return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	/**
	 * Shows or hides the background view under hand slot position.
	 */
	public void setFondoCartaVisible(int position) {
		arrayMyFondos.get(position).setVisibility(View.VISIBLE);
	}
	
	public void setFondoCartaInvisible(int position) {
		arrayMyFondos.get(position).setVisibility(View.GONE);
	}
	
	public void showAlertFinish(String title, String msg) {
		// Points alerta and its texts at the plain inline panel before filling it, because
		// showAlertFinishRevenge may have pointed the same fields at the revenge panel.
		alerta = (LinearLayout)findViewById(R.id.llAlert);
		tituloAlerta = (TextView)findViewById(R.id.tituloAlertDialogOkCancel);
		msgAlerta = (TextView)findViewById(R.id.textoAlertDialogOkCancel);
		
		tituloAlerta.setText(title);
		msgAlerta.setText(msg);
		
		alerta.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same as showAlertFinish for the revenge panel; its button hides the panel and asks to
	 * confirm the revenge with tag 5, which alertOKCancelOK and alertOKCancelCancel answer.
	 */
	public void showAlertFinishRevenge(String title, String msg) {
		alerta = (LinearLayout)findViewById(R.id.llAlertRevenge);
		tituloAlerta = (TextView)findViewById(R.id.tituloAlertDialogOkCancel_revenge);
		msgAlerta = (TextView)findViewById(R.id.textoAlertDialogOkCancel_revenge);
		bAlerta = (ImageButton) findViewById(R.id.bAlertDialog_revenge);
		
		this.bAlerta.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alerta.setVisibility(View.GONE);
				adoc.showAlertOKCancel("Aviso", "¿Estás seguro de querer echar la revancha con " + cinquillo.game.opponent.nick + "?", "Aceptar", "Cancelar", CinquilloActivity.this, context, 5);
			}
		});
		
		tituloAlerta.setText(title);
		msgAlerta.setText(msg);
		
		alerta.setVisibility(View.VISIBLE);
	}
}
