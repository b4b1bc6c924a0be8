/*
 * Lets the player choose a card game and a points target, then either opens the nick search screen
 * with both choices or asks GameService to create a game against a random user. typeSelected holds
 * the game as 1 to 4, following the inline comments (Escoba, Tute, Cinquillo, Brisca).
 * pointsSelected holds the target value itself, not a button index, and the three point buttons
 * map per game to 1/7/11, 1/2/4, 6/12/16 and 1/2/4, shown in tvPoints1 to tvPoints3. gamesClicked
 * and pointsClicked only swap images, so each change of selection must also set the fields and
 * labels. While resumed, a broadcast receiver reacts to "Notification" intents.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevel.games.cartados.services.GameDelegate;
import com.gallevel.games.cartados.services.GameService;
import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;
import com.gallevel.games.cartados.utils.LoadingView;

import junit.framework.Assert;

public class NewGameActivity extends Activity implements android.view.View.OnClickListener, GameDelegate, AlertDialogOKDelegate {
	private Context context = this;

	/**
	 * Vibration length in milliseconds, passed to Vibrator.vibrate.
	 */
	public static final int VIBRATE_TIME = 300; 
	
	private ImageButton bEscoba;
	private ImageButton bTute;
	private ImageButton bCinquillo;
	private ImageButton bBrisca;
	
	private ImageButton bPoints1;
	private ImageButton bPoints2;
	private ImageButton bPoints3;
	
	private TextView tvPoints1;
	private TextView tvPoints2;
	private TextView tvPoints3;
	
	private LoadingView loadingView;
	
	private GameService gs;
	
	private int typeSelected = 1; //flag para saber qué juego hemos selecionado
	/**
	 * Holds the target value, for example 7 after the second button under Escoba, or 16 after the
	 * third under Cinquillo.
	 */
	private int pointsSelected = 1; //flag para saber cuantos puntos hemos seleccionado
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_game);
		
		Bundle extras = getIntent().getExtras();

		// A true "search" extra picks the slide transition; every other start fades.
		if (extras != null) {
			boolean search = extras.getBoolean("search", false);
			if (search) {
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);
			}
		} else {
			overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);
		}
		
		bEscoba = (ImageButton)findViewById(R.id.bEscoba);
		bTute = (ImageButton)findViewById(R.id.bTute);
		bCinquillo = (ImageButton)findViewById(R.id.bCinquillo);
		bBrisca = (ImageButton)findViewById(R.id.bBrisca);
		
		bPoints1 = (ImageButton)findViewById(R.id.bPoints1);
		bPoints2 = (ImageButton)findViewById(R.id.bPoints2);
		bPoints3 = (ImageButton)findViewById(R.id.bPoints3);
		
		tvPoints1 = (TextView)findViewById(R.id.tvPoints1);
		tvPoints2 = (TextView)findViewById(R.id.tvPoints2);
		tvPoints3 = (TextView)findViewById(R.id.tvPoints3);
		
		ImageButton bUserNick = (ImageButton)findViewById(R.id.bUserNick);
		ImageButton bUserRandom = (ImageButton)findViewById(R.id.bUserRandom);
		
		loadingView = (LoadingView)findViewById(R.id.loadingView);
		
		gs = new GameService();
		
		bEscoba.setOnClickListener(this);
		bTute.setOnClickListener(this);
		bCinquillo.setOnClickListener(this);
		bBrisca.setOnClickListener(this);
		
		bPoints1.setOnClickListener(this);
		bPoints2.setOnClickListener(this);
		bPoints3.setOnClickListener(this);
		
		bUserNick.setOnClickListener(this);
		bUserRandom.setOnClickListener(this);
		
		// A missing key yields 0, which sends control to the reset branch below, even when other
		// extras are present.
		if (extras != null) {
			typeSelected = extras.getInt("typeSelected", 0);
			pointsSelected = extras.getInt("pointsSelected", 0);
		}
		
		// If either value is zero, the screen falls back to Escoba with its first target.
		// gamesClicked(1) also marks the first star, so calling it after pointsClicked(1) still
		// leaves the first star marked.
		if(typeSelected == 0 || pointsSelected == 0){
			pointsClicked(1);
			gamesClicked(1);
			typeSelected = 1; //Por defecto escoba y la primera puntuación
			pointsSelected = 1;
		} else {
			// Restores the choices carried in the extras, for example when returning with values
			// from a previous visit.
			setButtons();
		}
		
		ImageView imageExpress = (ImageView)findViewById(R.id.imageUpExpress);
		// Reads the user from AppData without a null check, so a user must already be stored
		// before this screen opens.
		if(AppData.getInstance().user.express){
			imageExpress.setVisibility(View.VISIBLE);
		}
		
		setupNavBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears all of this app's notifications each time the screen comes to the front. The
		// receiver is registered here and unregistered in onPause, so it runs only while the
		// screen is resumed.
		mNotificationManager.cancelAll();
        registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"));        
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mHandleNotificationReceived);
	}

	private final BroadcastReceiver mHandleNotificationReceived = new BroadcastReceiver() {
	    @Override
	    public void onReceive (Context context, Intent intent) {
	    	// Vibrates only when the AppData vibration setting is on; the right-hand exclamation
	    	// mark is shown on every notification.
	    	if(AppData.getInstance().vibration){
		        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		        v.vibrate(VIBRATE_TIME);
	    	}
	    	ImageView exclamacionDcha = (ImageView) findViewById(R.id.exclamacion_rigth);
	    	exclamacionDcha.setVisibility(View.VISIBLE);
	    }
	};
		
	public void setupNavBar(){
		TextView navbarTitle = (TextView) findViewById(R.id.navbar_txt_titulo);
		navbarTitle.setText("NUEVO JUEGO");
		
		// The right navbar button acts as back and returns to the menu.
		ImageButton bPlus = (ImageButton) findViewById(R.id.navbar_btn_right);
		bPlus.setVisibility(View.VISIBLE);
		bPlus.setOnClickListener(this);
	}
	
	private void setButtons(){
		// Sets the labels and marks the star whose value equals pointsSelected. For example, type
		// 3 with points 12 marks Cinquillo, labels 6/12/16 and the second star. A value not in the
		// game's list leaves the first star marked by gamesClicked.
		switch(typeSelected){
			case 1: 
				gamesClicked(1);
				tvPoints1.setText("1");
				tvPoints2.setText("7");
				tvPoints3.setText("11");
				switch(pointsSelected){
					case 1: pointsClicked(1);
						break;
					case 7: pointsClicked(2);
						break;
					case 11: pointsClicked(3);
						break;
				}
				break;
			case 2:
				gamesClicked(2);
				tvPoints1.setText("1");
				tvPoints2.setText("2");
				tvPoints3.setText("4");
				switch(pointsSelected){
					case 1: pointsClicked(1);
						break;
					case 2: pointsClicked(2);
						break;
					case 4: pointsClicked(3);
						break;
				}
				break;
			case 3:
				gamesClicked(3);
				tvPoints1.setText("6");
				tvPoints2.setText("12");
				tvPoints3.setText("16");
				switch(pointsSelected){
					case 6: pointsClicked(1);
						break;
					case 12: pointsClicked(2);
						break;
					case 16: pointsClicked(3);
						break;
				}
				break;
			case 4: 
				gamesClicked(4);
				tvPoints1.setText("1");
				tvPoints2.setText("2");
				tvPoints3.setText("4");
				switch(pointsSelected){
					case 1: pointsClicked(1);
						break;
					case 2: pointsClicked(2);
						break;
					case 4: pointsClicked(3);
						break;
				}
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		switch(id){
		
			case R.id.navbar_btn_right:
				//bPlus		
				onBackPressed();
				break;
			
			// Choosing a game resets the target to that game's first value. gamesClicked marks the
			// first star to match, and the labels change to the game's three values.
			case R.id.bEscoba:
				tvPoints1.setText("1");
				tvPoints2.setText("7");
				tvPoints3.setText("11");
				typeSelected = 1;
				pointsSelected = 1;
				gamesClicked(1);
				break;
			case R.id.bTute:
				tvPoints1.setText("1");
				tvPoints2.setText("2");
				tvPoints3.setText("4");
				typeSelected = 2;
				pointsSelected = 1;
				gamesClicked(2);
				break;
			case R.id.bCinquillo:
				tvPoints1.setText("6");
				tvPoints2.setText("12");
				tvPoints3.setText("16");
				typeSelected = 3;
				pointsSelected = 6;
				gamesClicked(3);
				break;
			case R.id.bBrisca:
				tvPoints1.setText("1");
				tvPoints2.setText("2");
				tvPoints3.setText("4");
				typeSelected = 4;
				pointsSelected = 1;
				gamesClicked(4);
				break;
				
			// Point buttons turn the button index into the game's value through typeSelected; an
			// unknown type leaves pointsSelected unchanged.
			case R.id.bPoints1:
				pointsClicked(1);
				switch(typeSelected){
					case 1: 		// Escoba
						pointsSelected = 1;
						break;
					case 2:		// Tute
						pointsSelected = 1;
						break;
					case 3:		// Cinquillo
						pointsSelected = 6;
						break;
					case 4:		// Brisca
						pointsSelected = 1;
						break;
				}
				break;
			case R.id.bPoints2:
				pointsClicked(2);
				switch(typeSelected){
					case 1: 		// Escoba
						pointsSelected = 7;
						break;
					case 2:		// Tute
						pointsSelected = 2;
						break;
					case 3:		// Cinquillo
						pointsSelected = 12;
						break;
					case 4:		// Brisca
						pointsSelected = 2;
						break;
				}
				break;
			case R.id.bPoints3:
				pointsClicked(3);
				switch(typeSelected){
					case 1: 		// Escoba
						pointsSelected = 11;
						break;
					case 2:		// Tute
						pointsSelected = 4;
						break;
					case 3:		// Cinquillo
						pointsSelected = 16;
						break;
					case 4:		// Brisca
						pointsSelected = 4;
						break;
				}
				break;
		
			case R.id.bUserNick:
				Intent intent = new Intent(this, SearchUsersActivity.class);
				// Both choices travel as extras under the same keys that onCreate reads back.
				intent.putExtra("typeSelected", typeSelected);
				intent.putExtra("pointsSelected", pointsSelected);
				finish();
				startActivity(intent);
				
				break;
			
			case R.id.bUserRandom:
				// Shows and blocks the loading view until gamesResult or gamesFault hides it.
				loadingViewHidden(false);
				// Uses the idUser of the stored AppData user; the reply arrives through
				// gamesResult or gamesFault on this activity.
				gs.createGame(AppData.getInstance().user.idUser,typeSelected,pointsSelected,this);
				
				
				break;
		
			default:
				break;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MenuActivity.class);
		// Returns to the menu with the sliding_bar extra and finishes this screen instead of using
		// the default back behaviour.
		intent.putExtra("sliding_bar", true);
		finish();
		startActivity(intent);
	}
	
	/**
	 * true hides the overlay and clears mDisplayBlocked; false brings it to the front, shows it
	 * and sets mDisplayBlocked.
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

	@Override
	public void gamesResult(Object object) {
		loadingViewHidden(true);
		
		// The reply is compared with string literals. "OK" opens a dialog with result code 1,
		// which alertOK turns into a return to the menu. "NO USER" uses code 0 and stays here. Any
		// other value only hides the loading view.
		if(object.equals("OK")){ //lanzar mensaje de Enviado correctamente: finish!!
			
			AlertDialogOK ado = new AlertDialogOK();
			ado.showAlertOK("Aviso","Partida creada con éxito",this,this,1);
			
		}else if(object.equals("NO USER")){ //no se ha encontrado ningún usuario para jugar
			String message = "Lo sentimos, pero ahora mismo no existe ningún usuario con el que puedas jugar. Prueba más tarde o utiliza la búsqueda por nick/email";
			AlertDialogOK ado = new AlertDialogOK();	
			ado.showAlertOK("No hay usuarios", message, this,context,0);
		}
		
	}

	@Override
	public void gamesFault(int code, String message) {
		loadingViewHidden(true);
		
		AlertDialogOK ado = new AlertDialogOK();	
		ado.showAlertOK("Error", message, this,context,0);
		
	}

	@Override
	public void alertOK(int result) {
		// Only the success dialog (code 1) leaves the screen, opening the menu with the new_game
		// extra; code 0 dialogs just close.
		if(result == 1){
			Intent intent = new Intent(this, MenuActivity.class);
			intent.putExtra("new_game", true);
			finish();
			startActivity(intent);
		}
	}
	
	private void gamesClicked(int game) {
		// First resets all four game images to their unselected drawables and the stars to "first
		// marked", then marks the chosen game. A value outside 1 to 4 leaves every game unmarked.
		bEscoba.setImageResource(getDrawable(context,"escobaverde"));
		bTute.setImageResource(getDrawable(context,"tuteverde"));
		bCinquillo.setImageResource(getDrawable(context,"conquilloverde"));
		bBrisca.setImageResource(getDrawable(context,"briscaverde"));
		bPoints1.setImageResource(getDrawable(context,"estrellamarcada"));
		bPoints2.setImageResource(getDrawable(context,"estrellagrande"));
		bPoints3.setImageResource(getDrawable(context,"estrellagrande"));
		
		switch (game) {
			case 1: bEscoba.setImageResource(getDrawable(context,"escobamarcado"));
				break;
			case 2: bTute.setImageResource(getDrawable(context,"tutemarcado"));
				break;
			case 3: bCinquillo.setImageResource(getDrawable(context,"cinquillomarcado"));
				break;
			case 4: bBrisca.setImageResource(getDrawable(context,"briscamarcado"));
				break;
		}
	}

	private void pointsClicked(int point) {
		// Resets all three stars and then marks the one at the index given, 1 to 3; any other
		// index leaves none marked.
		bPoints1.setImageResource(getDrawable(context,"estrellagrande"));
		bPoints2.setImageResource(getDrawable(context,"estrellagrande"));
		bPoints3.setImageResource(getDrawable(context,"estrellagrande"));

		switch (point) {
		case 1:
			bPoints1.setImageResource(getDrawable(context,"estrellamarcada"));
			break;
		case 2:
			bPoints2.setImageResource(getDrawable(context,"estrellamarcada"));
			break;
		case 3:
			bPoints3.setImageResource(getDrawable(context,"estrellamarcada"));
			break;
		}
	}
	
	/**
	 * Resolves a drawable resource id by name within this app's package. getIdentifier returns 0
	 * when no such resource exists, and the asserts throw AssertionFailedError on a null argument.
	 */
	public static int getDrawable(Context context, String name) {
		   Assert.assertNotNull(context);
		   Assert.assertNotNull(name);

		   return context.getResources().getIdentifier(name,
		        "drawable", context.getPackageName());
  	}

}
