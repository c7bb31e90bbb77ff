/*
 * Tests SystemOrderChecker, which takes orders as JSON, asks the server about each through
 * /checkorder and reports to a Handler. It keeps the orders to retry in the file
 * rodcell/rodcell_order, which a new checker reads back and removes. A second test opens the
 * database behind DBManager and checks its tables.
 */
package com.meldenia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldenia.android.sdk.internal.Http;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.PublisherServer;

public class OrderCheckerTest extends SdkTestBase {
	/**
	 * Registers an order on the server; checkCode is what the server answers when this pay id is
	 * checked.
	 */
	PublisherServer.Order order(String id, int checkCode) {
		PublisherServer.Order order = new PublisherServer.Order();
		order.payId = id;
		order.price = "35";
		order.checkCode = checkCode;
		server.orders.put(id, order);
		return order;
	}

	@Test
	public void checksSavedOrdersInOnePassAndKeepsThoseToRetry() throws Exception {
		start();
		order("settled", 0);
		// Codes 0, 2 and -3 give one settled, one retried and one failing order; "unknown" has no
		// server order at all.
		order("retry", 2);
		order("failing", -3);
		final List<Message> messages = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message after handleMessage returns, so a copy is kept.
				messages.add(Message.obtain(msg));
			}
		};
		SystemOrderChecker checker = new SystemOrderChecker(handler, activity);
		for (String id : new String[] { "settled", "unknown", "retry", "failing" }) {
			checker.add(new JSONObject().put("orderid", id).put("price", 35));
		}
		checker.start();
		// Only the first message is awaited: what 184 with response 2 for the failing order.
		await("failing order reported", sizeOf(messages, 1));
		assertEquals(184, messages.get(0).what);
		assertEquals(2, ((Result) messages.get(0).obj).getResponse());
		checker.stop();

		// After one pass only "retry" is left in the file, with retrycount 2.
		File saved = new File(activity.getFilesDir(), "rodcell/rodcell_order");
		JSONArray left = new JSONArray(Http.readFile(saved));
		assertEquals(1, left.length());
		assertEquals("retry", left.getJSONObject(0).getString("orderid"));
		assertEquals(2, left.getJSONObject(0).getInt("retrycount"));

		// Clearing the recorded paths makes the next assertion count only the new checker's
		// requests.
		server.paths.clear();
		SystemOrderChecker again = new SystemOrderChecker(handler, activity);
		// Constructing the checker already consumes the saved file, before start is called.
		assertFalse(saved.exists());
		again.start();
		awaitRequest("/checkorder?orderId=retry");
		assertEquals(Arrays.asList("/checkorder?orderId=retry"), server.paths);
		again.stop();
	}

	@Test
	public void databaseHasTheTablesItsManagerUses() throws Exception {
		start();
		DBManager manager = new DBManager(activity);
		manager.add(new ArrayList<com.meldenia.android.sdk.iabutil.Purchase>());
		assertTrue(manager.query().isEmpty());
		manager.closeDB();
		try {
			manager.query();
			fail("the database is closed");
		} catch (IllegalStateException expected) {
		}

		// Selecting name and age throws unless both columns exist, so the query checks each
		// table's columns and that it has no rows.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath(DBHelper.DATABASE_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		for (String table : new String[] { "purchase", "person" }) {
			Cursor c = db.rawQuery("SELECT name, age FROM " + table, null);
			assertEquals(0, c.getCount());
			c.close();
		}
		db.close();
	}
}
