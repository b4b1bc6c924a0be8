/*
 * Holds the app-wide settings and the logged-in user in one lazily created instance. It is filled
 * from the "MyPreferences" store on first use and written back only when saveData runs. Screens
 * edit the public fields directly, so changes live only in memory until then. The user is kept
 * through UserModel's own load, save and delete calls. The deck name goes through loadDeckName so
 * it can be reread on its own. numNotif, isRanking, idGame and idChat never touch the store.
 */
package com.gallevel.games.cartados;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallevel.games.cartados.models.UserModel;

/**
 * Data of the app shared by every screen. Saved in "MyPreferences"; the key names must not
 * contain "tute" or "brisca", since TuteModel and BriscaModel remove those keys.
 */
public class AppData {

	/**
	 * Created by the first getInstance call, which also reads the stored values; every later call
	 * returns the same object.
	 */
	private static AppData INSTANCE = null;

	public UserModel user; // null = sin login
	public String uri = ""; // id de registro push
	public boolean premium;
	public String nameDeck = "m1";
	public int typeReverse = 1;
	public boolean notifications = true;
	public boolean notificationSound = true;
	public boolean vibration = true;
	public boolean chatBloqued;

	// Not saved
	public int numNotif; // id of the last system notification
	public boolean isRanking;
	public long idGame;
	public long idChat;

	// Tutorials already seen
	public boolean escobaTutorial;
	public boolean tuteTutorial;
	public boolean cinquilloTutorial;
	public boolean briscaTutorial;
	public boolean expressTutorial;

	private AppData() {
		loadData();
	}

	/**
	 * Precondition: MyApplication must already hold its context, since the constructor reads
	 * preferences through it.
	 */
	public static AppData getInstance() {
		if (INSTANCE == null)
			INSTANCE = new AppData();
		return INSTANCE;
	}

	/**
	 * Read from the string resources on each call; it is never stored in preferences.
	 */
	public String getHost() {
		return MyApplication.getContext().getString(R.string.server_host);
	}

	private void loadData() {
		Context context = MyApplication.getContext();
		SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		// Each default below equals the field's initializer, so a first run with an empty store
		// gives the same values as a fresh object.
		user = UserModel.loadFromMemory(context);
		uri = prefs.getString("appdatauri", "");
		premium = prefs.getBoolean("appdatapremium", false);
		typeReverse = prefs.getInt("appdatareverse", 1);
		notifications = prefs.getBoolean("appdatanotifications", true);
		notificationSound = prefs.getBoolean("appdatasound", true);
		vibration = prefs.getBoolean("appdatavibration", true);
		chatBloqued = prefs.getBoolean("appdatachatbloqued", false);
		escobaTutorial = prefs.getBoolean("appdatatutorial1", false);
		tuteTutorial = prefs.getBoolean("appdatatutorial2", false);
		cinquilloTutorial = prefs.getBoolean("appdatatutorial3", false);
		briscaTutorial = prefs.getBoolean("appdatatutorial4", false);
		expressTutorial = prefs.getBoolean("appdatatutorialexpress", false);
		loadDeckName(context);
	}

	/**
	 * Puts every persisted field in one editor and commits synchronously, so the values are stored
	 * when the call returns. The user is saved first, and only if one is logged in.
	 */
	public void saveData() {
		Context context = MyApplication.getContext();
		if (user != null)
			user.saveToMemory(context);
		SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("appdatauri", uri);
		prefsEditor.putBoolean("appdatapremium", premium);
		// Written here, but read back only by loadDeckName.
		prefsEditor.putString("appdatanamedeck", nameDeck);
		prefsEditor.putInt("appdatareverse", typeReverse);
		prefsEditor.putBoolean("appdatanotifications", notifications);
		prefsEditor.putBoolean("appdatasound", notificationSound);
		prefsEditor.putBoolean("appdatavibration", vibration);
		prefsEditor.putBoolean("appdatachatbloqued", chatBloqued);
		prefsEditor.putBoolean("appdatatutorial1", escobaTutorial);
		prefsEditor.putBoolean("appdatatutorial2", tuteTutorial);
		prefsEditor.putBoolean("appdatatutorial3", cinquilloTutorial);
		prefsEditor.putBoolean("appdatatutorial4", briscaTutorial);
		prefsEditor.putBoolean("appdatatutorialexpress", expressTutorial);
		prefsEditor.commit();
	}

	/**
	 * Logout: forgets the user, in memory and in the preferences.
	 */
	public void removeData() {
		if (user != null)
			user.deleteFromMemory(MyApplication.getContext());
		// Cleared even when already null; MenuActivity sends any screen with a null user to the
		// login.
		user = null;
	}

	/**
	 * Suffix of the card drawables ("m1" unless another deck was saved).
	 */
	public void loadDeckName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		// Overwrites the in-memory value with the stored one, so a deck set but not yet saved with
		// saveData is lost if this runs first.
		nameDeck = prefs.getString("appdatanamedeck", "m1");
	}
}
