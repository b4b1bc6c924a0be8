/*
 * Builds the row for a single game in the games menu by inflating gamemenu_view into itself and
 * caching its child views. config() fills that row from a GameModel: opponent nick, time, points,
 * express badge, a center button chosen by game status and turn, a game-type icon, and a
 * pending-chat icon. Clicking the center button passes the game to the delegate. Both constructors
 * do the same setup, so the row works whether it is created from code or inflated from XML.
 */
package com.gallevel.games.cartados.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.R;
import com.gallevel.games.cartados.models.GameModel;
import com.gallevel.games.cartados.utils.GameMenuDelegate;

public class GameMenuView extends LinearLayout {
	
	// Delegate
	public GameMenuDelegate delegate;
	private Context context;
	private Button buttonCenterIn;
	private ImageView imageType;
	private TextView tvLogin;
	private TextView tvHour;
	private TextView tvPoints;
	private ImageView imageChat;
	private ImageView imageExpress;
	/**
	 * All four center-button names hold the same drawable name, so every status currently ends up
	 * with the same background.
	 */
	private final String NAME_IN_PROGRESS_CENTER_ME = "state_list_btn_partida_centro";
	private final String NAME_IN_PROGRESS_CENTER_HIM = "state_list_btn_partida_centro";
	private final String NAME_TO_ACCEPT_CENTER = "state_list_btn_partida_centro";
	private final String NAME_FINISHED_CENTER = "state_list_btn_partida_centro";
	
	public GameMenuView(Context context) {
		super(context);
		
		
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.gamemenu_view, this, true);
		
		this.context = context;
		
		buttonCenterIn = (Button) findViewById(R.id.buttonCenterIn);
		imageType = (ImageView) findViewById(R.id.imageType);
		tvLogin = (TextView) findViewById(R.id.tvLogin);
		tvHour = (TextView) findViewById(R.id.tvHour);
		// Puntos
		tvPoints = (TextView) findViewById(R.id.tvPoints);
		imageChat = (ImageView) findViewById(R.id.imageChat);
		imageExpress = (ImageView) findViewById(R.id.imageExpress);
	}
	
	public GameMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.gamemenu_view, this, true);
		
		this.context = context;
		
		buttonCenterIn = (Button) findViewById(R.id.buttonCenterIn);
		imageType = (ImageView) findViewById(R.id.imageType);
		tvLogin = (TextView) findViewById(R.id.tvLogin);
		tvHour = (TextView) findViewById(R.id.tvHour);
		// Puntos
		tvPoints = (TextView) findViewById(R.id.tvPoints);
		imageChat = (ImageView) findViewById(R.id.imageChat);
		imageExpress = (ImageView) findViewById(R.id.imageExpress);
	}
	
	/**
	 * Must be called once per row after construction, because it reads the child views that the
	 * constructor looked up.
	 */
	public void config(final GameModel game){
		tvLogin.setText(game.getOpponent().getNick());
		tvHour.setText(game.getTime());
		tvPoints.setText(game.getPointsForGame() + "");
		// Only ever shows the express badge and never hides it. It starts in whatever visibility
		// the layout gives it.
		if(game.express){
			imageExpress.setVisibility(View.VISIBLE);
		}
		
		//Configuramos los botones en funcion si es de recibida, enviada, o terminada
		Resources r = context.getResources();
		int picIn = 0;
		switch (game.getStatus()) {
			case GameModel.GAME_CREATED: // por aceptar
				// For a game that has not been accepted yet, the creator sees "Esperando a <nick>"
				// in black text, and the opponent sees "Jugar con <nick>" in bright red text.
				if(game.getIdCreatedBy()==AppData.getInstance().user.idUser){
					tvLogin.setTextColor(getResources().getColor(R.color.black_text));
					tvLogin.setText("Esperando a " + game.getOpponent().nick);
				}else{
					tvLogin.setTextColor(getResources().getColor(R.color.red_brilliant));
					tvLogin.setText("Jugar con " + game.getOpponent().nick);
				}
				// Drawables are looked up by name in the hard-coded package
				// "com.gallevel.games.cartados".
				picIn = r.getIdentifier(NAME_IN_PROGRESS_CENTER_ME, "drawable", "com.gallevel.games.cartados");
				break;
			case GameModel.GAME_STARTED: // en curso
				// For a game in progress, the button depends on whether the current turn belongs
				// to the logged-in user.
				if(game.getTurn()==AppData.getInstance().user.idUser){
					picIn = r.getIdentifier(NAME_IN_PROGRESS_CENTER_ME, "drawable","com.gallevel.games.cartados");
				}else{
					picIn = r.getIdentifier(NAME_IN_PROGRESS_CENTER_HIM, "drawable","com.gallevel.games.cartados");
				}
				break;
			case GameModel.GAME_ENDED: // terminadas
			case GameModel.GAME_ABORTED:
			case GameModel.GAME_EXPIRED:
				picIn = r.getIdentifier(NAME_FINISHED_CENTER, "drawable","com.gallevel.games.cartados");
				break;
		}		
		// A status that matches no case leaves picIn at 0. Passing 0 to setBackgroundResource
		// removes the background.
		buttonCenterIn.setBackgroundResource(picIn);
		
		// Tipo juego
		int picId = 0;
		// Each of the four game types maps to its green icon. Any other type leaves picId at 0.
		switch (game.getType()) {
			case GameModel.TYPE_ESCOBA:
				picId = r.getIdentifier("escobaverde", "drawable", "com.gallevel.games.cartados");
				break;
			case GameModel.TYPE_TUTE:
				picId = r.getIdentifier("tuteverde", "drawable", "com.gallevel.games.cartados");
				break;
			case GameModel.TYPE_CINQUILLO:
				picId = r.getIdentifier("cinquilloverde", "drawable", "com.gallevel.games.cartados");
				break;
			case GameModel.TYPE_BRISCA:
				picId = r.getIdentifier("briscaverde", "drawable", "com.gallevel.games.cartados");
				break;
		}
		Bitmap bmType = BitmapFactory.decodeResource(r, picId);
		imageType.setImageBitmap(bmType);
		
		// Icono de mensajes pendientes
		if(game.pendingMessages){
			imageChat.setVisibility(View.VISIBLE);
		}else{
			imageChat.setVisibility(View.INVISIBLE);
		}
				
		buttonCenterIn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.gameMenuClicked(game);
			}
		});
	}

}
