/*
 * Stand-in for Facebook's servers and pages, for the real Facebook SDK: it answers the SDK's
 * https calls to graph.facebook.com in-process from an in-memory graph (users, access tokens with
 * their permissions, friends, app requests, posts, app events) that the test fills; other https
 * hosts are unreachable, as offline. Its login page issues the access tokens, and it completes the
 * feed and requests dialogs as a user would, through their "fbconnect://success?..." redirect.
 */
package standin;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookGraph {
	static FacebookGraph graph;

	final Map<String, String> names = new LinkedHashMap<String, String>();
	final Set<String> appUsers = new LinkedHashSet<String>();
	final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	/** Access token to its user, and the permissions each user granted the app. */
	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, Set<String>> grants = new HashMap<String, Set<String>>();
	public final Map<String, JSONObject> appRequests = new LinkedHashMap<String, JSONObject>();
	public final List<JSONObject> posts = new ArrayList<JSONObject>();
	public final List<String> appEvents = new ArrayList<String>();
	int ids;

	/**
	 * Installs the stand-in for https once per JVM, or empties the installed one.
	 */
	public static synchronized FacebookGraph install() {
		if (graph == null) {
			graph = new FacebookGraph();
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				public URLStreamHandler createURLStreamHandler(String protocol) {
					return "https".equals(protocol) ? new URLStreamHandler() {
						protected URLConnection openConnection(URL url) {
							return new GraphConnection(url);
						}
					} : null;
				}
			});
		}
		synchronized (graph) {
			graph.names.clear();
			graph.appUsers.clear();
			graph.friends.clear();
			graph.tokens.clear();
			graph.grants.clear();
			graph.appRequests.clear();
			graph.posts.clear();
			graph.appEvents.clear();
		}
		return graph;
	}

	public synchronized void addUser(String id, String name, boolean usesApp) {
		names.put(id, name);
		friends.put(id, new LinkedHashSet<String>());
		grants.put(id, new LinkedHashSet<String>());
		if (usesApp) {
			appUsers.add(id);
		}
	}

	public synchronized void befriend(String a, String b) {
		friends.get(a).add(b);
		friends.get(b).add(a);
	}

	/**
	 * The login page: the user approves the permissions that the login Intent asks for, and the
	 * returned Intent carries a new access token for them, as the login activity returns it.
	 */
	public Intent login(Intent loginIntent, String userId) throws Exception {
		Object request = loginIntent.getSerializableExtra("request");
		List<String> permissions;
		String token;
		synchronized (this) {
			grants.get(userId).addAll((List<String>) call(request, "getPermissions"));
			permissions = new ArrayList<String>(grants.get(userId));
			token = "EAA" + userId + "x" + (++ids);
			tokens.put(token, userId);
		}
		AccessToken accessToken = AccessToken.createFromExistingAccessToken(token, null, null,
				AccessTokenSource.WEB_VIEW, permissions);
		Object result = call(Class.forName("com.facebook.AuthorizationClient$Result"), "createTokenResult", request,
				accessToken);
		return new Intent().putExtra("com.facebook.LoginActivity:Result", (Serializable) result);
	}

	/**
	 * The login page closed without approving.
	 */
	public Intent cancelLogin(Intent loginIntent) throws Exception {
		Object request = loginIntent.getSerializableExtra("request");
		Object result = call(Class.forName("com.facebook.AuthorizationClient$Result"), "createCancelResult", request,
				"User canceled log in.");
		return new Intent().putExtra("com.facebook.LoginActivity:Result", (Serializable) result);
	}

	public synchronized void revoke(String userId) {
		tokens.values().remove(userId);
	}

	/**
	 * The user completes a showing feed or requests dialog: the post or the requests are made, and
	 * the dialog is redirected to its success URL.
	 */
	public void completeDialog(Dialog dialog) throws Exception {
		WebView web = findWebView(dialog.getWindow().getDecorView());
		Uri uri = Uri.parse(web.getUrl());
		String redirect;
		synchronized (this) {
			String user = tokens.get(uri.getQueryParameter("access_token"));
			Map<String, String> params = new HashMap<String, String>();
			for (String key : uri.getQueryParameterNames()) {
				params.put(key, uri.getQueryParameter(key));
			}
			if (uri.getPath().endsWith("/dialog/feed")) {
				redirect = "fbconnect://success?post_id=" + post(user, params).getString("id");
			} else {
				String to = params.get("to");
				List<String> recipients = new ArrayList<String>();
				for (String id : to == null ? friends.get(user) : split(to)) {
					recipients.add(id);
				}
				StringBuilder url = new StringBuilder("fbconnect://success?request=" + (++ids));
				for (int i = 0; i < recipients.size(); i++) {
					String id = ids + "_" + recipients.get(i);
					appRequests.put(id, new JSONObject().put("id", id).put("message", params.get("message"))
							.put("data", params.get("data")).put("from", person(user)).put("to", person(recipients.get(i))));
					url.append("&to%5B").append(i).append("%5D=").append(recipients.get(i));
				}
				redirect = url.toString();
			}
		}
		web.getWebViewClient().shouldOverrideUrlLoading(web, redirect);
	}

	static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView web = findWebView(((ViewGroup) view).getChildAt(i));
				if (web != null) {
					return web;
				}
			}
		}
		return null;
	}

	JSONObject post(String user, Map<String, String> params) throws Exception {
		JSONObject post = new JSONObject().put("id", user + "_" + (++ids)).put("from", person(user));
		for (String key : new String[] { "message", "name", "caption", "description", "link", "picture" }) {
			post.putOpt(key, params.get(key));
		}
		posts.add(post);
		return post;
	}

	JSONObject person(String id) throws Exception {
		return new JSONObject().put("id", id).put("name", names.get(id));
	}

	JSONObject picturedPerson(String id, String shownId) throws Exception {
		JSONObject picture = new JSONObject().put("height", 50).put("width", 50).put("is_silhouette", false)
				.put("url", "https://graph.facebook.com/" + id + "/picture");
		return person(id).put("id", shownId).put("picture", new JSONObject().put("data", picture));
	}

	/**
	 * Answers one Graph call: [status, JSON text].
	 */
	synchronized Object[] answer(String method, URL url, Map<String, String> params) throws Exception {
		String path = url.getPath().replaceFirst("^/v[0-9.]+", "").replaceAll("^/+|/+$", "");
		String user = tokens.get(params.get("access_token"));
		String[] parts = path.split("/");
		if ("me".equals(parts[0]) || (path.length() == 0 && "DELETE".equals(method))) {
			if (user == null) {
				return error(190, "OAuthException", "Invalid OAuth access token.");
			}
		}
		if (path.equals("me") && "GET".equals(method)) {
			return ok(person(user));
		} else if (path.equals("me/friends") || path.equals("me/invitable_friends")) {
			if (!grants.get(user).contains("user_friends")) {
				return error(200, "OAuthException", "Requires user_friends permission");
			}
			boolean invitable = path.endsWith("invitable_friends");
			JSONArray data = new JSONArray();
			for (String friend : friends.get(user)) {
				if (appUsers.contains(friend) != invitable) {
					data.put(picturedPerson(friend, invitable ? "AV" + friend : friend));
				}
			}
			// Here total_count equals the number of entries in data, while for me/friends the
			// Graph API's summary counts all of the user's friends, not only the ones listed.
			return ok(new JSONObject().put("data", data).put("summary", new JSONObject().put("total_count", data.length())));
		} else if (path.equals("me/apprequests")) {
			JSONArray data = new JSONArray();
			for (JSONObject request : appRequests.values()) {
				if (user.equals(request.getJSONObject("to").getString("id"))) {
					data.put(request);
				}
			}
			return ok(new JSONObject().put("data", data));
		} else if (path.equals("me/feed") && "POST".equals(method)) {
			if (!grants.get(user).contains("publish_actions")) {
				return error(200, "OAuthException", "Requires publish_actions permission");
			}
			return ok(new JSONObject().put("id", post(user, params).getString("id")));
		} else if (path.length() == 0 && "DELETE".equals(method)) {
			JSONObject deleted = new JSONObject();
			for (String id : split(params.get("ids"))) {
				deleted.put(id, appRequests.remove(id) != null);
			}
			return ok(deleted);
		} else if (parts.length == 2 && parts[1].equals("activities") && "POST".equals(method)) {
			appEvents.add(params.get("custom_events_file") != null ? params.get("custom_events_file") : params.get("event"));
			return ok(new JSONObject().put("success", true));
		} else if (parts.length == 1 && "GET".equals(method) && path.matches("[0-9]+")) {
			return ok(new JSONObject().put("id", path).put("supports_implicit_sdk_logging", true)
					.put("supports_attribution", true));
		}
		return error(100, "GraphMethodException", "Unsupported " + method + " request: " + path);
	}

	static Object[] ok(JSONObject json) {
		return new Object[] { 200, json.toString() };
	}

	static Object[] error(int code, String type, String message) throws Exception {
		return new Object[] { 400, new JSONObject().put("error",
				new JSONObject().put("message", message).put("type", type).put("code", code)).toString() };
	}

	static List<String> split(String list) {
		List<String> items = new ArrayList<String>();
		for (String item : list == null ? new String[0] : list.split(",")) {
			if (item.trim().length() > 0) {
				items.add(item.trim());
			}
		}
		return items;
	}

	static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method method : type.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				method.setAccessible(true);
				return method.invoke(target instanceof Class ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * One https connection: to graph.facebook.com it is answered by the graph; elsewhere there is
	 * no network.
	 */
	static class GraphConnection extends HttpsURLConnection {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		Object[] reply;

		GraphConnection(URL url) {
			super(url);
		}

		/**
		 * Opens nothing, where a real HttpsURLConnection makes the socket and TLS handshake here;
		 * the reply is built on the first getResponseCode or stream read instead.
		 */
		public void connect() {
		}

		public void disconnect() {
		}

		public boolean usingProxy() {
			return false;
		}

		/**
		 * Hands out the body buffer without the doOutput check or the GET-to-POST switch of a real
		 * HttpURLConnection, so the graph sees whatever request method the caller set, GET by
		 * default.
		 */
		public OutputStream getOutputStream() {
			return body;
		}

		Object[] reply() throws IOException {
			if (!"graph.facebook.com".equals(url.getHost())) {
				throw new IOException("No network to " + url.getHost());
			}
			if (reply == null) {
				try {
					Map<String, String> params = new HashMap<String, String>();
					parse(url.getQuery(), params);
					String text = body.toString("UTF-8");
					if (text.startsWith("--")) {
						Matcher m = Pattern.compile("name=\"([^\"]+)\"[^\\r]*\\r\\n(?:Content-Type:[^\\r]*\\r\\n)?\\r\\n(.*?)\\r\\n--",
								Pattern.DOTALL).matcher(text);
						while (m.find()) {
							params.put(m.group(1), m.group(2));
						}
					} else {
						parse(text, params);
					}
					reply = graph.answer(getRequestMethod(), url, params);
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
			return reply;
		}

		static void parse(String query, Map<String, String> params) throws Exception {
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}

		public int getResponseCode() throws IOException {
			return (Integer) reply()[0];
		}

		/**
		 * Always JSON, whatever the status, where a real connection reports the server's
		 * Content-Type header.
		 */
		public String getContentType() {
			return "application/json";
		}

		public InputStream getInputStream() throws IOException {
			if (getResponseCode() >= 400) {
				throw new IOException("HTTP " + getResponseCode());
			}
			return new ByteArrayInputStream(((String) reply()[1]).getBytes("UTF-8"));
		}

		public InputStream getErrorStream() {
			try {
				return getResponseCode() >= 400 ? new ByteArrayInputStream(((String) reply()[1]).getBytes("UTF-8")) : null;
			} catch (IOException e) {
				return null;
			}
		}

		public String getCipherSuite() {
			// A fixed suite name, where a real connection reports the one negotiated in its
			// handshake.
			return "TLS_AES_128_GCM_SHA256";
		}

		public Certificate[] getLocalCertificates() {
			return null;
		}

		public Certificate[] getServerCertificates() {
			// No certificates at all, where a real connection returns the server's verified chain.
			return new Certificate[0];
		}
	}
}
