/*
 * Runs Google Play purchases from doBilling, through the SDK's signature check, to the orders a
 * local PublisherServer records. A PlayStore is installed as the device's billing service and
 * signs purchases with a private key whose public half goes into the game config, so a store with
 * any other key must be refused. Tests sign in, wait for the purchase screen started with request
 * code 188, and return the store's result through onActivityResult. The bills and billings lists
 * hold what the SDK reported to the game.
 */
package com.meldenia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Base64;

import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.BillType;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.PlayStore;
import standin.PublisherServer;

public class BillingTest extends SdkTestBase {
	/**
	 * Static, so the 1024-bit key pair is made in the first test only and reused by the rest.
	 */
	static KeyPair gameKey;
	PlayStore store;

	@Before
	public void gameKey() throws Exception {
		if (gameKey == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			gameKey = generator.generateKeyPair();
		}
		// The public key goes into the config as X.509 bytes in Base64 without line breaks.
		server.gameConfig.put("GOOGLE_PLAY_IAB_RSA_KEY", Base64.encodeToString(gameKey.getPublic().getEncoded(), Base64.NO_WRAP));
		server.products.put("gem_100", Arrays.asList(new String[][] { { "1", "THB", "35" } }));
	}

	/**
	 * Installs the Play Store's billing service on the device, signing with the key given.
	 */
	void installPlayStore(KeyPair key) {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(PlayStore.ACTION_BIND).setPackage("com.android.vending");
		store = new PlayStore(app, key.getPrivate());
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "InAppBillingService";
		// The resolve info lets the package manager find the billing service, and the shadow binds
		// the intent to this store.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
	}

	void signedIn() throws Exception {
		installPlayStore(gameKey);
		signInAsGuest();
		// Billing setup finishes asynchronously after sign-in, so purchases wait for
		// mIabHelperIsEnabled.
		await("billing set up", new Callable<Boolean>() {
			public Boolean call() {
				return sdk.mIabHelperIsEnabled;
			}
		});
	}

	/**
	 * Waits for the purchase screen that the SDK starts, and returns its request code.
	 */
	int purchaseScreen() throws Exception {
		final ShadowActivity shadow = shadowOf(activity);
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		await("purchase screen", new Callable<Boolean>() {
			public Boolean call() {
				// Each call takes the next started activity, so activities that are not the
				// purchase screen are skipped.
				started[0] = shadow.getNextStartedActivityForResult();
				return started[0] != null && PlayStore.ACTION_PURCHASE.equals(started[0].intent.getAction());
			}
		});
		return started[0].requestCode;
	}

	void awaitPaidThenClear() throws Exception {
		await("paid report", new Callable<Boolean>() {
			public Boolean call() {
				// A status of 5 in the latest billing report marks the paid order. The bills list
				// is then cleared so later size checks count from zero.
				return !billings.isEmpty() && billings.get(billings.size() - 1) != null
						&& billings.get(billings.size() - 1).getStatus() == 5;
			}
		});
		bills.clear();
	}

	PublisherServer.Order onlyOrder() {
		assertEquals(1, server.orders.size());
		return server.orders.values().iterator().next();
	}

	@Test
	public void buysCommitsConsumesAndReportsThePaidOrder() throws Exception {
		signedIn();
		sdk.doBilling("S1", "R1", "gem_100", "", BillType.GoogleIAB);
		assertEquals(188, purchaseScreen());
		sdk.onActivityResult(activity, 188, Activity.RESULT_OK, store.pay());
		await("paid order", sizeOf(bills, 2));
		PublisherServer.Order order = onlyOrder();
		// The typed GoogleIAB call orders in USD with the player's ppid as the source, while the
		// JSON calls below order in the product's THB.
		assertEquals(Arrays.asList("S1", "R1", "gem_100", "", "USD", users.get(0).getPpid()),
				Arrays.asList(order.serverCode, order.roleId, order.productId, order.cparam, order.currency, order.source));
		assertTrue(bills.get(0).isSuccess());
		assertEquals(order.payId, billings.get(0).getOrderId());
		assertEquals(5, billings.get(1).getStatus());
		await("consumed", new Callable<Boolean>() {
			public Boolean call() {
				return store.ownedSku("gem_100") == null;
			}
		});
	}

	@Test
	public void anOwnedItemIsCommittedAsDoneAndConsumedBeforeItIsBoughtAgain() throws Exception {
		signedIn();
		sdk.doBilling("S1", "R1", "gem_100", "extra-1", BillType.GoogleIAB);
		purchaseScreen();
		// Paying without onActivityResult leaves gem_100 owned, and the server is given an earlier
		// order with the same Google order id.
		store.pay();
		PublisherServer.Order earlier = new PublisherServer.Order();
		earlier.payId = "P1";
		earlier.googleOrderId = new JSONObject(store.ownedSku("gem_100")).getString("orderId");
		server.orders.put(earlier.payId, earlier);

		// Needed before each repeat doBilling, or the second call is not let through.
		sdk.resetAllowBilling();
		sdk.doBilling("S1", "R1", "gem_100", "extra-2", BillType.GoogleIAB);
		await("committed", sizeOf(bills, 1));
		// The owned item is committed as already done with error code -505, then consumed and
		// bought again, without adding a second order.
		assertEquals("-505", billings.get(0).getErrorCode());
		assertEquals(188, purchaseScreen());
		assertNull(store.ownedSku("gem_100"));
		assertEquals(1, server.orders.size());
	}

	@Test
	public void refusesAPlayerNotSignedInACancelAndABadSignature() throws Exception {
		installPlayStore(gameKey);
		start();
		sdk.doBilling("S1", "R1", "gem_100", "extra-1", BillType.GoogleIAB);
		// The player is not signed in yet, so no purchase screen may start.
		settle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		auths.clear();
		sdk.doAuth(null, null, null, null, AuthType.Guest);
		await("sign-in", sizeOf(auths, 1));
		sdk.resetAllowBilling();
		sdk.doBilling("S1", "R1", "gem_100", "extra-1", BillType.GoogleIAB);
		purchaseScreen();
		sdk.onActivityResult(activity, 188, Activity.RESULT_CANCELED, store.cancel());
		await("cancel", sizeOf(bills, 1));
		// A cancelled purchase reports response 1.
		assertEquals(1, bills.get(0).getResponse());

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		// The store now signs with a new key that the config does not hold, so after setup is
		// redone the paid purchase fails with response 2 and no order is made.
		installPlayStore(generator.generateKeyPair());
		sdk.setupGoogleIAB(-1, true);
		settle();
		sdk.resetAllowBilling();
		sdk.doBilling("S1", "R1", "gem_100", "extra-1", BillType.GoogleIAB);
		purchaseScreen();
		sdk.onActivityResult(activity, 188, Activity.RESULT_OK, store.pay());
		await("refused signature", sizeOf(bills, 2));
		assertEquals(2, bills.get(1).getResponse());
		assertTrue(server.orders.isEmpty());
	}

	@Test
	public void consumesAndQueriesOwnedPurchases() throws Exception {
		signedIn();
		sdk.doBilling("S1", "R1", "gem_100", "extra-1", BillType.GoogleIAB);
		purchaseScreen();
		store.pay();

		// Querying owned purchases reports success while gem_100 is still owned.
		sdk.QueryGoogleIABOwnedPurchases();
		await("query", sizeOf(bills, 1));
		assertTrue(bills.get(0).isSuccess());

		sdk.ConsumeGoogleIABOwnedPurchases();
		await("consumed", new Callable<Boolean>() {
			public Boolean call() {
				return store.ownedSku("gem_100") == null;
			}
		});
		assertEquals("extra-1", onlyOrder().cparam);
		awaitPaidThenClear();

		// A hand-made purchase with a made-up token reports response 2 when consumed.
		sdk.ConsumeGoogleIABOwnedPurchase(new com.meldenia.android.sdk.iabutil.Purchase("inapp",
				new JSONObject().put("productId", "gem_100").put("purchaseToken", "token-1").toString(), ""));
		await("consume one", sizeOf(bills, 1));
		assertEquals(2, bills.get(0).getResponse());
	}

	@Test
	public void billsTheGooglePlayChannelOfThePayCenterInItsCurrency() throws Exception {
		signedIn();
		sdk.doBilling(new JSONObject().put("serverId", "S2").put("gameRoleId", "R2").put("productId", "gem_100")
				.put("extraData", "e"));
		purchaseScreen();
		sdk.onActivityResult(activity, 188, Activity.RESULT_OK, store.pay());
		await("order", sizeOf(bills, 1));
		assertEquals("THB", onlyOrder().currency);
		assertEquals("S2", onlyOrder().serverCode);
		awaitPaidThenClear();

		// Through BillCenter, gem_200 is refused with response 2.
		server.products.put("gem_200", Arrays.asList(new String[][] { { "9", "THB", "70" } }));
		sdk.resetAllowBilling();
		sdk.doBilling("S2", "R2", "gem_200", "e", BillType.BillCenter);
		await("no channel", sizeOf(bills, 1));
		assertEquals(2, bills.get(0).getResponse());
	}

	@Test
	public void billsOnceThePlayStoreIsSetUp() throws Exception {
		start();
		sdk.doAuth(null, null, null, null, AuthType.Guest);
		await("sign-in", sizeOf(auths, 1));
		// Unlike signedIn, nothing waits for billing setup here, and the purchase screen must
		// still appear.
		installPlayStore(gameKey);
		sdk.doBilling(new JSONObject().put("serverId", "S3").put("gameRoleId", "R3").put("productId", "gem_100")
				.put("extraData", "e3"));
		purchaseScreen();
		sdk.onActivityResult(activity, 188, Activity.RESULT_OK, store.pay());
		await("order", sizeOf(bills, 1));
		assertEquals(Arrays.asList("S3", "R3", "gem_100", "e3", "THB"), Arrays.asList(onlyOrder().serverCode,
				onlyOrder().roleId, onlyOrder().productId, onlyOrder().cparam, onlyOrder().currency));
	}
}
