/*
 * Walks from the menu to the tutorials list, through each tutorial's pages and back, and checks
 * that a game's first opening leaves for its tutorial while the next opening does not.
 * AppHost.next turns the activity that the previous screen started into a controller for the next
 * step. Each click must therefore come before its next call. setUp creates the game that the
 * Escoba test opens through AppHost.GAME.
 */
package com.gallevel.games.cartados;

import static com.gallevel.games.cartados.AppHost.GAME;
import static com.gallevel.games.cartados.AppHost.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The tutorials list from the menu, each tutorial's pages, and the tutorial a game shows on its first opening. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsActivityTest {

	@Before
	public void setUp() throws Exception {
		// Creates the game whose id, AppHost.GAME, the last test passes to EscobaActivity.
		AppHost.newGame(1, 11, 1);
		AppData.getInstance().saveData(); // no tutorial seen yet
	}

	@Test
	public void eachTutorialOpensWithItsPages() throws Exception {
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		menu.get().findViewById(R.id.bTutorials).performClick();
		ActivityController<TutorialsActivity> list = AppHost.next(menu);
		// buttons and names run in step: the i-th button must open the tutorial whose image names
		// start with names[i].
		int[] buttons = {R.id.bNuevoJuegoTutorials, R.id.bRankingTutorials, R.id.bEscobaTutorials, R.id.bTuteTutorials,
				R.id.bCinquilloTutorials, R.id.bBriscaTutorials, R.id.bExpressTutorials};
		String[] names = {"nuevo_juego", "ranking", "escoba", "tute", "cinquillo", "brisca", "express"};
		int[] pages = {R.id.imageAyuda1, R.id.imageAyuda2, R.id.imageAyuda3, R.id.imageAyuda4, R.id.imageAyuda5, R.id.imageAyuda6};
		for (int i = 0; i < buttons.length; i++) {
			list.get().findViewById(buttons[i]).performClick();
			ActivityController<TutorialActivity> tutorial = AppHost.next(list);
			assertEquals(names[i] + "_text", image(tutorial.get().findViewById(R.id.imageType)));
			// The page views show <name>_tutorial_1 to _6 in order, for example escoba_tutorial_3
			// on the third view.
			for (int p = 0; p < pages.length; p++)
				assertEquals(names[i] + "_tutorial_" + (p + 1), image(tutorial.get().findViewById(pages[p])));
			// The right nav button leads back to the list, so the loop's next click lands on a
			// fresh list screen.
			tutorial.get().findViewById(R.id.navbar_btn_right).performClick();
			list = AppHost.next(tutorial);
		}
	}

	@Test
	public void aTutorialOpenedWithoutExtrasGoesBackToTheList() throws Exception {
		// With no extras there is no game to go on to, yet the right button must still lead back
		// to the list.
		ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class).setup();
		tutorial.get().findViewById(R.id.navbar_btn_right).performClick();
		assertTrue(AppHost.next(tutorial).get() instanceof TutorialsActivity);
	}

	@Test
	public void aGamesFirstOpeningShowsItsTutorialOnceThenTheGame() throws Exception {
		// the game screen leaves at once for its tutorial: the platform runs no more of it
		ActivityController<EscobaActivity> first = Robolectric.buildActivity(EscobaActivity.class,
				new Intent(AppHost.app(), EscobaActivity.class).putExtra("idGame", GAME)).create();
		// isFinishing right after create shows that the game screen chose to leave for its
		// tutorial. destroy then ends it.
		assertTrue(first.get().isFinishing());
		first.destroy();
		ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class,
				shadowOf(AppHost.app()).getNextStartedActivity()).setup();
		assertEquals("escoba_tutorial_1", image(tutorial.get().findViewById(R.id.imageAyuda1)));
		tutorial.get().findViewById(R.id.navbar_btn_right).performClick();
		EscobaActivity game = AppHost.<EscobaActivity>next(tutorial).get();
		// The game loads asynchronously. Waiting until escoba holds game GAME shows that the
		// requested game was loaded.
		assertTrue(AppHost.waitFor(() -> game.escoba != null && game.escoba.game.idGame == GAME));
		// A fresh read of AppData shows the seen flag was saved, which is why the opening below
		// stays in the game.
		assertTrue(AppHost.freshAppData().escobaTutorial);
		EscobaActivity again = AppHost.launch(EscobaActivity.class, new Intent(AppHost.app(), EscobaActivity.class).putExtra("idGame", GAME));
		assertTrue(!again.isFinishing() && shadowOf(AppHost.app()).getNextStartedActivity() == null);
	}
}
