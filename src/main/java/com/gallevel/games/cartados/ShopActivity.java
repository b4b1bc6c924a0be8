/*
 * Runs the premium purchase screen: two buttons open confirmation dialogs, and the confirmed
 * choice comes back through alertOKCancelOK. That method either asks the bound Play billing
 * service for a buy intent or queries owned purchases to restore them. The service is bound in
 * onCreate and reached through mService once onServiceConnected fires, and a completed purchase
 * returns through onActivityResult with request code 1001. Both paths set AppData's premium flag
 * and save it, while loadingViewHidden shows the loading view during a request and hides it on
 * each outcome. While the screen is resumed, a receiver for the "Notification" action vibrates and
 * shows an alert icon.
 */
package com.gallevel.games.cartados;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKCancel;
import com.gallevel.games.cartados.utils.AlertDialogOKCancelDelegate;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;
import com.gallevel.games.cartados.utils.LoadingView;

import java.util.ArrayList;

public class ShopActivity extends Activity implements View.OnClickListener, AlertDialogOKCancelDelegate, AlertDialogOKDelegate {

	/**
	 * Set from the binder in onServiceConnected and cleared in onServiceDisconnected;
	 * alertOKCancelOK makes every billing call through it.
	 */
	IInAppBillingService mService;
	
	private Context context = this;

	private LoadingView loadingView;

	public static final int VIBRATE_TIME = 300;

	/**
	 * Registered only between onResume and onPause, so "Notification" broadcasts are handled only
	 * while this screen is in front: it vibrates when the vibration setting is on and reveals the
	 * exclamation icon.
	 */
	private final BroadcastReceiver mHandleNotificationReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AppData.getInstance().vibration) {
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
		setContentView(R.layout.shop);
		overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);

		Button bBuyCartados = (Button) findViewById(R.id.bBuyCartados);
		bBuyCartados.setOnClickListener(this);
		
		Button bRestoreBuy = (Button) findViewById(R.id.bRestoreBuy);
		bRestoreBuy.setOnClickListener(this);

		setupNavBar();
		
		loadingView = (LoadingView) this.findViewById(R.id.loadingView);
		
		// Binds to the Play Store billing service; setPackage limits the implicit intent to that
		// package. The connection arrives later in mServiceConn and is released in onDestroy.
		bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mServiceConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		
		// Clears all notifications posted by the app whenever the screen comes to the front.
		mNotificationManager.cancelAll();		
		this.registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"));
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Must mirror the registration in onResume, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		this.unregisterReceiver(mHandleNotificationReceived);
	}

	public void setupNavBar() {
		TextView navbar_txt_titulo = (TextView) findViewById(R.id.navbar_txt_titulo);
		navbar_txt_titulo.setText("COMPRAS");

		ImageButton bPlus = (ImageButton) this.findViewById(R.id.navbar_btn_right);
		bPlus.setVisibility(View.VISIBLE);
		bPlus.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.navbar_btn_right: {
				this.onBackPressed();
				break;
			}
			
			case R.id.bBuyCartados: {
				AlertDialogOKCancel adoc = new AlertDialogOKCancel();
				// The last argument is the code handed back to alertOKCancelOK: 0 means buy and 1
				// means restore.
				adoc.showAlertOKCancel("Compra", "¿Estás seguro de querer comprar Cartados Premium?", this, context, 0);
				break;
			}			
				
			case R.id.bRestoreBuy:{
				AlertDialogOKCancel adoc = new AlertDialogOKCancel();
				adoc.showAlertOKCancel("Aviso", "¿Estás seguro de querer restaurar tus compras?", this, context, 1);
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
		intent.putExtra("sliding_bar", true);
		// Finishes this screen before opening the menu so it is not left on the back stack; the
		// sliding_bar extra is passed on to MenuActivity.
		finish();
		startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (mServiceConn != null) {
	        // Releases the binding made in onCreate.
	        unbindService(mServiceConn);
	    }
	}	
	
	ServiceConnection mServiceConn = new ServiceConnection() 
	{	
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	/**
	 * Acts on the confirmed dialog by its code. Code 0 asks billing API version 3 for a buy intent
	 * for the noads product and launches it, and the result then arrives in onActivityResult. Code
	 * 1 reads the owned in-app items and marks the user premium if noads is among them. Each
	 * failure path hides the loading view and shows the same error dialog.
	 */
	@Override
	public void alertOKCancelOK(int result) {
		
		if(result == 0){
			
			// Shows the loading view until the purchase flow returns or fails.
			this.loadingViewHidden(false);
			
			try {
				Bundle buyIntentBundle = mService.getBuyIntent(3, this.getPackageName(), "com.gallevel.games.cartados.noads", "inapp", "DEVELOPER_PAYLOAD_PLACEHOLDER");
				
				int response = buyIntentBundle.getInt("RESPONSE_CODE");
				// A RESPONSE_CODE of 0 is the billing API's OK result; any other value is handled
				// as an error.
				if(response == 0){
				
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					
					try {
						
						// Request code 1001 must match the check in onActivityResult; the zero
						// flag values leave the fill-in intent unchanged.
						startIntentSenderForResult(pendingIntent.getIntentSender(),
					               1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
					               Integer.valueOf(0));		
						
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
						
						this.loadingViewHidden(true);
						
						AlertDialogOK ado = new AlertDialogOK();
						ado.showAlertOK("Error", "Lo sentimos pero ha habido algún error con la compra. Por favor, inténtalo de nuevo más tarde", this, context, 0);						
					}
					
				}else{
					this.loadingViewHidden(true);
					
					AlertDialogOK ado = new AlertDialogOK();
					ado.showAlertOK("Error", "Lo sentimos pero ha habido algún error con la compra. Por favor, inténtalo de nuevo más tarde", this, context, 0);
				}
								
			} catch (RemoteException e) {
				e.printStackTrace();
				
				this.loadingViewHidden(true);
				
				AlertDialogOK ado = new AlertDialogOK();
				ado.showAlertOK("Error", "Lo sentimos pero ha habido algún error con la compra. Por favor, inténtalo de nuevo más tarde", this, context, 0);				
			}
			
		}else if(result == 1){
			
			this.loadingViewHidden(false);			
			
	        Bundle ownedItems;
	        
			try {
				// A null continuation token requests the first page of owned items.
				ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
			
	        int response = ownedItems.getInt("RESPONSE_CODE");
	        if (response == 0){
	        	
	           final ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	           final ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");    
	    
	           boolean premium = false;
	           
	           // The SKU and purchase-data lists are read as parallel, so index i in one describes
	           // the same purchase as index i in the other. The loop stops at the first noads
	           // match: owned SKUs [other, noads] set premium at i = 1.
	           for (int i = 0; i < purchaseDataList.size(); ++i) {
	        	   
	               final String sku = ownedSkus.get(i);
	    
	               if(sku.equals("com.gallevel.games.cartados.noads")){
	            	  
	            	   AppData.getInstance().premium = true;
	            	   AppData.getInstance().saveData();
	            	   
	            	   premium = true; 
	            	   break;
	               }
	           }
	
	           if(premium){
	        	   this.loadingViewHidden(true);
					
				   AlertDialogOK ado = new AlertDialogOK();
				   ado.showAlertOK("Éxito", "Compras restauradas con éxito", this, context, 0);	   
	           }else{
	        	   this.loadingViewHidden(true);
					
				   AlertDialogOK ado = new AlertDialogOK();
				   ado.showAlertOK("Error", "Lo sentimos pero no hay ninguna compra anterior", this, context, 0);
	           }           
	        }else{
	        	this.loadingViewHidden(true);
	        	
	        	AlertDialogOK ado = new AlertDialogOK();
	        	ado.showAlertOK("Error", "Lo sentimos pero ha habido algún error con la compra. Por favor, inténtalo de nuevo más tarde", this, context, 0);
	        }
		} catch (RemoteException e) {
			e.printStackTrace();
			
			this.loadingViewHidden(true);
			
			AlertDialogOK ado = new AlertDialogOK();
			ado.showAlertOK("Error", "Lo sentimos pero ha habido algún error con la compra. Por favor, inténtalo de nuevo más tarde", this, context, 0);				
		}
			
		}
	}

	@Override
	public void alertOKCancelCancel(int result) {
		
	}

	@Override
	public void alertOK(int result) {
		
	}
	
	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Hides the loading view for any result code, including a cancelled purchase.
		this.loadingViewHidden(true);		

	   // Only a successful result for request 1001 grants premium; any other result just dismisses
	   // the loading view.
	   if (requestCode == 1001 && resultCode == RESULT_OK) {
		   
		   AppData.getInstance().premium = true;
		   AppData.getInstance().saveData();
		   
		   AlertDialogOK ado = new AlertDialogOK();
		   ado.showAlertOK("Éxito", "¡Compra realizada con éxito!", this, context, 0);
	   }		
	}

	/**
	 * Toggles the loading view together with its mDisplayBlocked flag; when showing, bringToFront
	 * raises it above its sibling views.
	 */
	public void loadingViewHidden(boolean hidden){		
		if(hidden){
    		this.loadingView.setVisibility(View.INVISIBLE);

    		this.loadingView.mDisplayBlocked = false;	
		}else{
			this.loadingView.bringToFront();
			this.loadingView.setVisibility(View.VISIBLE);

			this.loadingView.mDisplayBlocked = true;
		}
	}
}
