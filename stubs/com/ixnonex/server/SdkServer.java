/*
 * A stand-in for the game's account and pay server (the SDK server), which cannot be had.
 * It is not the real server: one small HTTP server on a loopback port, state in memory only, every
 * answer computed from the requests (no canned users, codes or orders). It answers the paths the
 * client's code calls, in the envelope com.gs.VolleyRequest reads: {"code":0,"data":...} or
 * {"code":<non-zero>,"message":"..."}.
 *
 * Outside services are played through public doors: the WeChat scan (scanQr), the billing provider's
 * notice (notifyOrder) and the user's phone (the SMS codes are printed and kept for lastCode).
 *
 * Plain rules: a session comes from application/init and maps to the user who last logged in or bound
 * on it. A guest is kept per device. Guests start with 0 gold, new phone and WeChat accounts with
 * START_GOLD. Binding a guest to a phone or WeChat turns it into that kind of account (the device then
 * gets a new guest). Gold is only spent by pay/ixnonex/request; a paid order only changes its status.
 * The product catalogue is products.json next to this class on the class path.
 */
package com.ixnonex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
	private static final int START_GOLD = 100;
	private static final int GUEST = 0, PHONE = 1, WECHAT = 2;

	private static class User {
		int id, gold, type;
		String phone, password, unionid, nickname, avatarUrl;
	}

	private static class Qr {
		String session, failure;
		boolean bind;
		User user;
	}

	private static class Failure extends Exception {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final HttpServer http;
	private final JSONObject products;
	private final Random random = new SecureRandom();
	private final Map<String, String> sessionDevice = new HashMap<String, String>();
	private final Map<String, User> sessionUser = new HashMap<String, User>();
	private final Map<String, User> guests = new HashMap<String, User>();
	private final Map<String, User> phones = new HashMap<String, User>();
	private final Map<String, User> wechat = new HashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final Map<String, Qr> qrs = new HashMap<String, Qr>();
	private final Map<String, Integer> orders = new HashMap<String, Integer>(); // status: 0 pending, 1 paid, 2 failed
	private final List<String> errors = new ArrayList<String>();
	private int nextUserId = 10001;
	private int orderCount = 0;
	private String lastOrderNo;
	private String lastQrCode;

	private SdkServer(int port) throws IOException {
		try (InputStream in = SdkServer.class.getResourceAsStream("products.json")) {
			if (in == null) {
				throw new IOException("products.json not on the class path");
			}
			products = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("products.json: " + e.getMessage());
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on an ephemeral loopback port. */
	public static SdkServer start() throws IOException {
		return start(0);
	}

	public static SdkServer start(int port) throws IOException {
		return new SdkServer(port);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	// ---- doors for the outside services

	/** The WeChat scan: a WeChat user scans the QR code wxqrcodeId. */
	public synchronized void scanQr(String wxqrcodeId, String unionid, String nickname, String avatarUrl) {
		Qr qr = qrs.get(wxqrcodeId);
		if (qr == null) {
			throw new IllegalArgumentException("no QR code " + wxqrcodeId);
		}
		User user = wechat.get(unionid);
		if (qr.bind) {
			User target = sessionUser.get(qr.session);
			if (user != null && user != target) {
				qr.failure = "该微信已绑定其他账号";
				return;
			}
			user = target;
			if (user.type == GUEST) {
				becomes(user, WECHAT);
			}
		} else if (user == null) {
			user = newUser(WECHAT, START_GOLD);
		}
		if (user.unionid != null) {
			wechat.remove(user.unionid);
		}
		user.unionid = unionid;
		user.nickname = nickname == null ? "" : nickname;
		user.avatarUrl = avatarUrl == null ? "" : avatarUrl;
		wechat.put(unionid, user);
		sessionUser.put(qr.session, user);
		qr.user = user;
	}

	/** The billing provider's notice: the order is paid (status 1) or failed (status 2). */
	public synchronized void notifyOrder(String orderNo, boolean paid) {
		if (!orders.containsKey(orderNo)) {
			throw new IllegalArgumentException("no order " + orderNo);
		}
		orders.put(orderNo, paid ? 1 : 2);
	}

	/** The last SMS code sent to this phone (the user reading their phone). */
	public synchronized String lastCode(String phonenumber) {
		return lastCodes.get(phonenumber);
	}

	/** A picture on this server to give as a WeChat user's avatar. */
	public String avatarUrl(String unionid) {
		return baseUrl() + "avatar/" + URLEncoder.encode(unionid, StandardCharsets.UTF_8) + ".png";
	}

	public synchronized List<String> errors() {
		return new ArrayList<String>(errors);
	}

	public synchronized String lastOrderNo() {
		return lastOrderNo;
	}

	/** The QR code last shown (what the user scans). */
	public synchronized String lastQrCode() {
		return lastQrCode;
	}

	// ---- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
			if (path.matches("(qr|avatar)/[^/]+\\.png")) {
				byte[] png = picture(path);
				send(exchange, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
				return;
			}
			JSONObject answer;
			try {
				answer = obj("code", 0, "data", answer(path, query(exchange.getRequestURI().getRawQuery())));
			} catch (Failure f) {
				answer = obj("code", f.code, "message", f.getMessage());
			} catch (RuntimeException e) {
				answer = obj("code", 500, "message", "服务器错误: " + e);
			}
			send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		if (raw != null) {
			for (String piece : raw.split("[&?]")) {
				if (piece.isEmpty()) {
					continue;
				}
				int eq = piece.indexOf('=');
				String key = eq < 0 ? piece : piece.substring(0, eq);
				String value = eq < 0 ? "" : piece.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** A plain placeholder picture: a dark square for a QR code, a coloured one for an avatar. */
	private synchronized byte[] picture(String path) throws IOException {
		int rgb;
		if (path.startsWith("qr/")) {
			if (!qrs.containsKey(path.substring(3, path.length() - 4))) {
				return null;
			}
			rgb = 0x202020;
		} else {
			rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
		}
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- the paths

	private synchronized Object answer(String path, Map<String, String> q) throws Failure {
		switch (path) {
		case "application/init": {
			String session = UUID.randomUUID().toString().replace("-", "");
			sessionDevice.put(session, q.getOrDefault("device_code", ""));
			return obj("session", session, "product", products);
		}
		case "account/guestLogin": {
			String session = session(q);
			User user = guests.get(sessionDevice.get(session));
			if (user == null) {
				user = newUser(GUEST, 0);
				guests.put(sessionDevice.get(session), user);
			}
			return loggedIn(session, user);
		}
		case "account/login":
		case "v110/account/login": {
			String session = session(q);
			String phone = param(q, "phonenumber");
			String password = param(q, "password");
			User user = phones.get(phone);
			if (user == null) {
				throw new Failure(1, "手机号未注册,请先注册");
			}
			if (!password.equals(user.password)) {
				throw new Failure(1, "密码错误");
			}
			return loggedIn(session, user);
		}
		case "account/sendRegisterCode":
			return sendCode("register", q, false, "手机号已注册,请登录");
		case "account/sendSetPasswordCode":
			return sendCode("setPassword", q, true, "手机号码未注册,请先注册");
		case "user/sendBindCode":
			return sendCode("bind", q, false, "手机号已绑定,请更换手机号");
		case "account/register": {
			String session = session(q);
			String phone = param(q, "phonenumber");
			if (phones.containsKey(phone)) {
				throw new Failure(1, "手机号已注册,请登录");
			}
			checkCode("register", q);
			User user = newUser(PHONE, START_GOLD);
			user.phone = phone;
			user.password = param(q, "password");
			phones.put(phone, user);
			return loggedIn(session, user);
		}
		case "account/setPassword": {
			String session = session(q);
			User user = phones.get(param(q, "phonenumber"));
			if (user == null) {
				throw new Failure(1, "手机号码未注册,请先注册");
			}
			checkCode("setPassword", q);
			user.password = param(q, "password");
			return loggedIn(session, user);
		}
		case "user/bindPhonenumber": {
			String session = session(q);
			User user = user(session);
			String phone = param(q, "phonenumber");
			if (phones.containsKey(phone)) {
				throw new Failure(1, "手机号已绑定,请更换手机号");
			}
			if (user.phone != null) {
				throw new Failure(1, "当前帐号已经绑定了一个手机号码");
			}
			checkCode("bind", q);
			user.phone = phone;
			user.password = param(q, "password");
			phones.put(phone, user);
			if (user.type == GUEST) {
				becomes(user, PHONE);
			}
			return loggedIn(session, user);
		}
		case "thirdParty/wxmp/login": {
			String session = session(q);
			User user = wechat.get(param(q, "unionid"));
			if (user == null) {
				throw new Failure(1, "微信账号不存在,请重新扫码登录");
			}
			sessionUser.put(session, user);
			return obj("id", user.id, "gold", user.gold, "type", user.type);
		}
		case "thirdParty/wxmp/qrcode": {
			Qr qr = new Qr();
			qr.session = session(q);
			qr.bind = !"1".equals(q.get("type"));
			if (qr.bind) {
				user(qr.session);
			}
			String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			qrs.put(id, qr);
			lastQrCode = id;
			return obj("wxqrcode_id", id, "url", baseUrl() + "qr/" + id + ".png");
		}
		case "thirdParty/wxmp/query": {
			session(q);
			Qr qr = qrs.get(param(q, "wxqrcode_id"));
			if (qr == null) {
				throw new Failure(1, "二维码不存在或已过期");
			}
			if (qr.failure != null) {
				throw new Failure(1, qr.failure);
			}
			if (qr.user == null) {
				return obj("id", 0);
			}
			User u = qr.user;
			return obj("id", u.id, "gold", u.gold, "type", u.type, "extra_name", u.nickname, "unionid", u.unionid,
					"avatar_url", u.avatarUrl, "action_type", qr.bind ? "bind" : "login");
		}
		case "pay/ZNDS/createOrder": {
			user(session(q));
			product(q);
			lastOrderNo = System.currentTimeMillis() + String.format("%04d", ++orderCount);
			orders.put(lastOrderNo, 0);
			return obj("order_no", lastOrderNo);
		}
		case "order/check": {
			session(q);
			Integer status = orders.get(param(q, "order_no"));
			if (status == null) {
				throw new Failure(1, "订单不存在");
			}
			return obj("status", status);
		}
		case "pay/ixnonex/request": {
			User user = user(session(q));
			int price = product(q).optInt("amount");
			if (user.gold < price) {
				throw new Failure(1, "金币不足");
			}
			user.gold -= price;
			return obj("gold", user.gold);
		}
		case "error/report":
			errors.add(q.getOrDefault("code", ""));
			return true;
		default:
			throw new Failure(404, "接口不存在: " + path);
		}
	}

	// ---- helpers

	private static String param(Map<String, String> q, String name) throws Failure {
		String value = q.get(name);
		if (value == null || value.isEmpty()) {
			throw new Failure(400, "缺少参数" + name);
		}
		return value;
	}

	private String session(Map<String, String> q) throws Failure {
		String session = q.get("session");
		if (session == null || !sessionDevice.containsKey(session)) {
			throw new Failure(401, "会话无效,请重新初始化");
		}
		return session;
	}

	private User user(String session) throws Failure {
		User user = sessionUser.get(session);
		if (user == null) {
			throw new Failure(401, "请先登录");
		}
		return user;
	}

	private JSONObject product(Map<String, String> q) throws Failure {
		JSONObject product = products.optJSONObject(param(q, "product_id"));
		if (product == null) {
			throw new Failure(1, "商品不存在");
		}
		return product;
	}

	private User newUser(int type, int gold) {
		User user = new User();
		user.id = nextUserId++;
		user.type = type;
		user.gold = gold;
		return user;
	}

	/** A bound guest is a guest no more: its device gets a new guest next time. */
	private void becomes(User guest, int type) {
		guest.type = type;
		guests.values().remove(guest);
	}

	private JSONObject loggedIn(String session, User user) {
		sessionUser.put(session, user);
		return obj("user_id", user.id, "gold", user.gold, "type", user.type);
	}

	/** Sends a 4-digit code (printed: the SMS stand-in) when the phone is registered or not, as asked. */
	private Boolean sendCode(String purpose, Map<String, String> q, boolean registered, String refusal) throws Failure {
		session(q);
		String phone = param(q, "phonenumber");
		if (phones.containsKey(phone) != registered) {
			throw new Failure(1, refusal);
		}
		if (!phone.matches("1\\d{10}")) {
			return false;
		}
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(purpose + ":" + phone, code);
		lastCodes.put(phone, code);
		System.out.println("[sms] " + phone + ": " + code);
		return true;
	}

	/** The code must be the last one sent to this phone for this purpose; it is used up. */
	private void checkCode(String purpose, Map<String, String> q) throws Failure {
		String key = purpose + ":" + param(q, "phonenumber");
		if (!param(q, "code").equals(codes.get(key))) {
			throw new Failure(1, "校验码不正确或已过期");
		}
		codes.remove(key);
	}

	private static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				o.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}
}
