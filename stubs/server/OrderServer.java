/*
 * STAND-IN, not part of the app: a small working replacement of the recharge/order server that
 * the app reaches at ServerUrls.baseUrl, written from the app's own requests and replies. It runs
 * on this machine's loopback; runs and tests point ServerUrls.baseUrl at url().
 *
 * One URL. The request JSON's "tag" (A2, A7, A8, A11, A13) or "type" (2602, 2603, 2604, 2703,
 * 2704) names the call. Orders come from a JSON object {card number: [order, ...]}, each order with
 * order_num, amount, order_date, order_chanel, order_status and credentials, and change with the
 * calls. A request with ?mac= is refused unless mac = MD5(body + key); the key is the one the app
 * holds (AppState.transKey) unless another is given. Replies are URL-encoded JSON, as
 * SignedRequestTask decodes them. The card-write types are a plain stand-in of the card-issuing
 * server: they hand out APDUs made from the request and command no real card.
 */
package server;

import com.dranevia.bd.config.AppState;
import com.dranevia.bd.util.HexUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderServer {
	private static final int PAGE = 10;

	private final JSONObject cards;
	private final String key;
	private final HttpServer http;

	/** cards: {card number: [order, ...]}; key null: the app's AppState.transKey. */
	public OrderServer(JSONObject cards, String key) throws IOException {
		this.cards = cards;
		this.key = key;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The order with that number, or null. */
	public synchronized JSONObject find(String orderNum) {
		for (Iterator<String> it = cards.keys(); it.hasNext();) {
			JSONArray orders = cards.optJSONArray(it.next());
			for (int i = 0; orders != null && i < orders.length(); i++) {
				if (orderNum.equals(orders.optJSONObject(i).optString("order_num"))) {
					return orders.optJSONObject(i);
				}
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		JSONObject reply;
		try {
			reply = answer(body, query != null && query.startsWith("mac=") ? query.substring(4) : null);
		} catch (JSONException e) {
			reply = result("99", "请求格式错误");
		}
		byte[] out = URLEncoder.encode(reply.toString(), "UTF-8").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized JSONObject answer(String body, String mac) throws JSONException {
		if (mac != null && !mac.equalsIgnoreCase(md5(body + key()))) {
			return result("98", "签名错误");
		}
		JSONObject req = new JSONObject(body);
		String tag = req.optString("tag");
		if ("A8".equals(tag)) {
			JSONArray orders = cards.optJSONArray(req.optString("card_no"));
			JSONArray page = new JSONArray();
			int count = orders == null ? 0 : orders.length();
			for (int i = (req.optInt("page", 1) - 1) * PAGE; i >= 0 && i < count && page.length() < PAGE; i++) {
				page.put(orders.get(i));
			}
			return result("00", "查询成功").put("data_count", String.valueOf(count)).put("data", page);
		}
		if ("A11".equals(tag)) {
			String apdu = "0084000004";
			return result("00", "成功").put("APDU", apdu).put("APDUMAC", md5(apdu + key()));
		}
		if ("A2".equals(tag) || "A7".equals(tag) || "A13".equals(tag)) {
			JSONObject order = find(req.optString("A7".equals(tag) ? "order_no" : "order_num"));
			if (order == null) {
				return result("03", "订单不存在");
			}
			String status = order.optString("order_status");
			if ("A2".equals(tag)) {
				// 1: 处理中 -> 02 pending; 3: 支付失败 -> 01 failed; otherwise paid
				return "1".equals(status) ? result("02", "处理中")
						: "3".equals(status) ? result("01", "支付失败") : result("00", "支付成功");
			}
			if ("A7".equals(tag)) {
				if (!"4".equals(status) && !"8".equals(status)) {
					return result("01", "该订单不能退款");
				}
				order.put("order_status", "7");
				return result("00", "退款成功");
			}
			if (!"6".equals(status) || !"0".equals(order.optString("credentials"))) {
				return result("01", "该订单不能领取发票");
			}
			order.put("credentials", "1");
			return result("00", "发票已领取");
		}
		String type = req.optString("type");
		if (type.matches("2602|2603|2604|2703|2704")) {
			return cardWrite(req, type);
		}
		return result("99", "未知请求");
	}

	private static JSONObject cardWrite(JSONObject req, String type) throws JSONException {
		JSONObject reply = new JSONObject().put("return_code", "SUCCESS").put("return_msg", "OK")
				.put("type", type).put("unit_code", req.optString("unit_code"))
				.put("imei", req.optString("imei")).put("msg_id", req.optString("msg_id"));
		String data0015 = req.optString("data0015");
		if (data0015.isEmpty() || req.optString("data0005").isEmpty()) {
			return reply.put("result_code", "FAIL").put("err_code", "CARD_DATA").put("err_code_des", "缺少卡片数据");
		}
		reply.put("result_code", "SUCCESS").put("err_code", "");
		if (type.endsWith("04")) {
			return reply.put("errorCode", "2704".equals(type) ? req.optString("status") : "0000");
		}
		// UPDATE BINARY of file 0015 with the card's own data
		reply.put("apdu", "00D69500" + String.format("%02X", data0015.length() / 2) + data0015);
		return "2603".equals(type) ? reply.put("prepare_apdu", "0084000004") : reply;
	}

	private String key() {
		return key != null ? key : AppState.transKey;
	}

	private static JSONObject result(String result, String description) {
		try {
			return new JSONObject().put("result", result).put("description", description);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String text) {
		try {
			return HexUtil.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
