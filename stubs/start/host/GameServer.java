package host;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.arnx.jsonic.JSON;

/**
 * Stand-in for the game's server (api.example, app-server.example, server.example reach it through
 * stubs/hosts). It listens on 127.0.0.1 ports 80 and 443 and answers every endpoint the app calls
 * from the state its requests build up: user codes, invites, NICEs, messages with presents, posted
 * rooms and their thumbnails, and the material update (a zip of its own material folder).
 */
public class GameServer {
	private static GameServer running;

	/** Material version the server offers; the app updates while its own is older. */
	public int materialVersion = 1;
	/** Apps older than this are told to update the app ("2"). */
	public int minAppVersion = 0;
	/** While true every request fails (503), as when the network is down. */
	public boolean down = false;
	/** Folder whose files make the update zip (names relative to material/). */
	public File materialDir = new File("src/main/assets/material");
	/** Replies that replace an endpoint's own (endpoint name -> body), as from a faulty server. */
	public final Map<String, byte[]> answers = new HashMap<String, byte[]>();

	private final Map<String, String> codes = new HashMap<String, String>();		// device -> user code
	private final Set<String> invited = new HashSet<String>();						// devices that sent a code
	private final Map<String, List<Integer>> nicesToday = new HashMap<String, List<Integer>>();
	private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> rooms = new ArrayList<Map<String, Object>>();
	private final List<byte[]> images = new ArrayList<byte[]>();

	/** Starts the server once per JVM and hands back the running one. */
	public static synchronized GameServer start() throws Exception {
		if (running == null) {
			GameServer s = new GameServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", s::handle);
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", s::handle);
			https.start();
			running = s;
		}
		return running;
	}

	private static SSLContext sslContext() throws Exception {
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/server.jks"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			String name = path.replaceAll("^/myroom_android/sapl/|/$", "");
			String device = p.get("device_id");
			synchronized (this) {
				if (down) {
					send(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
				} else if (answers.containsKey(name)) {
					send(ex, "application/octet-stream", answers.get(name));
				} else if (path.startsWith("/myroom_android/img/")) {
					send(ex, "image/jpeg", images.get(Integer.parseInt(path.replaceAll("\\D", ""))));
				} else if (name.equals("updateCheck")) {
					text(ex, intOf(p.get("app_ver")) < minAppVersion ? "2" : intOf(p.get("material_ver")) < materialVersion ? "1" : "0");
				} else if (name.equals("updateExec")) {
					header(ex, "Content-Disposition", "attachment; filename=\"myroom_material_android_" + materialVersion + ".zip\"");
					send(ex, "application/zip", zip());
				} else if (name.equals("usercode")) {
					text(ex, codeOf(device));
				} else if (name.equals("invited")) {
					text(ex, invite(device, p.get("target_code")));
				} else if (name.equals("nice")) {
					text(ex, nice(device, p.get("target_code"), p.get("comment")));
				} else if (name.equals("message")) {
					codeOf(device);
					List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> m : messages) if (m.get("to_user_code").equals(codes.get(device))) mine.add(0, m);
					json(ex, mine);
				} else if (name.equals("commitmes")) {
					text(ex, commit(device, p.get("target_code")));
				} else if (name.equals("otherRoom")) {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(rooms);
					java.util.Collections.reverse(list);
					json(ex, list.subList(0, Math.min(30, list.size())));
				} else if (name.equals("postRoom")) {
					images.add(Base64.getMimeDecoder().decode(p.get("room_img64")));
					Map<String, Object> room = new LinkedHashMap<String, Object>();
					room.put("user_code", codeOf(device));
					room.put("layout_name", p.get("layout_name"));
					room.put("image", "http://app-server.example/myroom_android/img/" + (images.size() - 1) + ".jpg");
					room.put("user_json", p.get("user_json"));
					rooms.add(room);
					text(ex, "1");
				} else if (name.equals("bnr")) {
					send(ex, "image/png", banner());
				} else {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Forgets every request and puts the settings back, as a freshly started server. */
	public synchronized void reset() {
		materialVersion = 1;
		minAppVersion = 0;
		down = false;
		answers.clear();
		codes.clear();
		invited.clear();
		nicesToday.clear();
		messages.clear();
		rooms.clear();
		images.clear();
	}

	/** How many rooms have been posted. */
	public synchronized int roomCount() {
		return rooms.size();
	}

	/** A device's user code; a new device gets one, and a welcome message with a present. */
	public synchronized String codeOf(String device) {
		String code = codes.get(device);
		if (code == null) {
			code = String.format("%08d", 10000000 + codes.size() * 7919);
			codes.put(device, code);
			message(code, "myRoom", "Welcome!", "ようこそmyRoomへ！プレゼントをどうぞ。", 1, null, 1000);
		}
		return code;
	}

	private String invite(String device, String target) {
		if (invited.contains(device)) return "116";
		String mine = codeOf(device);
		if (target == null || target.equals(mine) || !codes.containsValue(target)) return "109";
		invited.add(device);
		message(target, mine, "Invite bonus", "招待したお友達が招待コードを入力しました。", 2, null, 1);
		message(mine, target, "Invite bonus", "招待コードを入力しました。", 2, null, 1);
		return "1";
	}

	private String nice(String device, String target, String comment) {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		List<Integer> sent = nicesToday.computeIfAbsent(device + today, k -> new ArrayList<Integer>());
		if (sent.size() >= 5) return "15";
		if (target == null || !codes.containsValue(target)) return "17";
		sent.add(1);
		message(target, codeOf(device), "NICE!!", comment == null || comment.isEmpty() ? "NICE!!" : comment, null, null, 0);
		return "1";
	}

	private String commit(String device, String id) {
		for (Map<String, Object> m : messages) {
			if (String.valueOf(m.get("id")).equals(id) && m.get("to_user_code").equals(codes.get(device)) && m.get("getted_at") == null) {
				m.put("getted_at", now());
				return "1";
			}
		}
		return "0";
	}

	/** Adds a message; present_type 1 myro, 2 gems, 3 the item present_id. */
	public synchronized void message(String to, String from, String title, String text, Integer presentType, Integer presentId, int presentCnt) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", messages.size() + 1);
		m.put("from_user_code", from);
		m.put("to_user_code", to);
		m.put("present_type", presentType);
		m.put("present_id", presentId);
		m.put("present_cnt", presentCnt);
		m.put("title", title);
		m.put("message", text);
		m.put("posted_at", now());
		m.put("getted_at", null);
		m.put("expire_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30L * 86400000L)));
		messages.add(m);
	}

	private byte[] zip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			addToZip(zip, materialDir, "");
		}
		return bytes.toByteArray();
	}

	private void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) return;
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addToZip(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}

	private byte[] banner() throws IOException {
		BufferedImage img = new BufferedImage(480, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x3D405B));
		g.fillRect(0, 0, 480, 80);
		g.setColor(Color.WHITE);
		g.drawString("News", 220, 45);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static int intOf(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) p.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	/**
	 * Sets a response header with its name spelled as given: the app compares header names
	 * case-sensitively, and Headers would write "Content-disposition".
	 */
	@SuppressWarnings("unchecked")
	private static void header(HttpExchange ex, String name, String value) {
		try {
			java.lang.reflect.Field map = Headers.class.getDeclaredField("map");
			map.setAccessible(true);
			((Map<String, List<String>>) map.get(ex.getResponseHeaders())).put(name, new ArrayList<String>(List.of(value)));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void text(HttpExchange ex, String s) throws IOException {
		send(ex, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static void json(HttpExchange ex, Object o) throws IOException {
		send(ex, "application/json; charset=UTF-8", JSON.encode(o).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		send(ex, 200, type, body);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		header(ex, "Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
