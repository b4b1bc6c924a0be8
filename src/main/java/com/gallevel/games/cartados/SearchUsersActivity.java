/*
 * Lets the player search other users by nick, page through the results, pick one and either open
 * their profile or create a game with them. Each query goes to UserService.getNickUsers with the
 * current page, and the answer comes back in usersResult or usersFault. Results are appended to
 * the shared users list, page is advanced and the list adapter is rebuilt over that same list. Row
 * buttons call back clickedButtonUser, which opens a profile or asks for confirmation before
 * GameService.createGame, whose answer goes to gamesResult or gamesFault. Notification broadcasts
 * are handled only between onResume and onPause.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevel.games.cartados.adapters.SearchUsersAdapter;
import com.gallevel.games.cartados.models.UserModel;
import com.gallevel.games.cartados.services.GameDelegate;
import com.gallevel.games.cartados.services.GameService;
import com.gallevel.games.cartados.services.UserDelegate;
import com.gallevel.games.cartados.services.UserService;
import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKCancel;
import com.gallevel.games.cartados.utils.AlertDialogOKCancelDelegate;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;
import com.gallevel.games.cartados.utils.LoadMoreListView;
import com.gallevel.games.cartados.utils.LoadingView;
import com.gallevel.games.cartados.utils.SearchUsersDelegate;

import java.util.LinkedList;

public class SearchUsersActivity extends Activity implements View.OnClickListener,
		SearchUsersDelegate, UserDelegate, GameDelegate,
		AlertDialogOKDelegate, AdapterView.OnItemClickListener,
		AlertDialogOKCancelDelegate {

	private UserService us;
	private GameService gs;
	private LoadMoreListView listUsers;
	private EditText etSearch;
	private ImageView imageBarraSuperior;
	private ImageView imageBarraInferior;
	/**
	 * Backing list for every adapter built here; results are appended to it and selection flags
	 * are changed in place.
	 */
	private LinkedList<UserModel> users;
	/**
	 * Index of the row currently marked as selected, or -1 when none; a new search resets it to
	 * -1.
	 */
	private int oldPosition = -1;
	/**
	 * True only while a load-more request is pending; it decides whether usersResult restores the
	 * scroll position and whether usersFault shows an alert.
	 */
	private boolean isRefreshing = false;
	private LoadingView loadingView;
	/**
	 * Set in clickedButtonUser and read in alertOKCancelOK, so the game confirmation must follow a
	 * row button click.
	 */
	private long idUser2;
	public static final int VIBRATE_TIME = 300;
	Context context = this;
	private int typeSelected;
	private int pointsSelected;
	/**
	 * Count of result pages already loaded for searchStr, sent with each request; after the first
	 * result it is 1, so the next load-more asks for page 1.
	 */
	private int page = 0;
	/**
	 * Last trimmed query that was sent; load-more reuses it, so text edited without pressing
	 * search still pages the old query.
	 */
	private String searchStr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// instruimos la ventana
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_users);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			boolean sliding_bar = bundle
					.getBoolean("sliding_bar", false);
			if (sliding_bar) {
				overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);
			}
			else{
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}else{
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
		this.setupNavBar();
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		listUsers = (LoadMoreListView) findViewById(R.id.listUsers);
		listUsers.setOnItemClickListener(this);
		// Sets isRefreshing before the request so usersResult keeps the scroll position and ends
		// the load-more state.
		listUsers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isRefreshing = true;
				us.getNickUsers(searchStr,
						AppData.getInstance().user.idUser, page,
						SearchUsersActivity.this);
			}
		});
		gs = new GameService();
		us = new UserService();
		users = new LinkedList<UserModel>();

		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With results shown, page keeps counting their pages, so load-more goes on after them.
				if (users.isEmpty()) page = 0;
			};
		});
		imageBarraSuperior = (ImageView) findViewById(R.id.ivBarraSuperior);
		imageBarraInferior = (ImageView) findViewById(R.id.ivBarraInferior);
		ImageButton bSearch = (ImageButton) findViewById(R.id.bSearch);
		bSearch.setOnClickListener(this);

		// Extras may carry the game type, points and a previous query; a non-blank query is rerun
		// at once from page 0 with the loading view blocking the screen.
		if (bundle != null) {
			typeSelected = bundle.getInt("typeSelected", 0);
			pointsSelected = bundle.getInt("pointsSelected", 0);
			// rellenamos con el contenido de search
			etSearch.setText(bundle.getString("searchStr"));
		}
		if (!etSearch.getText().toString().equals("")) {
			String input = etSearch.getText().toString();
			input = input.trim();
			if (!input.equals("")) {
				searchStr = input;
				loadingViewHidden(false);
				us.getNickUsers(input, AppData.getInstance().user.idUser, page,
						this);
			}
		}
	}
	
	@Override
	protected void onResume(){
		// Cancels every pending notification and registers the receiver; onPause unregisters it,
		// so these two must stay paired.
		super.onResume();
		
		// Cuando se resume la actividad cancelamos todas las notificaciones pendientes y nos registramos al broadcast
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"));
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Si estamos ocultos unregisteramos del Broadcast Receiver
		unregisterReceiver(mHandleNotificationReceived);
	}
	
	public void setupNavBar() {
		TextView tvTitulo = (TextView) findViewById(R.id.navbar_txt_titulo);
		tvTitulo.setText("BUSCAR USUARIOS");
		ImageButton bBack = (ImageButton) findViewById(R.id.navbar_btn_left);
		bBack.setVisibility(View.VISIBLE);
		bBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final int buttonId = v.getId();
		switch (buttonId) {
		// Returns to NewGameActivity keeping the chosen type and points; unlike onBackPressed it
		// neither hides the keyboard nor sends the search flag.
		case R.id.navbar_btn_left:
			Intent intent = new Intent(this, NewGameActivity.class);
			intent.putExtra("typeSelected", typeSelected);
			intent.putExtra("pointsSelected", pointsSelected);
			finish();
			startActivity(intent);
			break;
		case R.id.bSearch:
			String input = etSearch.getText().toString();
			input = input.trim();
			if (!input.equals("")) {
				// After trimming, empty input does nothing and one or two characters only show an
				// alert with code 0, which alertOK ignores.
				if (input.length() < 3) {
					AlertDialogOK ado = new AlertDialogOK();
					ado.showAlertOK("Error",
						"Introduce un mínimo de tres caracteres para comenzar la búsqueda",
						this, context, 0);
				}else{
					hideKeyboard();
					// borramos el array de usuarios e inicializamos el lastPos
					users.removeAll(users);
					page = 0;
					oldPosition = -1;
					SearchUsersAdapter adapter = new SearchUsersAdapter(this,
							users);
					adapter.delegate = this;
					this.listUsers.setAdapter(adapter);

					this.loadingViewHidden(false);
					// ocultamos la barra y el indicador superior/inferior
					imageBarraSuperior.setVisibility(View.INVISIBLE);
					imageBarraInferior.setVisibility(View.INVISIBLE);
					searchStr = input;
					us.getNickUsers(input, AppData.getInstance().user.idUser,
							page, this);
				}
			}
			break;
		default:
			break;
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	}

	/**
	 * true hides the overlay and clears mDisplayBlocked; false brings it in front of the list,
	 * shows it and sets mDisplayBlocked.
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

	/**
	 * Appends the received LinkedList and advances page. The first visible position and its top
	 * offset are read before setAdapter, since a new adapter resets the scroll, and are restored
	 * only after a load-more.
	 */
	@Override
	public void usersResult(Object object) {
		loadingViewHidden(true);
		users.addAll((LinkedList<UserModel>) object);
		page++;

		int savedPosition = this.listUsers.getFirstVisiblePosition();
		View firstVisibleView = this.listUsers.getChildAt(0);
		int topOffset = 0;
		if (firstVisibleView != null) {
			topOffset = firstVisibleView.getTop();
		}

		SearchUsersAdapter adapter = new SearchUsersAdapter(this, users);
		adapter.delegate = this;
		adapter.notifyDataSetChanged();

		this.listUsers.setAdapter(adapter);

		if (isRefreshing) {
			this.listUsers.setSelectionFromTop(savedPosition, topOffset);
			isRefreshing = false;
			this.listUsers.onLoadMoreComplete();
		}

		imageBarraSuperior.setVisibility(View.VISIBLE);
		imageBarraInferior.setVisibility(View.VISIBLE);
	}

	/**
	 * A failed load-more shows no alert and leaves page unchanged, so the next load-more asks for
	 * the same page again; a failed search shows the message.
	 */
	@Override
	public void usersFault(int code, String message) {
		loadingViewHidden(true);
		listUsers.onLoadMoreComplete();
		if (!isRefreshing) {
			AlertDialogOK ado = new AlertDialogOK();
			ado.showAlertOK("Error", message, this, this, 0);
		} else {
			isRefreshing = false;
		}
	}

	/**
	 * Alert code 1 makes alertOK leave for MenuActivity once the player confirms.
	 */
	@Override
	public void gamesResult(Object object) {
		loadingViewHidden(true);
		AlertDialogOK ado = new AlertDialogOK();
		ado.showAlertOK("Aviso", "Partida creada con éxito", this, this, 1);
	}

	/**
	 * Code 0 keeps the player here, since alertOK acts only on 1.
	 */
	@Override
	public void gamesFault(int code, String message) {
		loadingViewHidden(true);
		AlertDialogOK ado = new AlertDialogOK();
		ado.showAlertOK("Error", message, this, this, 0);
	}

	/**
	 * Marks the tapped row and unmarks the previous one; remove and add at the same index keep the
	 * order. Example: tapping row 2 then row 5 leaves only row 5 marked and oldPosition at 5.
	 * Tapping the same row again keeps it marked. The adapter is rebuilt and the scroll restored
	 * as in usersResult.
	 */
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		UserModel user = this.users.get(position);
		user.setIsSearching(true);
		users.remove(position);
		this.users.add(position, user);

		if (oldPosition != -1 && oldPosition != position) {
			user = this.users.get(oldPosition);
			user.setIsSearching(false);
			this.users.remove(oldPosition);
			this.users.add(oldPosition, user);
		}
		oldPosition = position;

		int savedPosition = this.listUsers.getFirstVisiblePosition();
		View firstVisibleView = this.listUsers.getChildAt(0);
		int topOffset = 0;
		if (firstVisibleView != null) {
			topOffset = firstVisibleView.getTop();
		}

		SearchUsersAdapter adapter = new SearchUsersAdapter(this, users);
		adapter.delegate = this;
		this.listUsers.setAdapter(adapter);
		this.listUsers.setSelectionFromTop(savedPosition, topOffset);
	}

	/**
	 * Only gamesResult raises code 1; the menu opens with the sliding_bar flag.
	 */
	@Override
	public void alertOK(int result) {
		if (result == 1) {
			Intent intent = new Intent(this, MenuActivity.class);
			intent.putExtra("sliding_bar", true);
			finish();
			startActivity(intent);
		}
	}

	/**
	 * Button 0 opens the profile and passes type, points and the current search text; any other
	 * value asks for confirmation with code 1.
	 */
	@Override
	public void clickedButtonUser(int position, int button) {
		UserModel user = this.users.get(position);
		idUser2 = user.idUser;
		if (button == 0) {
			Intent intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("idUserProfile", idUser2);
			intent.putExtra("typeSelected", typeSelected);
			intent.putExtra("pointsSelected", pointsSelected);
			intent.putExtra("searchStr", etSearch.getText().toString()); // Search
			finish();
			startActivity(intent);
		} else {
			AlertDialogOKCancel ado = new AlertDialogOKCancel();
			ado.showAlertOKCancel("Nueva partida", "¿Quieres crear una partida con "+user.nick+"?", this, this, 1);
		}
	}

	/**
	 * Creates a game between the current user and idUser2 with the chosen type, points and the
	 * user's express flag; the answer arrives in gamesResult or gamesFault.
	 */
	@Override
	public void alertOKCancelOK(int result) {
		if (result == 1) {
			loadingViewHidden(false);
			gs.createGame(AppData.getInstance().user.idUser, idUser2,
					typeSelected, pointsSelected, AppData.getInstance().user.express, this);
		}
	}

	@Override
	public void alertOKCancelCancel(int result) {
	}
	
	/**
	 * On a "Notification" broadcast it vibrates for VIBRATE_TIME milliseconds when vibration is
	 * on, and shows the exclamation icon in the nav bar.
	 */
	private final BroadcastReceiver mHandleNotificationReceived = new BroadcastReceiver() {
		@Override
	    public void onReceive(Context context, Intent intent){	
			// Ponemos un vibrador
			if(AppData.getInstance().vibration){
		        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		        v.vibrate(VIBRATE_TIME);
			}
		    
			// mientras estamos en esta actividad, encendemos la exclamación
			ImageView exclamation = (ImageView)findViewById(R.id.exclamacion_left);
			exclamation.setVisibility(View.VISIBLE);
	    }
	};
	
	/**
	 * Replaces the default back with a restart of NewGameActivity, passing the type, points and a
	 * flag saying it comes from the search.
	 */
	@Override
	public void onBackPressed()
	{
		hideKeyboard();
		Intent intent = new Intent(this, NewGameActivity.class);
		intent.putExtra("typeSelected", typeSelected);
		intent.putExtra("pointsSelected", pointsSelected);
		intent.putExtra("search", true);	// NewGameActivity va a saber que venimos de la búsqueda
		finish();
		startActivity(intent);
	}

}
