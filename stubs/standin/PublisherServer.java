/*
 * Stand-in for the publisher's servers (auth/passport, config, pay center, version and notice
 * files, order check): one small HTTP server on 127.0.0.1 that keeps accounts, bindings, reset
 * codes, orders, game config, products, versions and notices in memory and answers each
 * serviceName of the SDK's request envelope from what it holds.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublisherServer implements HttpHandler {
	/** The port that the shipped config asset names. */
	public static final int PORT = 18765;

	static PublisherServer running;

	/** An account of the auth server. */
	public static class Account {
		public String ppid, id, loginName, password, loginType, age, createTime;
		/** login_type of each linked login, with the linked id. */
		public final Map<Integer, String> bindings = new LinkedHashMap<Integer, String>();
	}

	/** An order of the pay center. */
	public static class Order {
		public String payId, googleOrderId, productId, serverCode, roleId, source, currency, cparam, price;
		public int payStatus = 5;
		/** What the order check answers for it: 0 settled, 1003 no trade, above 0 retry, below 0 failed. */
		public int checkCode = 0;
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, String> resetCodes = new HashMap<String, String>();
	public final Map<String, String> serverCodes = new HashMap<String, String>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public final Map<String, String> gameConfig = new LinkedHashMap<String, String>();
	/** productId to its pay channels: [pay_channel_type, product_currency, price]. */
	public final Map<String, List<String[]>> products = new HashMap<String, List<String[]>>();
	public JSONObject versions = new JSONObject();
	public JSONObject notices = new JSONObject();
	/** The paths and the request envelopes received, in order. */
	public final List<String> paths = new ArrayList<String>();
	public final List<JSONObject> requests = new ArrayList<JSONObject>();

	HttpServer server;
	final SecureRandom random = new SecureRandom();

	/**
	 * Starts the server on PORT once per JVM, or empties the running one.
	 */
	public static synchronized PublisherServer start() throws Exception {
		if (running == null) {
			PublisherServer s = new PublisherServer();
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			s.server.createContext("/", s);
			s.server.setExecutor(Executors.newFixedThreadPool(4));
			s.server.start();
			running = s;
		}
		running.reset();
		return running;
	}

	public synchronized void reset() throws Exception {
		accounts.clear();
		resetCodes.clear();
		serverCodes.clear();
		orders.clear();
		gameConfig.clear();
		products.clear();
		paths.clear();
		requests.clear();
		versions = new JSONObject().put("versions", new JSONArray());
		notices = new JSONObject().put("announcement", new JSONArray());
	}

	@Override
	public void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			String body = read(exchange.getRequestBody());
			String reply;
			synchronized (this) {
				paths.add(exchange.getRequestURI().toString());
				if (path.endsWith("/versions.txt")) {
					reply = versions.toString();
				} else if (path.endsWith("/announcement.txt")) {
					reply = notices.toString();
				} else if (path.endsWith("/checkorder")) {
					reply = checkOrder(URLDecoder.decode(exchange.getRequestURI().getQuery().replace("orderId=", ""), "UTF-8"));
				} else if (path.endsWith("/webbill")) {
					reply = "<html><body>Web purchase " + exchange.getRequestURI().getQuery() + "</body></html>";
				} else {
					JSONObject request = new JSONObject(body);
					requests.add(request);
					reply = service(request.getString("serviceName"), request.optJSONObject("params")).toString();
				}
			}
			byte[] bytes = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	JSONObject service(String name, JSONObject p) throws Exception {
		if ("startGameJson".equals(name)) {
			return startGame(p);
		} else if ("bindingAccount".equals(name)) {
			Account account = byPpid(p.optString("ppid"));
			if (account == null) {
				return reply(name, -20009, "Account not found", null);
			}
			account.bindings.put(Integer.parseInt(p.getString("type")), p.optString("login_name"));
			return reply(name, 0, "", "");
		} else if ("findBindingAccount".equals(name)) {
			Account account = byPpid(p.optString("ppid"));
			if (account == null) {
				return reply(name, -20009, "Account not found", null);
			}
			JSONArray data = new JSONArray();
			data.put(new JSONObject().put("login_type", Integer.parseInt(account.loginType))
					.put("login_name", account.loginName).put("u_ppid", account.ppid));
			for (Map.Entry<Integer, String> binding : account.bindings.entrySet()) {
				data.put(new JSONObject().put("login_type", binding.getKey()).put("login_name", binding.getValue())
						.put("u_ppid", account.ppid));
			}
			return reply(name, 0, "", new JSONObject().put("data", data));
		} else if ("appBindingService".equals(name)) {
			serverCodes.put(p.optString("u_ppid"), p.optString("serverCode"));
			return reply(name, 0, "", "");
		} else if ("ForgetPassword".equals(name)) {
			if (!accounts.containsKey(p.optString("login_name"))) {
				return reply(name, -20009, "Account not found", null);
			}
			resetCodes.put(p.optString("login_name"), String.valueOf(100000 + random.nextInt(900000)));
			return reply(name, 0, "", null);
		} else if ("RetrieveUser".equals(name)) {
			String code = resetCodes.get(p.optString("login_name"));
			if (code == null || !code.equals(p.optString("code"))) {
				return reply(name, -20010, "Wrong verification code", null);
			}
			resetCodes.remove(p.optString("login_name"));
			accounts.get(p.optString("login_name")).password = p.optString("login_password");
			return reply(name, 0, "", null);
		} else if ("GetGameConfigBySName".equals(name)) {
			JSONArray pairs = new JSONArray();
			for (Map.Entry<String, String> entry : gameConfig.entrySet()) {
				pairs.put(new JSONObject().put("apk_key", entry.getKey()).put("apk_value", entry.getValue()));
			}
			return reply(name, 0, "", pairs);
		} else if ("GetPayProductConfig".equals(name)) {
			JSONArray list = new JSONArray();
			List<String[]> channels = products.get(p.optString("productId"));
			for (String[] channel : channels == null ? new ArrayList<String[]>() : channels) {
				list.put(new JSONObject().put("pay_channel_type", Integer.parseInt(channel[0]))
						.put("product_currency", channel[1]).put("product_price", channel[2]));
			}
			return reply(name, 0, "", new JSONObject().put("productList", list));
		} else if ("inGooglePurchaseJson".equals(name)) {
			return googlePurchase(p);
		} else if ("GetPayMain".equals(name)) {
			Order order = orders.get(p.optString("payid"));
			if (order == null) {
				return reply(name, -1, "Order not found", null);
			}
			return reply(name, 0, "", new JSONObject().put("pay_status", order.payStatus));
		}
		return reply(name, -1, "Unknown service " + name, null);
	}

	/**
	 * login_type 0 registers, 6 signs in with a password, 2 signs in by device id; a third-party
	 * userloginType (3 Facebook, 4 Google) with its userId signs in the account linked to that id.
	 */
	JSONObject startGame(JSONObject p) throws Exception {
		String name = "startGameJson";
		String loginType = p.optString("login_type");
		String loginName = p.optString("login_name");
		String thirdType = p.optString("userloginType");
		boolean isNew = false;
		Account account;
		if (thirdType.length() > 0) {
			account = byBinding(Integer.parseInt(thirdType), p.optString("userId"));
			if (account == null) {
				account = create(thirdType + ":" + p.optString("userId"), null, thirdType, null);
				account.bindings.put(Integer.parseInt(thirdType), p.optString("userId"));
				isNew = true;
			}
		} else if ("0".equals(loginType)) {
			if (loginName.length() == 0 || accounts.containsKey(loginName)) {
				return reply(name, -20002, "Account already exists", null);
			}
			account = create(loginName, p.optString("login_password"), "0", p.optString("u_age"));
			isNew = true;
		} else if ("6".equals(loginType)) {
			account = accounts.get(loginName);
			if (account == null) {
				return reply(name, -20009, "Account not found", null);
			}
			if (!account.password.equals(p.optString("login_password"))) {
				return reply(name, -20001, "Wrong password", null);
			}
		} else if ("2".equals(loginType)) {
			account = accounts.get(loginName);
			if (account == null) {
				account = create(loginName, null, "2", null);
				isNew = true;
			}
		} else {
			return reply(name, -1, "Unknown login_type " + loginType, null);
		}
		String timestamp = String.valueOf(System.currentTimeMillis());
		JSONObject user = new JSONObject().put("createtime", account.createTime).put("id", account.id)
				.put("login_name", account.loginName).put("u_ppid", account.ppid)
				.put("login_type", account.loginType).put("newUserType", isNew ? 0 : 1)
				.put("md5", md5(account.ppid + timestamp)).put("timestamp", timestamp)
				.put("token", md5(account.ppid + random.nextLong())).put("u_age", account.age == null ? "" : account.age);
		return reply(name, 0, "", user);
	}

	JSONObject googlePurchase(JSONObject p) throws Exception {
		String name = "inGooglePurchaseJson";
		JSONObject signed = new JSONObject(p.getString("signedData"));
		String googleOrderId = signed.getString("orderId");
		for (Order order : orders.values()) {
			if (googleOrderId.equals(order.googleOrderId)) {
				return reply(name, -505, "Order exists", null);
			}
		}
		Order order = new Order();
		order.payId = "P" + (orders.size() + 1000);
		order.googleOrderId = googleOrderId;
		order.productId = p.optString("productId");
		order.serverCode = p.optString("serverCode");
		order.roleId = p.optString("uID");
		order.source = p.optString("source");
		order.currency = p.optString("currency");
		order.cparam = p.optString("cparam");
		order.price = "0";
		List<String[]> channels = products.get(order.productId);
		if (channels != null && !channels.isEmpty()) {
			order.price = channels.get(0)[2];
		}
		orders.put(order.payId, order);
		return reply(name, 0, "", new JSONObject().put("orderId", order.payId).put("pay_money", order.price)
				.put("currency", order.currency));
	}

	String checkOrder(String orderId) throws Exception {
		Order order = orders.get(orderId);
		if (order == null) {
			return reply("searchorderbyid", 1003, "No trade", null).toString();
		}
		JSONObject objs = order.checkCode == 0 ? new JSONObject().put("payMoney", Integer.parseInt(order.price)) : null;
		return reply("searchorderbyid", order.checkCode, "", objs).toString();
	}

	public Account create(String loginName, String password, String loginType, String age) {
		Account account = new Account();
		account.id = String.valueOf(accounts.size() + 1);
		account.ppid = "PP" + (10000 + accounts.size());
		account.loginName = loginName;
		account.password = password;
		account.loginType = loginType;
		account.age = age;
		account.createTime = String.valueOf(System.currentTimeMillis() / 1000);
		accounts.put(loginName, account);
		return account;
	}

	Account byPpid(String ppid) {
		for (Account account : accounts.values()) {
			if (account.ppid.equals(ppid)) {
				return account;
			}
		}
		return null;
	}

	Account byBinding(int type, String id) {
		for (Account account : accounts.values()) {
			if (id.equals(account.bindings.get(type))) {
				return account;
			}
		}
		return null;
	}

	static JSONObject reply(String serviceName, int code, String msg, Object objs) throws Exception {
		JSONObject reply = new JSONObject().put("serviceName", serviceName).put("returnCode", String.valueOf(code))
				.put("returnMsg", msg);
		if (objs != null) {
			reply.put("returnObjs", objs);
		}
		return reply;
	}

	static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}
}
