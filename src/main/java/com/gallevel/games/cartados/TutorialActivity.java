/*
 * Shows the help page for one section of the game, chosen by the integer "type" extra. The code
 * maps to a name prefix, and the header and six tutorial images are then looked up by name as
 * drawables. Opening a game tutorial (codes 2–6) also records in AppData that the tutorial was
 * seen and saves it. Back navigation depends on the "fromGame" extra: launched from a game, it
 * returns to that game's activity with its idGame; otherwise it returns to the tutorial list.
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

import junit.framework.Assert;

public class TutorialActivity extends Activity implements View.OnClickListener {

	private Context context = this;
	
	private String type;
	/**
	 * Raw code from the extra, kept because onBackPressed uses it to choose the return screen.
	 */
	private int typeInteger;
	
	/**
	 * True only when the launching intent sets fromGame; TutorialsActivity sends only "type".
	 */
	private Boolean fromGame = false;
	
	public static final int VIBRATE_TIME = 300;	
	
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
		setContentView(R.layout.tutorial);
		overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);
		
		Bundle b = this.getIntent().getExtras();
		if(b != null) {
			// Missing extras leave code 0 (nuevo_juego) and fromGame false.
			typeInteger = b.getInt("type", 0);
			fromGame = b.getBoolean("fromGame", false);
		}
		
		// Code to prefix: 0 nuevo_juego, 1 ranking, 2 escoba, 3 tute, 4 cinquillo, 5 brisca, 6
		// express. Codes 2–6 also set their AppData seen flag, and save only while that flag is
		// still false, so later visits skip the write.
		switch(typeInteger){
			case 0:
				type = "nuevo_juego"; 
				break;
				
			case 1:
				type = "ranking";
				break;
				
			case 2:
				type = "escoba";
				if(!AppData.getInstance().escobaTutorial){
					AppData.getInstance().escobaTutorial = true;
					AppData.getInstance().saveData();
				}
				break;
				
			case 3:
				type = "tute";
				if(!AppData.getInstance().tuteTutorial){
					AppData.getInstance().tuteTutorial = true;
					AppData.getInstance().saveData();
				}
				break;
				
			case 4:
				type = "cinquillo";
				if(!AppData.getInstance().cinquilloTutorial){
					AppData.getInstance().cinquilloTutorial = true;
					AppData.getInstance().saveData();
				}
				break;
				
			case 5:
				type = "brisca";
				if(!AppData.getInstance().briscaTutorial){
					AppData.getInstance().briscaTutorial = true;
					AppData.getInstance().saveData();
				}
				break;
			
			case 6:
				type = "express";
				if(!AppData.getInstance().expressTutorial){
					AppData.getInstance().expressTutorial = true;
					AppData.getInstance().saveData();
				}
				break;
				
			default:
				break;
		}
		
		ImageView ivType = (ImageView) this.findViewById(R.id.imageType);
		ImageView ivAyuda1 = (ImageView) this.findViewById(R.id.imageAyuda1);
		ImageView ivAyuda2 = (ImageView) this.findViewById(R.id.imageAyuda2);
		ImageView ivAyuda3 = (ImageView) this.findViewById(R.id.imageAyuda3);
		ImageView ivAyuda4 = (ImageView) this.findViewById(R.id.imageAyuda4);
		ImageView ivAyuda5 = (ImageView) this.findViewById(R.id.imageAyuda5);
		ImageView ivAyuda6 = (ImageView) this.findViewById(R.id.imageAyuda6);
		
		// Resource names are built from the prefix: type 3 gives tute_text and tute_tutorial_1
		// through tute_tutorial_6. A name with no matching drawable resolves to 0, which leaves
		// that view without an image.
		String typeText = type + "_text";
		String typeAyuda1 = type + "_tutorial_1";
		String typeAyuda2 = type + "_tutorial_2";
		String typeAyuda3 = type + "_tutorial_3";
		String typeAyuda4 = type + "_tutorial_4";
		String typeAyuda5 = type + "_tutorial_5";
		String typeAyuda6 = type + "_tutorial_6";
		
		ivType.setImageResource(getDrawable(context, typeText));
		
		// Each view is cleared with 0 first, which drops its previous image before the new one is
		// set.
		ivAyuda1.setImageResource(0);
		ivAyuda1.setImageResource(getDrawable(context, typeAyuda1));
		
		ivAyuda2.setImageResource(0);
		ivAyuda2.setImageResource(getDrawable(context, typeAyuda2));
		
		ivAyuda3.setImageResource(0);
		ivAyuda3.setImageResource(getDrawable(context, typeAyuda3));
		
		ivAyuda4.setImageResource(0);
		ivAyuda4.setImageResource(getDrawable(context, typeAyuda4));
		
		ivAyuda5.setImageResource(0);
		ivAyuda5.setImageResource(getDrawable(context, typeAyuda5));
		
		ivAyuda6.setImageResource(0);
		ivAyuda6.setImageResource(getDrawable(context, typeAyuda6));

		setupNavBar();
	}
	
	@Override
    protected void onResume() {
    	super.onResume();

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		
		mNotificationManager.cancelAll();		
    	// Pairs with the unregister call in onPause, so alerts are handled only while this page is
    	// in front.
    	this.registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"));
	}
	
	@Override
    protected void onPause() {
    	super.onPause();
    		
    	this.unregisterReceiver(mHandleNotificationReceived);
	}	
	
	public void setupNavBar(){
		TextView navbar_txt_titulo = (TextView)findViewById(R.id.navbar_txt_titulo);
		navbar_txt_titulo.setText("AYUDA");
				
		ImageButton bRigth = (ImageButton)this.findViewById(R.id.navbar_btn_right);
		bRigth.setVisibility(View.VISIBLE);
		bRigth.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){			
			case R.id.navbar_btn_right: {
				this.onBackPressed();
				break;
			}
			
			default:{
				break;
			}
		}
	}	
	
	@Override
	public void onBackPressed() {
		Intent intent = null;
		
		if(fromGame){			
			// Codes 2–5 return to their card game's activity, and code 6 returns to MenuActivity.
			switch(typeInteger){
				case 2:
					intent = new Intent(this, EscobaActivity.class);
					break;
					
				case 3:
					intent = new Intent(this, TuteActivity.class);
					break;
					
				case 4:
					intent = new Intent(this, CinquilloActivity.class);
					break;
					
				case 5:
					intent = new Intent(this, BriscaActivity.class);
					break;
				
				case 6:
					intent = new Intent(this, MenuActivity.class);
					break;
					
				default:
					break;
			}
			
			// Forwards the idGame the game passed in, defaulting to 0, so the game screen receives
			// the same id back.
			Bundle b = this.getIntent().getExtras();
			if(b != null) {
				intent.putExtra("idGame", b.getLong("idGame", 0));
			}else{
				intent.putExtra("idGame", 0);
			}
		}else{
			intent = new Intent(this, TutorialsActivity.class);	
		}
		
		// Every return target gets tutorial_view set to true; finish runs first so this page
		// leaves the back stack.
		intent.putExtra("tutorial_view", true);
		finish();
		startActivity(intent);
	}

	/**
	 * Looks up a drawable ID by resource name in the app's own package through getIdentifier,
	 * which returns 0 when no such drawable exists. The asserts throw AssertionFailedError on a
	 * null context or name.
	 */
	public static int getDrawable(Context context, String name) {
	    Assert.assertNotNull(context);
	    Assert.assertNotNull(name);
	    return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
