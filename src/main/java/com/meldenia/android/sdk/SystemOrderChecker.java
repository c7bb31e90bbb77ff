/*
 * Checks a list of pending orders against a payment server on one worker thread. The list is
 * loaded from files/rodcell/rodcell_order when built, grows through add and is written back to
 * that file by stop. run calls execute while holding the thread object's monitor; each pass
 * queries every order, drops finished ones and waits up to 10 seconds, and an empty list sends run
 * to wait for a notify.
 */
package com.meldenia.android.sdk;

import android.content.Context;
import android.os.Handler;

import com.meldenia.android.sdk.internal.Http;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Polls the server until the pending orders have been checked.
 *
 */
public class SystemOrderChecker implements Runnable {

	private Thread thread;

	private boolean running = false;
	private Context context;
	private Handler uiHandler;

	private UzonePreferences mConfig;

	// JSON Array not synchronized for thread
	// so please use a lock in the caller
	// lock by the thread object if operate
	private JSONArray list = new JSONArray();

	public SystemOrderChecker(Handler handler, Context context) {
		uiHandler = handler;
		this.context = context;
		try {
			mConfig = UzonePreferences.single(context);
			thread = new Thread(this);
			File file = new File(context.getFilesDir() + "/rodcell/rodcell_order");
			if (file.exists() && file.canRead()) {
				try {
					String fileData = Http.readFile(file);
					list = new JSONArray(fileData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The file is deleted once read, so orders live only in memory until stop writes
				// them back.
				file.delete();
			}
			list.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void execute() {

		while (running) {

			if (list.length() <= 0) {
				return;
			}

			// Each removal steps i back so the element that slides into slot i is checked next;
			// with [A, B], removing A makes i -1, then 0 picks up B.
			for (int i = 0; i < list.length(); i++) {
				try {
					JSONObject post = new JSONObject();
					JSONObject order = list.getJSONObject(i);
					String orderId = order.getString("orderid");
					post.put("orderId", orderId);
					if (mConfig.config.optBoolean("MODE_DEBUG", false)) {
						System.out.println("post[" + i + "]=" + post.toString());
					}
					String reply = Http.http_get(mConfig.config.optString("CHECKORDER_URL",
							"http://203.0.113.10:14351/GSPayCenter/ext/searchorderbyid")
							+ "?orderId=" + orderId);

					if (mConfig.config.optBoolean("MODE_DEBUG", false)) {
						System.out.println("post reply=" + reply);
					}
					// An empty reply leaves the order for the next pass.
					if (!"".equals(reply)) {
						JSONObject r = new JSONObject(reply);
						int replyCode = r.getInt("returnCode");
						// Code 0 removes the order whichever way payMoney compares with price.
						if (replyCode == 0) { // success
							JSONObject obj = r.getJSONObject("returnObjs");
							int total = obj.getInt("payMoney");
							if (total >= order.getInt("price")) {
								list.remove(i);
								i--;
							} else {
								list.remove(i);
								i--;
							}
						} else if (1003 == replyCode) { // no
														// trade
							list.remove(i);
							i--;
						} else if (replyCode > 0) { // retry
							// An order without retrycount starts at 1: replies 1 to 9 raise it to
							// 10, and the tenth positive reply drops it.
							int retrycount = order.optInt("retrycount", 1);
							if (retrycount < 10) {
								// next check
								retrycount++;
								order.put("retrycount", retrycount);
								list.put(i, order);
							} else {
								// check fail
								list.remove(i);
								i--;
							}
						} else if (replyCode < 0) { // failure
							// notice the check fail
							Result result = new Result(2, "order error: " + r.toString(), null, "");
							// Negative codes post message 184 carrying a Result with code 2 and
							// the raw reply before dropping the order.
							uiHandler.sendMessage(uiHandler.obtainMessage(184, result));
							list.remove(i);
							i--;
						}
					}

				} catch (Exception e) {
					// A bad reply or missing field only skips this order for the pass; it stays in
					// the list.
					e.printStackTrace();
				}
			}
			try {
				thread.wait(10000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void add(JSONObject order) {
		list.put(order);
	}

	public void resume() {
		synchronized (thread) {
			thread.notify();
		}
	}

	@Override
	public void run() {
		while (true) {
			try {
				synchronized (thread) {
					execute();
				}
				if (running) {
					synchronized (thread) {
						thread.wait();
						if (!running) {
							return;
						}
					}
				} else {
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (running) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void start() {
		running = true;
		// A worker ended by stop can't run again, so a restart takes a new one.
		if (thread.getState() == Thread.State.TERMINATED) {
			thread = new Thread(this);
		}
		thread.start();
	}

	public boolean started() {
		return running;
	}

	public void stop() {
		File order = new File(context.getFilesDir() + "/rodcell/rodcell_order");
		if (order.exists() && order.canRead()) {
			order.delete();
		}
		synchronized (thread) {
			try {
				// Taking the monitor means the file is written between passes, since execute holds
				// it except while waiting.
				Http.writeFile(order, list.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!running) {
			return;
		}

		synchronized (thread) {
			try {
				// Clearing running before notify makes the woken worker leave both the pass loop
				// and run.
				running = false;
				thread.notify();
			} catch (Exception e) {
			}
		}

	}
}
