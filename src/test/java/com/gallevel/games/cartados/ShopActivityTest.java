/*
 * Drives ShopActivity against a BillingStandIn that AppHost installs, and presses the buy and
 * restore buttons through their confirmation dialogs. It then checks the dialog text, the premium
 * flag as re-read by AppHost.freshAppData(), and whether a ChatActivity opened afterwards still
 * has the ads view. Each test must call open before confirm, because confirm works on the shop
 * field that open sets. The premium flag lives on the AppData singleton, so every test shares it
 * and tearDown clears it.
 */
package com.gallevel.games.cartados;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.BillingStandIn;
import com.gallevel.games.cartados.models.UserModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shop against the store's billing stand-in, bound as the store would answer the app's bind.
 * The stand-in never takes money; a paid store exists only here, in the test.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

	/**
	 * The product id that the restoring test adds to the owned-purchases lists.
	 */
	private static final String NOADS = "com.gallevel.games.cartados.noads";
	private ShopActivity shop;

	@After
	public void tearDown() {
		// AppData outlives a single test. Without this reset, the premium flag set by the restore
		// test would leave the next test's chat without its ads view.
		AppData.getInstance().premium = false;
	}

	@Test
	public void unpaidStoreSellsNothingAndTheAdsStay() throws Exception {
		open(new BillingStandIn());
		confirm(R.id.bBuyCartados);
		assertTrue(AppHost.dialogText().contains("ha habido algún error con la compra"));
		confirm(R.id.bRestoreBuy);
		assertTrue(AppHost.dialogText().contains("no hay ninguna compra anterior"));
		assertFalse(AppHost.freshAppData().premium);
		assertNotNull(chat().findViewById(R.id.ads));
	}

	@Test
	public void restoringAPaidPurchaseMakesThePremiumWithoutAds() throws Exception {
		open(new BillingStandIn() {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle owned = super.getPurchases(apiVersion, packageName, type, continuationToken);
				// The super call returns RESPONSE_CODE 0 and two empty lists. Appending the id
				// here and its data entry on the next line puts both at index 0, so the item and
				// its data line up as one owned purchase.
				owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(NOADS);
				owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"" + NOADS + "\",\"purchaseState\":0}");
				return owned;
			}
		});
		confirm(R.id.bRestoreBuy);
		assertTrue(AppHost.dialogText().contains("Compras restauradas con éxito"));
		assertTrue(AppHost.freshAppData().premium);
		assertNull(chat().findViewById(R.id.ads));
	}

	private void open(BillingStandIn store) {
		AppHost.installStore(store);
		shop = AppHost.launch(ShopActivity.class, new Intent(AppHost.app(), ShopActivity.class));
		// The billing service is bound asynchronously. Waiting until mService is set keeps the
		// first tap from reaching a shop that has no service yet.
		AppHost.waitFor(() -> shop.mService != null);
	}

	/** Taps the button, then "accept" in the confirmation. */
	private void confirm(int button) {
		shop.findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bAceptarAlertDialogOkCancel).performClick();
		AppHost.waitFor(() -> true);
	}

	/** A game's chat, one of the screens with an ads layout for non-premium users. */
	private static ChatActivity chat() throws Exception {
		AppHost.startServer();
		// The chat screen needs a signed-in user. One is created on the server, and its JSON
		// becomes AppData's user before the launch.
		AppData.getInstance().user = UserModel.createFromJSONObject(AppHost.call("users/create", "nick", "ana", "pwd", "1", "email", "ana@x.es", "uri", "").getJSONObject("user"));
		return AppHost.launch(ChatActivity.class, new Intent(AppHost.app(), ChatActivity.class).putExtra("idGame", 1L));
	}
}
