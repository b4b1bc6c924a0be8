/*
 * Lists the tutorials as buttons. onClick sends each button to TutorialActivity with its section
 * code in the "type" extra and closes this screen, while the nav bar button and the back key both
 * return to the menu. Because no fromGame extra is sent, TutorialActivity's back navigation comes
 * back to this list. While the screen is resumed, a receiver for "Notification" broadcasts
 * vibrates if enabled and reveals the alert icon.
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

public class TutorialsActivity extends Activity implements View.OnClickListener {

	private Context context = this;
	
	public static final int VIBRATE_TIME = 300;	
	
	/**
	 * Active only between onResume and onPause; the vibration lasts VIBRATE_TIME milliseconds.
	 */
	private final BroadcastReceiver mHandleNotificationReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	
			if(AppData.getInstance().vibration){
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(VIBRATE_TIME);
			}
			
			ImageView imageView = (ImageView) findViewById(R.id.exclamacion_rigth);
			imageView.setVisibility(View.VISIBLE);
		}
    };	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tutorials);
		overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);
		
		ImageButton bNuevoJuego = (ImageButton) this.findViewById(R.id.bNuevoJuegoTutorials);
		ImageButton bExpress = (ImageButton) this.findViewById(R.id.bExpressTutorials);
		ImageButton bRanking = (ImageButton) this.findViewById(R.id.bRankingTutorials);
		ImageButton bEscoba = (ImageButton) this.findViewById(R.id.bEscobaTutorials);
		ImageButton bTute = (ImageButton) this.findViewById(R.id.bTuteTutorials);
		ImageButton bCinquillo = (ImageButton) this.findViewById(R.id.bCinquilloTutorials);
		ImageButton bBrisca = (ImageButton) this.findViewById(R.id.bBriscaTutorials);		    	    	

		// All seven buttons share this activity as listener and are told apart by view ID in
		// onClick.
		bNuevoJuego.setOnClickListener(this);
		bExpress.setOnClickListener(this);
		bRanking.setOnClickListener(this);
		bEscoba.setOnClickListener(this);
		bTute.setOnClickListener(this);
		bCinquillo.setOnClickListener(this);
		bBrisca.setOnClickListener(this);

		setupNavBar();
	}
	
	@Override
    protected void onResume() {
    	super.onResume();

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		
		// Dismisses the app's posted notifications each time the list comes to the front.
		mNotificationManager.cancelAll();		
    	this.registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"));
	}
	
	@Override
    protected void onPause() {
    	super.onPause();
    		
    	// Pairs with the registration in onResume; unregistering a receiver that is not registered
    	// throws IllegalArgumentException.
    	this.unregisterReceiver(mHandleNotificationReceived);
	}	
	
	public void setupNavBar(){
		TextView navbar_txt_titulo = (TextView)findViewById(R.id.navbar_txt_titulo);
		navbar_txt_titulo.setText("TUTORIALES");
		
		ImageButton bPlus = (ImageButton)this.findViewById(R.id.navbar_btn_right);
		bPlus.setVisibility(View.VISIBLE);
		bPlus.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){			
			case R.id.navbar_btn_right: {
				this.onBackPressed();
				break;
			}

			// Codes sent are nuevo juego 0, express 6, ranking 1, escoba 2, tute 3, cinquillo 4
			// and brisca 5. They must match TutorialActivity's switch, or the page finds no images
			// for its prefix.
			case R.id.bNuevoJuegoTutorials: {
				Intent intent = new Intent(this, TutorialActivity.class);
				intent.putExtra("type", 0);
				// finish comes before startActivity, so the list is closed rather than left
				// underneath; TutorialActivity starts a new one when it navigates back.
				finish();
				startActivity(intent);
				break;
			}
			
			case R.id.bExpressTutorials: {
				Intent intent = new Intent(this, TutorialActivity.class);
				intent.putExtra("type", 6);
				finish();
				startActivity(intent);
				break;
			}
			
			case R.id.bRankingTutorials: {
				Intent intent = new Intent(this, TutorialActivity.class);
				intent.putExtra("type", 1);
				finish();
				startActivity(intent);
				break;
			}
			
			case R.id.bEscobaTutorials: {
				Intent intent = new Intent(this, TutorialActivity.class);
				intent.putExtra("type", 2);
				finish();
				startActivity(intent);
				break;
			}
			
			case R.id.bTuteTutorials: {
				Intent intent = new Intent(this, TutorialActivity.class);
				intent.putExtra("type", 3);
				finish();
				startActivity(intent);
				break;
			}
			
			case R.id.bCinquilloTutorials: {
				Intent intent = new Intent(this, TutorialActivity.class);
				intent.putExtra("type", 4);
				finish();
				startActivity(intent);
				break;
			}
			
			case R.id.bBriscaTutorials: {
				Intent intent = new Intent(this, TutorialActivity.class);
				intent.putExtra("type", 5);
				finish();
				startActivity(intent);
				break;
			}
				
			default:{
				break;
			}
		}
	}	
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MenuActivity.class);
		// Returns to the menu with sliding_bar set and finishes this list first, so it does not
		// stay on the back stack.
		intent.putExtra("sliding_bar", true);
		finish();
		startActivity(intent);
	}
}
