/*
 * Checks that each field AppData.saveData writes, from the user's id and nick to the setting
 * flags, is read back by a new AppData after the Tute and Brisca models clear their saved state.
 * Clearing a game's saved hands must therefore keep the app's own data.
 */
package com.gallevel.games.cartados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallevel.games.cartados.models.BriscaModel;
import com.gallevel.games.cartados.models.TuteModel;
import com.gallevel.games.cartados.models.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AppData's save and load: what one run saves, the next start of the app reads.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

	@Test
	public void savedDataSurvivesRestartAndGameCleanup() throws Exception {
		AppData data = AppHost.freshAppData();
		data.user = new UserModel();
		data.user.idUser = 7;
		data.user.setNick("ana");
		data.uri = "APA91-x";
		data.premium = true;
		data.nameDeck = "m2";
		data.typeReverse = 3;
		data.notifications = false;
		data.chatBloqued = true;
		data.tuteTutorial = true;
		// Saving comes before the two removals, so the test fails if either removal deletes
		// AppData's saved values.
		data.saveData();
		// the game screens drop their saved hands this way
		TuteModel.removeAllFromPreferences(AppHost.app());
		BriscaModel.removeAllFromPreferences(AppHost.app());
		// A second freshAppData drops the instance filled above, so loaded holds only what was
		// read back from storage.
		AppData loaded = AppHost.freshAppData();
		assertEquals(7, loaded.user.getIdUser());
		assertEquals("ana", loaded.user.getNick());
		assertEquals("APA91-x", loaded.uri);
		assertTrue(loaded.premium);
		assertEquals("m2", loaded.nameDeck);
		assertEquals(3, loaded.typeReverse);
		assertFalse(loaded.notifications);
		assertTrue(loaded.chatBloqued);
		assertTrue(loaded.tuteTutorial);
	}

}
