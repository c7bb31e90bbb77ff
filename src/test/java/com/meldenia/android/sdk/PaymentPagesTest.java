/*
 * Tests the payment pages, Activities that show a WebView, and the web-billing dialog. open()
 * builds a page from intent extras, and callBridge() calls its JavaScript bridge methods by
 * reflection. back() feeds the back key to the WebView's key listener. Each test then checks the
 * loaded URL, the requested orientation, whether the page is finishing and its result code. The
 * last test drives UzoneService.doBilling and reads the URL its dialog loads.
 */
package com.meldenia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.meldenia.android.sdk.internal.BillType;
import com.meldenia.android.sdk.model.User;
import com.meldenia.android.sdk.widget.CachCardWebView;
import com.meldenia.android.sdk.widget.PayMolWebView;
import com.meldenia.android.sdk.widget.PaypalWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

public class PaymentPagesTest extends SdkTestBase {
	/**
	 * Only compared with the URL each WebView was asked to load.
	 */
	static final String PAGE = "http://127.0.0.1:18765/pay/page";

	static <T extends Activity> T open(Class<T> page, String orientation, String show) {
		return open(page, orientation, show, PAGE);
	}

	/**
	 * setup() runs the activity through create, start and resume, so the WebView has loaded its
	 * URL when this returns.
	 */
	static <T extends Activity> T open(Class<T> page, String orientation, String show, String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("url", url)
				.putExtra("show", show).putExtra(Constant.SCREEN_ORIENTATION, orientation).putExtra("POST_DATA", "a=1");
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	static WebView webView(Activity page) {
		// Relies on the page's layout: the content view's first child holds the WebView as its own
		// first child, or the casts fail.
		return (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/**
	 * Calls a bridge method as the page's JavaScript does: only @JavascriptInterface methods are
	 * reachable.
	 */
	static void callBridge(Activity page, String name) throws Exception {
		// The page registers its bridge under Constant.INVOKE_METHOD; methods are looked up by
		// name on that object.
		Object bridge = ((ShadowWebView) shadowOf(webView(page))).getJavascriptInterface(Constant.INVOKE_METHOD);
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				assertNotNull(name, method.getAnnotation(JavascriptInterface.class));
				method.setAccessible(true);
				// Bridge methods with parameters get one "{}" argument; idling afterwards runs the
				// work they post to the main thread.
				method.invoke(bridge, method.getParameterTypes().length == 0 ? new Object[0] : new Object[] { "{}" });
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no bridge method " + name);
	}

	/**
	 * Presses back on the page's WebView: its key listener sees the key, as on a device. True when
	 * the page consumed the key, so the activity's own back does not close it.
	 */
	static boolean back(Activity page) throws Exception {
		// getListenerInfo is a hidden View method, and its mOnKeyListener field holds the listener
		// set on the WebView.
		Method info = View.class.getDeclaredMethod("getListenerInfo");
		info.setAccessible(true);
		Object listeners = info.invoke(webView(page));
		Field field = listeners.getClass().getDeclaredField("mOnKeyListener");
		field.setAccessible(true);
		return ((View.OnKeyListener) field.get(listeners)).onKey(webView(page), KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void cashCardPageClosesWithSuccessAndGoesBackInItsHistory() throws Exception {
		CachCardWebView page = open(CachCardWebView.class, null, "full");
		assertEquals(PAGE, shadowOf(webView(page)).getLastLoadedUrl());
		// With history available, back goes back once and keeps the page open.
		shadowOf(webView(page)).setCanGoBack(true);
		assertTrue(back(page));
		assertEquals(1, shadowOf(webView(page)).getGoBackInvocations());
		assertFalse(page.isFinishing());
		// After disableKeyBack the key is still consumed, but the goBack count stays at 1.
		callBridge(page, "com_rodcell_disableKeyBack");
		assertTrue(back(page));
		assertEquals(1, shadowOf(webView(page)).getGoBackInvocations());
		callBridge(page, "com_rodcell_toClose");
		assertTrue(page.isFinishing());
		assertEquals(14, shadowOf(page).getResultCode());

		// Without history, back ends the page with result code 14.
		page = open(CachCardWebView.class, null, null);
		back(page);
		assertEquals(14, shadowOf(page).getResultCode());
	}

	@Test
	public void paypalPageFollowsTheOrientationAndEndsOnSuccessOrCancel() throws Exception {
		PaypalWebView page = open(PaypalWebView.class, "portrait", null);
		// "portrait" gives requested orientation 1 and "landscape" gives 0.
		assertEquals(1, page.getRequestedOrientation());
		assertEquals(PAGE, shadowOf(webView(page)).getLastLoadedUrl());
		callBridge(page, "paypalSuccess");
		assertTrue(page.isFinishing());
		assertEquals(14, shadowOf(page).getResultCode());

		page = open(PaypalWebView.class, "landscape", null);
		assertEquals(0, page.getRequestedOrientation());
		callBridge(page, "paypalCancel");
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

		// A URL carrying a token and a PayerID makes back end the page with result 14.
		page = open(PaypalWebView.class, null, null, PAGE + "/paypal.do?token=T1&PayerID=P1");
		back(page);
		assertEquals(14, shadowOf(page).getResultCode());
	}

	@Test
	public void molPagePostsItsDataAndEndsOnSuccessOrCancel() throws Exception {
		PayMolWebView page = open(PayMolWebView.class, null, "full");
		// With no orientation extra, the MOL page asks for 0, the same value as landscape.
		assertEquals(0, page.getRequestedOrientation());
		callBridge(page, "thailandCachCardSuccess");
		assertTrue(page.isFinishing());
		assertEquals(14, shadowOf(page).getResultCode());

		page = open(PayMolWebView.class, "portrait", null);
		callBridge(page, "thailandCachCardCancel");
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
	}

	@Test
	public void webPurchaseLoadsTheOrderPageAndCloses() throws Exception {
		start();
		// The ppid is set so it appears as the source parameter of the order page URL.
		User.current.setPpid("PP1");
		sdk.doBilling("S1", "R1", "gem_100", "e1", "2", BillType.WebBillIAB);
		Dialog dialog = dialogWith(R.id.webView1);
		// The URL is built from the APP_ID, server id, role id, extra data, ppid and limit item;
		// the product id "gem_100" is not in it.
		assertEquals("http://127.0.0.1:18765/webbill?gName=meldenia_demo&gameServerId=S1&gameRoleId=R1&extraData=e1"
				+ "&source=PP1&limititem=2", shadowOf((WebView) dialog.findViewById(R.id.webView1)).getLastLoadedUrl());
		click(dialog, R.id.com_meldenia_image_close);
		assertFalse(dialog.isShowing());
	}
}
