// Stand-in for the game's and the vendors' servers: one small HTTP server on this machine that
// answers each endpoint the project's jobs call, from the request it gets. Run it with
// main(port); tests call start(0). Point the code at it with -Dmeltavex.server=http://127.0.0.1:<port>.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import meltavex.utils.sdk.tools.DES;
import meltavex.utils.sdk.tools.MD5SignUtils;

public class StandInServer {
	/** DES keys of the pack= envelopes the code sends. */
	private static final String[] PACK_KEYS = {"DES_KEY_", "YOUR_DES_KEY"};

	/** Every request served, as "<path> <form>", for the tests and the example to read. */
	public static final List<String> requests = new ArrayList<String>();

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 53288);
		System.out.println("StandInServer listening on http://127.0.0.1:" + port);
	}

	/** Starts the server on the loopback address; port 0 picks a free one. Returns the port. */
	public static int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery(), true);
				form.putAll(parseForm(readBody(exchange.getRequestBody()), true));
				if (form.containsKey("pack")) {
					// the envelope holds a plain, not URL-encoded, form
					form.putAll(parseForm(unpack(form.get("pack")), false));
				}
				synchronized (requests) {
					requests.add(path + " " + form);
				}
				System.out.println("StandInServer " + path + " " + form);
				String answer;
				try {
					answer = answer(path, form);
				} catch (Throwable e) {
					answer = "{\"status\":0,\"msg\":\"" + e + "\"}";
				}
				byte[] out = answer.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server.getAddress().getPort();
	}

	private static String answer(String path, Map<String, String> form) throws Exception {
		String action = form.get("Action");
		// endpoints
		if (path.endsWith("/sns/oauth2/access_token")) return wechatAccessToken(form);
		if (path.endsWith("/sns/userinfo")) return wechatUserInfo(form);
		if (path.endsWith("/cp/account.verifySession")) return ucVerifySession(form);
		if (path.endsWith("/qihoo/user_info")) return qihooUserInfo(form);
		if (path.endsWith("/7/role/rolecheck")) return qihooRoleCheck(form);
		if (path.endsWith("/game/security/checksession")) return meizuCheckSession(form);
		if ("GetAnZhiUser".equals(action)) return anZhiUser(form);
		if ("setUserRunoffData".equals(action)) {
			String type = form.containsKey("type") ? form.get("type") : form.get("type2");
			return "{\"status\":1,\"data\":{\"type\":\"" + type + "\"}}";
		}
		if ("setGameError".equals(action)) {
			return "{\"status\":1,\"msg\":\"ok\"}";
		}
		return "{\"status\":0,\"msg\":\"unknown request\"}";
	}

	/**
	 * UC's account.verifySession (UC and WanDouJia), read by UCUserInfoModel as
	 * {id,state{code,msg},data{accountId,creator,nickName}}. The body is JSON {id,data{sid},game{gameId},sign}
	 * posted as a form. Code 1 with the account that the UC SDK stand-in put in the sid ("ucsid-" + hex),
	 * when sign = MD5("sid=" + sid + apiKey) with the game's apiKey (property stubs.uc.apiKey); otherwise
	 * code 10 and no data (no apiKey, a wrong sign, an unknown sid). Non-ASCII goes as JSON escapes.
	 */
	private static String ucVerifySession(Map<String, String> form) {
		String body = "{}";
		for (String key : form.keySet()) {
			if (key.startsWith("{")) body = key;
		}
		com.google.gson.JsonObject request = com.google.gson.JsonParser.parseString(body).getAsJsonObject();
		String sid = request.has("data") ? request.getAsJsonObject("data").get("sid").getAsString() : "";
		String apiKey = System.getProperty("stubs.uc.apiKey");
		String error = apiKey == null || apiKey.isEmpty() ? "no apiKey (stubs.uc.apiKey)"
				: !request.has("sign") || !MD5SignUtils.GetMD5Code("sid=" + sid + apiKey)
						.equals(request.get("sign").getAsString()) ? "sign mismatch"
				: !sid.matches("ucsid-([0-9a-f]{2})+") ? "invalid sid" : null;
		com.google.gson.JsonObject state = new com.google.gson.JsonObject();
		state.addProperty("code", error == null ? 1 : 10);
		state.addProperty("msg", error == null ? "ok" : error);
		com.google.gson.JsonObject reply = new com.google.gson.JsonObject();
		reply.add("id", request.get("id"));
		reply.add("state", state);
		if (error == null) {
			byte[] account = new byte[sid.length() / 2 - 3];
			for (int i = 0; i < account.length; i++) {
				account[i] = (byte) Integer.parseInt(sid.substring(6 + 2 * i, 8 + 2 * i), 16);
			}
			String accountId = new String(account, java.nio.charset.StandardCharsets.UTF_8);
			com.google.gson.JsonObject data = new com.google.gson.JsonObject();
			data.addProperty("accountId", accountId);
			// creator and the nickName's prefix are fixed here, where UC's server returns the
			// account's own values.
			data.addProperty("creator", "stand-in");
			data.addProperty("nickName", "九游玩家" + accountId);
			reply.add("data", data);
		}
		StringBuilder out = new StringBuilder();
		for (char c : reply.toString().toCharArray()) {
			out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return out.toString();
	}

	/**
	 * Meizu's session check, read by MeizuSessionResultModel as {code,message,redirect,value}: 200
	 * (value: the uid) when the MD5 sign matches the game's AppSecret (property stubs.meizu.appSecret)
	 * and session_id is the one the Meizu SDK issued for app_id and uid; 198001 without a secret for
	 * the app, 100000 for a wrong sign, 198005 for a wrong session.
	 */
	private static String meizuCheckSession(Map<String, String> form) {
		String secret = System.getProperty("stubs.meizu.appSecret");
		int code = secret == null || secret.isEmpty() ? 198001
				: !meizuSign(form, secret).equals(form.get("sign")) ? 100000
				: !meizuSession(form.get("app_id"), form.get("uid"))
						.equals(form.get("session_id")) ? 198005 : 200;
		String value = code == 200 ? form.get("uid") : code == 198001 ? "unknown app" : code == 100000 ? "sign mismatch" : "invalid session";
		return "{\"code\":" + code + ",\"message\":\"\",\"redirect\":\"\",\"value\":\"" + value + "\"}";
	}

	/** The session the Meizu SDK stand-in gives out for a sign-in, and that this server checks. */
	public static String meizuSession(String appId, String uid) {
		return MD5SignUtils.GetMD5Code("session:" + appId + ":" + uid);
	}

	/** Meizu's MD5 sign: the sorted fields but sign and sign_type, as k=v&..., then ":" + secret. */
	public static String meizuSign(Map<String, String> fields, String secret) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new java.util.TreeMap<String, String>(fields).entrySet()) {
			if (e.getKey().equals("sign") || e.getKey().equals("sign_type")) continue;
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		return MD5SignUtils.GetMD5Code(sb + ":" + secret);
	}

	/**
	 * AnZhi login through the game server: the uid the SDK's cpToken stands for, in 3DES with the
	 * game's AppSecret (property stubs.anzhi.appSecret), as Base64 of GB2312 {"uid"}, inside
	 * {code,msg,data} DES-packed with the game's key, inside {status,msg,data}.
	 */
	private static String anZhiUser(Map<String, String> form) throws Exception {
		String secret = System.getProperty("stubs.anzhi.appSecret");
		if (secret == null || secret.isEmpty()) {
			return "{\"status\":0,\"msg\":\"no AnZhi AppSecret (stubs.anzhi.appSecret)\"}";
		}
		String token = form.get("cpToken");
		String inner;
		if (token == null || token.isEmpty()) {
			inner = "{\"code\":0,\"msg\":\"cpToken missing\"}";
		} else {
			String uid = "{\"uid\":\"" + meltavex.utils.sdk.tools.Des3Util.encrypt(token, secret) + "\"}";
			inner = "{\"code\":1,\"msg\":\"ok\",\"data\":\""
					+ java.util.Base64.getEncoder().encodeToString(uid.getBytes("GB2312")) + "\"}";
		}
		return "{\"status\":1,\"msg\":\"ok\",\"data\":\"" + DES.encrypt(inner, "YOUR_DES_KEY") + "\"}";
	}

	/** Qihoo app server: the 360 profile for an access token ("QT" + URL-safe Base64 of the account). */
	private static String qihooUserInfo(Map<String, String> form) throws Exception {
		String token = form.get("access_token");
		String account = null;
		try {
			account = new String(java.util.Base64.getUrlDecoder().decode(token.substring(2)), "UTF-8");
		} catch (RuntimeException badToken) {
			// no such token
		}
		if (token == null || !token.startsWith("QT") || account == null || account.isEmpty()) {
			return "{\"error_code\":\"4010201\",\"error\":\"invalid access_token\"}";
		}
		String id = account.replace("\\", "\\\\").replace("\"", "\\\"");
		return "{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"nick\":\"" + id + "\"}";
	}

	/** Qihoo rolecheck: checks sign = MD5("qid=..&package=..&lt=..") and echoes the role asked about. */
	private static String qihooRoleCheck(Map<String, String> form) throws Exception {
		String query = "qid=" + form.get("qid") + "&package=" + form.get("package") + "&lt=" + form.get("lt");
		boolean ok = MD5SignUtils.GetMD5Code(query).equalsIgnoreCase(form.get("sign"));
		return "{\"errno\":\"" + (ok ? "0\",\"errmsg\":\"ok" : "1\",\"errmsg\":\"sign error") + "\",\"time\":\""
				+ System.currentTimeMillis() / 1000 + "\",\"data\":" + (ok ? "{\"qid\":\"" + form.get("qid")
				+ "\",\"package\":\"" + form.get("package") + "\"}" : "\"\"") + "}";
	}

	/**
	 * WeChat's sns/oauth2/access_token: swaps the auth code that the WeChat stand-in issued (URL-safe
	 * Base64 of appid + "\n" + account) for {access_token, expires_in, openid (the account), scope}.
	 * The appid must be the code's, and the secret the game's AppSecret (property stubs.wechat.appSecret;
	 * unset, no secret passes); otherwise {errcode, errmsg}.
	 */
	private static String wechatAccessToken(Map<String, String> form) throws Exception {
		String secret = System.getProperty("stubs.wechat.appSecret");
		if (secret == null || !secret.equals(form.get("secret"))) {
			return "{\"errcode\":40125,\"errmsg\":\"invalid appsecret\"}";
		}
		String[] code = null;
		try {
			code = new String(java.util.Base64.getUrlDecoder().decode(form.get("code")), "UTF-8").split("\n", 2);
		} catch (RuntimeException badCode) {
			// no such code
		}
		if (!"authorization_code".equals(form.get("grant_type")) || code == null || code.length != 2
				|| !code[0].equals(form.get("appid"))) {
			return "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
		}
		com.google.gson.JsonObject reply = new com.google.gson.JsonObject();
		// The token is rebuilt from the openid rather than issued and stored, a code can be
		// swapped any number of times, and no refresh_token comes back, where WeChat takes each
		// code once and also returns a refresh_token.
		reply.addProperty("access_token", "WXAT" + java.util.Base64.getUrlEncoder().withoutPadding()
				.encodeToString(code[1].getBytes("UTF-8")));
		reply.addProperty("expires_in", 7200);
		reply.addProperty("openid", code[1]);
		reply.addProperty("scope", "snsapi_userinfo");
		return reply.toString();
	}

	/**
	 * WeChat's sns/userinfo: the profile {openid, nickname, sex, city, headimgurl} of the openid that
	 * the access token was issued for; {errcode, errmsg} for a token of another user.
	 */
	private static String wechatUserInfo(Map<String, String> form) throws Exception {
		String openId = form.get("openid");
		String token = openId == null ? null : "WXAT" + java.util.Base64.getUrlEncoder().withoutPadding()
				.encodeToString(openId.getBytes("UTF-8"));
		// Because the token is only rebuilt from openid and compared, it never expires here, where
		// a WeChat token lasts expires_in seconds.
		if (token == null || !token.equals(form.get("access_token"))) {
			return "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}";
		}
		com.google.gson.JsonObject reply = new com.google.gson.JsonObject();
		reply.addProperty("openid", openId);
		reply.addProperty("nickname", openId);
		// sex, city and the picture are the same for every user here, where WeChat returns each
		// user's own.
		reply.addProperty("sex", 1);
		reply.addProperty("city", "Shenzhen");
		reply.addProperty("headimgurl", "http://wx.qlogo.example/mmopen/" + token.substring(4) + "/0");
		return reply.toString();
	}

	private static String unpack(String pack) {
		for (String key : PACK_KEYS) {
			try {
				String plain = DES.decrypt(pack, key);
				if (plain.startsWith("Action=")) {
					return plain;
				}
			} catch (RuntimeException wrongKey) {
				// try the next key
			}
		}
		return "";
	}

	static Map<String, String> parseForm(String data, boolean encoded) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		if (data == null || data.isEmpty()) {
			return form;
		}
		for (String pair : data.split("&")) {
			String[] kv = pair.split("=", 2);
			String value = kv.length > 1 ? kv[1] : "";
			form.put(encoded ? URLDecoder.decode(kv[0], "UTF-8") : kv[0], encoded ? URLDecoder.decode(value, "UTF-8") : value);
		}
		return form;
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			bytes.write(buf, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
