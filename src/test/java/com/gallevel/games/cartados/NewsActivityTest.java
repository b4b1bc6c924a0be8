/*
 * Tests news from the menu to NewsActivity and the errors reported by NewsProxy. The test class is
 * itself the proxy delegate and keeps any reported fault in the field fault. The menu shows the
 * news mark when there are news newer than the one saved under oldNew in ENUM_PREFS. Opening
 * NewsActivity saves the newest one there, which hides the mark on return. A second menu opened
 * soon after gets the cached list.
 */
package com.gallevel.games.cartados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.gallevel.games.cartados.baseProxy.BaseProxy;
import com.gallevel.games.cartados.baseProxy.BaseProxyDelegate;
import com.gallevel.games.cartados.baseProxy.errors.GenericError;
import com.gallevel.games.cartados.baseProxy.errors.InternetError;
import com.gallevel.games.cartados.models.UserModel;
import com.gallevel.games.cartados.services.NewsProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/**
 * News: fetched by the menu through NewsProxy (BaseProxy with CacheManager), shown by NewsActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest implements BaseProxyDelegate {

	/**
	 * Last fault passed to requestFault; it stays null while no error is reported.
	 */
	private Error fault;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppData.getInstance().user = UserModel.createFromJSONObject(
				AppHost.call("users/create", "nick", "ana", "pwd", "1", "email", "ana@x.es", "uri", "").getJSONObject("user"));
	}

	@Test
	public void menuShowsNewerNewsAndNewsMarksItSeen() throws Exception {
		// Marks Primera as already seen, so only Segunda is newer.
		AppHost.app().getSharedPreferences("ENUM_PREFS", 0).edit().putString("oldNew", "Primera").commit();
		GameServer.addNews("Primera");
		GameServer.addNews("Segunda");
		MenuActivity menu = menu();
		menu.findViewById(R.id.bNews).performClick();
		NewsActivity news = (NewsActivity) AppHost.follow();
		// Newest first, each item bracketed by shownText.
		assertEquals("[Segunda] [Primera] ", AppHost.shownText(news.findViewById(R.id.listNews)));
		assertEquals("Segunda", AppHost.app().getSharedPreferences("ENUM_PREFS", 0).getString("oldNew", ""));
		news.findViewById(R.id.navbar_btn_right).performClick();
		MenuActivity back = (MenuActivity) AppHost.follow();
		// Once the newest item is saved as seen, the mark is INVISIBLE rather than shown.
		assertEquals(View.INVISIBLE, back.findViewById(R.id.exclamacionNews).getVisibility());
	}

	@Test
	public void newsAreCachedForAMinute() throws Exception {
		GameServer.addNews("Primera");
		// This first menu fetches the list with only Primera in it, which fills the cache.
		menu();
		GameServer.addNews("Segunda");
		// A second menu opened right away gets the cached list, so Segunda is missing.
		AppHost.launch(MenuActivity.class, new Intent(AppHost.app(), MenuActivity.class)).findViewById(R.id.bNews).performClick();
		NewsActivity news = (NewsActivity) AppHost.follow();
		assertEquals("[Primera] ", AppHost.shownText(news.findViewById(R.id.listNews)));
	}

	@Test
	public void offlineGivesInternetError() {
		ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the fault is already set when execute returns, so the next check
		// needs no wait.
		shadowOf(cm).setActiveNetworkInfo(null);
		new NewsProxy(this).execute();
		assertTrue(fault instanceof InternetError);
	}

	@Test
	public void serverErrorGivesGenericError() {
		// Overriding service() points the request at a path the server does not serve, which gives
		// HTTP 404.
		NewsProxy proxy = new NewsProxy(this) {
			@Override
			public String service() {
				return "news/none";
			}
		};
		proxy.execute();
		// Unlike the offline case, this fault arrives after the request, so the test waits for it.
		assertTrue(AppHost.waitFor(() -> fault != null));
		assertTrue(fault instanceof GenericError);
		assertEquals(404, proxy.getHttpErrorCode());
	}

	/** Opens the menu once it has the news, which are newer than the last seen. */
	private MenuActivity menu() {
		MenuActivity menu = AppHost.launch(MenuActivity.class, new Intent(AppHost.app(), MenuActivity.class));
		// Returning only once the mark is visible ensures the news request has completed before
		// the caller goes on.
		assertTrue(AppHost.waitFor(() -> menu.findViewById(R.id.exclamacionNews).getVisibility() == View.VISIBLE));
		return menu;
	}

	@Override
	public void requestFault(Error fault, BaseProxy proxy) {
		// Keeps the fault for the test to check.
		this.fault = fault;
	}

	/**
	 * Results are not needed by these tests.
	 */
	@Override
	public void requestFinished(Object resultObject, BaseProxy proxy) {
	}
}
