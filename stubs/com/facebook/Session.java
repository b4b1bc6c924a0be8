// Stand-in for the Facebook SDK's Session: the signed-in Facebook session. Sign-in services are not
// rebuilt here, so no one is ever signed in and getActiveSession() gives null.
package com.facebook;

import android.os.Bundle;

import java.io.Serializable;

public class Session implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String SESSION_BUNDLE_SAVE_KEY = "com.facebook.Session";

	private static Session activeSession;

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null) {
			bundle.putSerializable(SESSION_BUNDLE_SAVE_KEY, session);
		}
	}
}
