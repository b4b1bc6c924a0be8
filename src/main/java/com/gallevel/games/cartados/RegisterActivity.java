/*
 * Checks the device's GCM registration about 1.5 s after every resume and then moves on to
 * LoginActivity. When no registration id exists yet, it starts one and waits for the RegisterOk or
 * RegisterError broadcasts. When the id differs from the stored uri of a user with a nonzero id,
 * it sends the id through UserService.updateUri and then goes to login whether that succeeds or
 * fails. Only the error broadcast's alert and a confirmed back press end the app instead.
 */
package com.gallevel.games.cartados;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.google.android.gcm.GCMRegistrar;
import com.gallevel.games.cartados.services.UserDelegate;
import com.gallevel.games.cartados.services.UserService;
import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKCancel;
import com.gallevel.games.cartados.utils.AlertDialogOKCancelDelegate;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;

public class RegisterActivity extends Activity implements UserDelegate, AlertDialogOKDelegate, AlertDialogOKCancelDelegate {
	
	private Context context = this;
	public UserService us;
	/**
	 * Keeps the id sent by updateUri until usersResult stores it as the uri.
	 */
	public String newUri = "";
	private final Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		us = new UserService();
		setContentView(R.layout.register_uri);
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		registerReceiver(mHandleRegisterError, new IntentFilter("RegisterError"));
		registerReceiver(mHandleRegisterOk, new IntentFilter("RegisterOk"));
		waitForRegister();
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
		// Stops a pending registration or uri update, so no result arrives after the screen is
		// left; onResume starts the registration again.
		handler.removeCallbacksAndMessages(null);
		us.stopTask();
		unregisterReceiver(mHandleRegisterError);
		unregisterReceiver(mHandleRegisterOk);
	}
	
	public void waitForRegister() {
		// Runs register after 1500 ms; onPause removes the pending run, so leaving the screen
		// before then skips it.
		handler.postDelayed(new Runnable() { 
		     public void run() { 
		    	 register();
		     } 
		}, 1500);
	}
	
	public void register(){
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);
			// An empty id means the device has no registration yet; the outcome arrives later
			// through the two receivers.
			if (regId.equals("")) {
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				// The uri is updated only for a user with a nonzero id whose stored uri differs
				// from the id; every other case goes straight to login.
				if((AppData.getInstance().user != null) && (!regId.equals(AppData.getInstance().uri)) && (AppData.getInstance().user.idUser != 0)) {
					newUri = regId;
					us.updateUri(AppData.getInstance().user.nick, newUri, this);
					return;
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					finish();
					startActivity(intent);
				}
			}
		}
		catch (IllegalStateException e) {
			// An IllegalStateException from these GCM calls is printed and the user goes on to
			// login without registering.
			e.printStackTrace();
			Intent intent = new Intent(this, LoginActivity.class);
			finish();
			startActivity(intent);
		}
	}
		
	//Resultado del registro en GCM
	private final BroadcastReceiver mHandleRegisterOk = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent intentOk = new Intent(RegisterActivity.this, LoginActivity.class);
			finish();
            startActivity(intentOk);
		}
	};
		
	private final BroadcastReceiver mHandleRegisterError = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AlertDialogOK ado = new AlertDialogOK();
			// Passes id 0; confirming the alert reaches alertOK, which finishes the activity.
			ado.showAlertOK("Error", "Ha ocurrido un error inesperado con Google. Inténtalo de nuevo más tarde. La aplicación se cerrará ahora", RegisterActivity.this, context, 0);
		}
	};
	
	@Override
	public void onBackPressed() {
		// CUADRO DE DIÁLOGO
		AlertDialogOKCancel ado = new AlertDialogOKCancel();
		ado.showAlertOKCancel("¿Estás seguro?", "¿Estás seguro de que quieres salir de la aplicación?", this, context,0);
	}

	@Override
	public void alertOK(int result) { //Respuesta del cuadro de diálogo de error de registro
		finish();
	}

	@Override
	public void alertOKCancelOK(int result) { //Caso OK onBackPressed()
		finish();
	}

	@Override
	public void alertOKCancelCancel(int result) { //Caso CANCEL onBackPressed()
		return;
	}

	@SuppressWarnings("static-access")
	@Override
	public void usersResult(Object object) { //GUARDO LA NUEVA URI EN LA APP DATA	
		// The new uri is stored and saved only on success; after a fault the old value stays, so
		// the next check compares the id against it again.
		AppData.getInstance().uri = newUri;
		AppData.getInstance().saveData(); //GUARDO LOS APP DATA
		Intent intent = new Intent(this, LoginActivity.class);
		finish();
		startActivity(intent);
	}

	@Override
	public void usersFault(int code, String message) { //Seguimos adelante con el login
		Intent intent = new Intent(this, LoginActivity.class);
		finish();
		startActivity(intent);
	}

}
