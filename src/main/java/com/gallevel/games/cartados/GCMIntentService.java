/*
 * Receives GCM push events: registration results are stored and broadcast, and incoming messages
 * are handled only while notifications are enabled in AppData. When the top running task belongs
 * to this app's package, the message extras are parsed into typed values and rebroadcast as a
 * "Notification" intent for the visible screen to handle, as ContactActivity's receiver does.
 * Otherwise, a system notification is built with sound and vibration chosen from the preferences
 * and a new id each time, so notifications stack in the tray.
 */
package com.gallevel.games.cartados;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// Passes the sender id this service registers for to the GCM base class.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d("GCMTest", "REGISTRATION: Error -> " + errorId);
		// Registration failures are reported to the app as a "RegisterError" broadcast.
		Intent intentError = new Intent("RegisterError");
		context.sendBroadcast(intentError);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// con las notificaciones desactivadas no se muestra ni vibra nada
		if(AppData.getInstance().notifications)
		{
			String message = intent.getExtras().getString("message");
	
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Asks only for the single frontmost task, whose top activity decides between the
			// in-app broadcast and a tray notification.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			Log.d("current task :", "CURRENT Activity :"+ taskInfo.get(0).topActivity.getClass().getSimpleName());
	
			if (taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase("com.gallevel.games.cartados")) {
	
				String idUserString = intent.getExtras().getString("idUser");
				
				// Missing ids default to 0; a present value that isn't a number makes Long.valueOf
				// throw NumberFormatException.
				Long idUser=0L;
				if(idUserString!= null)
					idUser = Long.valueOf(idUserString);
					
				String idGameString = intent.getExtras().getString("idGame");
				Long idGame=0L;
				if(idGameString!= null)
					idGame = Long.valueOf(idGameString);
	
				String typeString = intent.getExtras().getString("type");
				Integer type = 0;
				if(typeString!= null)
					type = Integer.valueOf(typeString);
				
				String time = intent.getExtras().getString("time");
				
				String countRoundString = intent.getExtras().getString("countRound");
				// A missing round count defaults to 1000, unlike the other numeric extras, which
				// default to 0.
				Integer countRound = 1000;
				if(countRoundString!= null)
					countRound = Integer.valueOf(countRoundString);
				
				String idMessageString = intent.getExtras().getString("idMessage");
				Long idMessage = 0L;
				if(idMessageString!= null)
					idMessage = Long.valueOf(idMessageString);
				
				//La app está en primer plano: envia un broadcast con los datos
				Intent intentNotification = new Intent("Notification");
				intentNotification.putExtra("message", message);
				intentNotification.putExtra("idUser", idUser);
				intentNotification.putExtra("idGame", idGame);
				intentNotification.putExtra("type", type);
				intentNotification.putExtra("time", time);
				intentNotification.putExtra("countRound", countRound);
				intentNotification.putExtra("idMessage", idMessage);
				// A rival's sample card comes with its suit, number and value.
				if(intent.getExtras().getString("suit") != null) {
					// Only the presence of "suit" is checked; "number" and "value" are assumed
					// present with it, and a missing or non-numeric one throws while parsing.
					intentNotification.putExtra("suit", Integer.valueOf(intent.getExtras().getString("suit")));
					intentNotification.putExtra("number", Integer.valueOf(intent.getExtras().getString("number")));
					intentNotification.putExtra("value", Double.valueOf(intent.getExtras().getString("value")));
				}
				// If no receiver is registered, for example on a screen that doesn't listen, the
				// message is simply dropped.
				context.sendBroadcast(intentNotification);	
			} else {
				// A missing type defaults to 0, as in the foreground case.
				String typeString = intent.getExtras().getString("type");
				int type = 0;
				if(typeString!= null)
					type = Integer.valueOf(typeString);
				//Es una notificación normal
				mostrarNotificacion(context, message, type);
			}
		}
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d("GCMTest", "REGISTRATION: Registrado OK.");
		
		// The registration id is stored as the AppData uri and saved before "RegisterOk" is
		// broadcast, so listeners can read it at once.
		AppData.getInstance().uri = regId;
		AppData.getInstance().saveData();

		Intent intentOk = new Intent("RegisterOk");
		context.sendBroadcast(intentOk);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d("GCMTest", "REGISTRATION: Desregistrado OK.");
	}

	private void mostrarNotificacion(final Context context, final String message, int type) {
		// Auto-cancel removes the notification from the tray once the user taps it.
		NotificationCompat.Builder  notif = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.small_icon)
				.setContentTitle("Cartados")
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setAutoCancel(true);

		// sonido y/o vibración según las preferencias
		if(AppData.getInstance().notificationSound){
			// setDefaults replaces rather than adds flags, so the combined case below is needed to
			// get both sound and vibration.
			notif.setDefaults(Notification.DEFAULT_SOUND);
		}
		if(AppData.getInstance().vibration){
			notif.setDefaults(Notification.DEFAULT_VIBRATE);
		}
	
		if(AppData.getInstance().notificationSound && AppData.getInstance().vibration){
			notif.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		}

		if(!AppData.getInstance().notifications && !AppData.getInstance().vibration){
			notif.setDefaults(0); 
		}
		
		Context contexto = context.getApplicationContext();
		// Tapping the notification opens the login screen, using request code 0 and no flags.
		Intent notifIntent = new Intent(contexto, LoginActivity.class);
		PendingIntent contIntent = PendingIntent.getActivity(contexto, 0, notifIntent, 0);
		
		notif.setContentIntent(contIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		notif.setTicker("Cartados");
		notif.setContentText(message);
		
		// Each notification gets the next id, so new ones stack instead of replacing earlier ones;
		// past 2,000,000,000 the counter restarts at 0, keeping it within int range.
		AppData.getInstance().numNotif ++;
		if(AppData.getInstance().numNotif > 2000000000)
			AppData.getInstance().numNotif = 0;
		
		//es el id de la notificacion, si viene como id la misma notificacion se sobreescribe en la bandeja
		mNotificationManager.notify(AppData.getInstance().numNotif, notif.build());
}
}
