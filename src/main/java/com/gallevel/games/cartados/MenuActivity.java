/*
 * Main screen of a logged-in user. It lists their games grouped by state, toggles express mode,
 * shows a news badge and opens the other screens. On every resume it blocks the screen with the
 * loading view and requests the game list and the express state. The answers arrive through the
 * GameDelegate and UserDelegate callbacks, which unblock it. Confirm, decline and delete answers
 * are followed by a new getGames, so the list reloads after each change. While resumed, a
 * "Notification" broadcast either flags chat messages on a game or reloads the list. Every screen
 * opened from here finishes this activity first.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.gallevel.games.cartados.adapters.GamesMenuAdapter;
import com.gallevel.games.cartados.baseProxy.BaseProxy;
import com.gallevel.games.cartados.baseProxy.BaseProxyDelegate;
import com.gallevel.games.cartados.models.GameModel;
import com.gallevel.games.cartados.services.GameDelegate;
import com.gallevel.games.cartados.services.GameService;
import com.gallevel.games.cartados.services.NewsProxy;
import com.gallevel.games.cartados.services.UserDelegate;
import com.gallevel.games.cartados.services.UserService;
import com.gallevel.games.cartados.utils.AlertDialogDecline;
import com.gallevel.games.cartados.utils.AlertDialogDeclineDelegate;
import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;
import com.gallevel.games.cartados.utils.GamesMenuDelegate;
import com.gallevel.games.cartados.utils.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Menu principal: partidas del usuario por secciones, modo express, noticias y acceso al resto de
 * pantallas.
 */
public class MenuActivity extends Activity implements View.OnClickListener, GamesMenuDelegate, GameDelegate,
		UserDelegate, AlertDialogDeclineDelegate, AlertDialogOKDelegate, BaseProxyDelegate {

	private Context context = this;

	/**
	 * Milliseconds the phone vibrates for a notification received while the menu is shown.
	 */
	public static final int VIBRATE_TIME = 300;

	private LoadingView loadingView;
	private Button bExpress;
	private GamesMenuAdapter adapter;
	private GameService gs;
	private UserService us;
	// Partida de la invitacion abierta en el dialogo
	private GameModel gameSelected;
	// true mientras se espera la respuesta de setExpress
	private boolean settingExpress;
	/**
	 * Null until the news request succeeds; bNews passes it as it is, even while still null.
	 */
	private ArrayList<String> news;

	/**
	 * Registered only between onResume and onPause, so broadcasts received while the menu is
	 * hidden never touch the adapter.
	 */
	private final BroadcastReceiver mHandleNotificationReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AppData.getInstance().vibration) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(VIBRATE_TIME);
			}
			// Type -1 flags every listed game with that id without contacting the server. Any
			// other type refetches the whole list.
			if (intent.getExtras().getInt("type") == -1) {
				// Mensaje de chat: marcamos la partida
				long idGame = intent.getExtras().getLong("idGame");
				for (LinkedList<GameModel> section : adapter.games) {
					for (GameModel game : section) {
						if (game.idGame == idGame) {
							game.pendingMessages = true;
						}
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				// Reloads without showing the loading view.
				gs.getGames(AppData.getInstance().user.idUser, MenuActivity.this);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, and also before the login redirect returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Sin usuario, al login
		if (AppData.getInstance().user == null) {
			finish();
			startActivity(new Intent(this, LoginActivity.class));
			// Returning here leaves gs null; onResume and onPause test that to skip all
			// setup-dependent work.
			return;
		}

		setContentView(R.layout.menu);

		Bundle extras = getIntent().getExtras();
		// Three transitions: no extras, coming back from a game ("animation" true), or any other
		// extras.
		if (extras == null) {
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (extras.getBoolean("animation", false)) {
			// Volvemos de una partida
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);
		}

		loadingView = (LoadingView) findViewById(R.id.loadingView);
		bExpress = (Button) findViewById(R.id.bExpress);
		// Shows the stored flag at once; onResume then asks the server for the current one.
		setExpressText(AppData.getInstance().user.express);

		// Every button goes to onClick, which switches on the view id.
		int[] buttons = { R.id.bNewGame, R.id.bExpress, R.id.bRanking, R.id.bProfile, R.id.bSettings,
				R.id.bTutorials, R.id.bShop, R.id.bContact, R.id.bNews };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}

		// Starts empty; gamesResult replaces its sections.
		adapter = new GamesMenuAdapter(this, new LinkedList<LinkedList<GameModel>>());
		adapter.delegate = this;
		ListView listGames = (ListView) findViewById(R.id.listGames);
		listGames.setAdapter(adapter);

		gs = new GameService();
		us = new UserService();

		// News is fetched once per creation, not on each resume.
		new NewsProxy(this).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sin usuario onCreate ya salio hacia el login
		if (gs == null) return;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Dismisses every notification the app has shown.
		mNotificationManager.cancelAll();
		registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"));

		// Both requests run at once, and the first answer to arrive hides the loading view.
		loadingViewHidden(false);
		gs.getGames(AppData.getInstance().user.idUser, this);
		us.getExpress(AppData.getInstance().user.idUser, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (gs == null) return;
		// Matches the registerReceiver in onResume.
		unregisterReceiver(mHandleNotificationReceived);
		loadingViewHidden(true);
		gs.stopTask();
		us.stopTask();
	}

	/**
	 * true hides the view and unblocks; false brings it above the list, shows it and blocks.
	 */
	public void loadingViewHidden(boolean hidden) {
		if (hidden) {
			loadingView.setVisibility(View.INVISIBLE);
			loadingView.mDisplayBlocked = false;
		} else {
			loadingView.bringToFront();
			loadingView.setVisibility(View.VISIBLE);
			loadingView.mDisplayBlocked = true;
		}
	}

	private void setExpressText(boolean express) {
		bExpress.setText(express ? "EXPRESS: SÍ" : "EXPRESS: NO");
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId()) {
			case R.id.bExpress:
				// Marks that the next usersResult answers this toggle, so only the user's own
				// activation can open the express tutorial.
				settingExpress = true;
				loadingViewHidden(false);
				// Sends the opposite of the cached flag; the button text changes only when the
				// answer arrives.
				us.setExpress(AppData.getInstance().user.idUser, !AppData.getInstance().user.express, this);
				// Returns instead of breaking, so the menu is not finished.
				return;
			case R.id.bNewGame:
				intent = new Intent(this, NewGameActivity.class);
				break;
			case R.id.bRanking:
				intent = new Intent(this, RankingActivity.class);
				break;
			case R.id.bProfile:
				intent = new Intent(this, ProfileActivity.class);
				intent.putExtra("idUserProfile", AppData.getInstance().user.idUser);
				break;
			case R.id.bSettings:
				intent = new Intent(this, SettingsActivity.class);
				break;
			case R.id.bTutorials:
				intent = new Intent(this, TutorialsActivity.class);
				break;
			case R.id.bShop:
				intent = new Intent(this, ShopActivity.class);
				break;
			case R.id.bContact:
				intent = new Intent(this, ContactActivity.class);
				break;
			case R.id.bNews:
				intent = new Intent(this, NewsActivity.class);
				intent.putStringArrayListExtra("news", news);
				break;
			default:
				// Unknown ids open nothing and keep the menu open.
				return;
		}
		finish();
		startActivity(intent);
	}

	// GamesMenuDelegate
	@Override
	public void gameMenuClicked(GameModel game) {
		// A created game opens a dialog or nothing, never a game screen; only the invited player
		// gets the dialog.
		if (game.status == GameModel.GAME_CREATED) {
			// Solo el invitado puede aceptar o rechazar
			if (game.idCreatedBy != AppData.getInstance().user.idUser) {
				// Kept for the dialog callbacks, which receive only an int.
				gameSelected = game;
				AlertDialogDecline add = new AlertDialogDecline();
				// The last argument, 0, comes back as result in the alertDecline callbacks, which
				// ignore it.
				add.showAlertDecline("Invitación", game.opponent.nick + " te invita a jugar. ¿Aceptas la partida?", this, context, 0);
			}
			return;
		}

		Intent intent;
		// Unknown types return without finishing the menu.
		switch (game.type) {
			case GameModel.TYPE_ESCOBA:
				intent = new Intent(this, EscobaActivity.class);
				break;
			case GameModel.TYPE_TUTE:
				intent = new Intent(this, TuteActivity.class);
				break;
			case GameModel.TYPE_CINQUILLO:
				intent = new Intent(this, CinquilloActivity.class);
				break;
			case GameModel.TYPE_BRISCA:
				intent = new Intent(this, BriscaActivity.class);
				break;
			default:
				return;
		}
		intent.putExtra("idGame", game.idGame);
		finish();
		startActivity(intent);
	}

	@Override
	public void deleteGameMenuClicked() {
		loadingViewHidden(false);
		// The answer reaches gamesResult, which then reloads the list.
		gs.deleteGames(AppData.getInstance().user.idUser, this);
	}

	// AlertDialogDeclineDelegate
	@Override
	public void alertDeclineOK(int result) {
		loadingViewHidden(false);
		gs.confirmGame(AppData.getInstance().user.idUser, gameSelected.idGame, this);
	}

	@Override
	public void alertDeclineCancel(int result) {
	}

	@Override
	public void alertDeclineDecline(int result) {
		loadingViewHidden(false);
		gs.declineGame(AppData.getInstance().user.idUser, gameSelected.idGame, this);
	}

	// GameDelegate
	@Override
	public void gamesResult(Object resultObject) {
		// A non-list answer is taken as the reply to confirm, decline or delete; the loading view
		// stays up until the reloaded list arrives.
		if (!(resultObject instanceof LinkedList)) {
			// Respuesta de confirm, decline o deletegames: recargamos la lista
			gs.getGames(AppData.getInstance().user.idUser, this);
			return;
		}
		loadingViewHidden(true);

		// Secciones: por aceptar, mi turno, turno del rival, acabadas; solo las que tienen partidas
		LinkedList<GameModel> toAccept = new LinkedList<GameModel>();
		LinkedList<GameModel> myTurn = new LinkedList<GameModel>();
		LinkedList<GameModel> hisTurn = new LinkedList<GameModel>();
		LinkedList<GameModel> finished = new LinkedList<GameModel>();
		for (GameModel game : (LinkedList<GameModel>) resultObject) {
			if (game.status == GameModel.GAME_CREATED) {
				toAccept.add(game);
			} else if (game.status == GameModel.GAME_STARTED) {
				// For example, turn 5 with user id 5 goes to myTurn; any other id goes to hisTurn.
				if (game.turn == AppData.getInstance().user.idUser) {
					myTurn.add(game);
				} else {
					hisTurn.add(game);
				}
			} else {
				// Any status other than created or started counts as finished.
				finished.add(game);
			}
		}
		LinkedList<LinkedList<GameModel>> sections = new LinkedList<LinkedList<GameModel>>();
		// Fixed order with empty sections dropped, so section 0 holds invitations only when there
		// are any.
		for (LinkedList<GameModel> section : Arrays.asList(toAccept, myTurn, hisTurn, finished)) {
			if (!section.isEmpty()) {
				sections.add(section);
			}
		}
		adapter.games = sections;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void gamesFault(int responseCode, String responseMessage) {
		loadingViewHidden(true);
		AlertDialogOK ado = new AlertDialogOK();
		// usersFault calls this too, so both services show the same error dialog.
		ado.showAlertOK("Error", responseMessage, this, context, 0);
	}

	// UserDelegate: getExpress y setExpress devuelven el estado express
	@Override
	public void usersResult(Object result) {
		loadingViewHidden(true);
		// getExpress and setExpress answers both end here and must be a Boolean.
		boolean express = (Boolean) result;
		setExpressText(express);

		// La primera vez que se activa se muestra el tutorial express
		if (settingExpress && express && !AppData.getInstance().expressTutorial) {
			Intent intent = new Intent(this, TutorialActivity.class);
			intent.putExtra("type", 6);
			intent.putExtra("fromGame", true);
			finish();
			startActivity(intent);
		}
		// Reset after every answer, so a later getExpress answer cannot open the tutorial.
		settingExpress = false;
	}

	@Override
	public void usersFault(int code, String message) {
		settingExpress = false;
		gamesFault(code, message);
	}

	@Override
	public void alertOK(int result) {
	}

	// BaseProxyDelegate: noticias
	@Override
	public void requestFinished(Object resultObject, BaseProxy proxy) {
		try {
			// On a JSON error the method returns before the badge check, and news keeps whatever
			// was added so far.
			JSONArray array = new JSONArray((String) resultObject);
			news = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				news.add(array.getString(i));
			}
		} catch (JSONException e) {
			return;
		}
		// Marca si la mas nueva no es la ultima vista en NewsActivity
		String oldNew = getSharedPreferences("ENUM_PREFS", Context.MODE_PRIVATE).getString("oldNew", "");
		// Compares only the first item. With "A" stored, ["B","A"] shows the badge and ["A","B"]
		// does not. Any news shows it when nothing was stored.
		if (!news.isEmpty() && !news.get(0).equals(oldNew)) {
			findViewById(R.id.exclamacionNews).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void requestFault(Error fault, BaseProxy proxy) {
	}
}
