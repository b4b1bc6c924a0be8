/*
 * Posts a system notification with the given text that vibrates, clears itself when tapped and
 * opens LoginActivity.
 */
package com.gallevel.games.cartados.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.LoginActivity;
import com.gallevel.games.cartados.R;

public  class ShowNotification {
	public static void show(Context context, String descripcion){
	
		// Build the notification
		NotificationCompat.Builder notif = new NotificationCompat.Builder(context)
	    .setSmallIcon(R.drawable.small_icon)
   	    .setContentTitle("Cartados")
   	    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
   	    .setDefaults(android.app.Notification.DEFAULT_VIBRATE)
   	    .setAutoCancel(true);
		Context contexto = context.getApplicationContext();
		// Pending intent triggered by clicking on the notification
		Intent notifIntent = new Intent(contexto, LoginActivity.class);
		// With request code 0 and no flags, every call asks for the same PendingIntent, so all
		// these notifications share one.
		PendingIntent contIntent = PendingIntent.getActivity(contexto, 0, notifIntent, 0);
		notif.setContentIntent(contIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Set the content of the notification and ticker text
        notif.setTicker("Cartados");
        notif.setContentText(descripcion);
        // The shared counter on AppData rises on each call and serves as the notification id, so
        // each message is posted as a new notification instead of replacing the last one.
        AppData.getInstance().numNotif++;

		mNotificationManager.notify(AppData.getInstance().numNotif, notif.build());
	}

	
}
