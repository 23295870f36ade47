// Stand-in for the game's score server (the real one cannot be had here): an in-memory score table over HTTP on 127.0.0.1.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {

	// One row of the table
	private static final class Entry {
		int id;
		String name;
		int score;
	}

	private final HttpServer server;
	private final List<Entry> table = new ArrayList<Entry>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private int nextId = 1;

	private ScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::reply);
	}

	public static ScoreServer start(int port) throws IOException {
		ScoreServer s = new ScoreServer(port);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void reply(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String answer = "ss:ER";
		if (query != null) {
			for (String param : query.split("&")) {
				try {
					if (param.startsWith("a=0x")) answer = answer(decode(param.substring(4)));
				} catch (RuntimeException e) {
					answer = "ss:ER" + e;
				}
			}
		}
		byte[] body = answer.getBytes("ISO-8859-1");
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// Hex to chars, then undo HighScoreCanvas.xorChars: each char was xor-ed with the original previous one, the first with the length
	static String decode(String hex) {
		char[] chars = new char[hex.length() / 2];
		char previous = (char) chars.length;
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) ((Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16) ^ previous) & 0xFF);
			previous = chars[i];
		}
		return new String(chars);
	}

	synchronized String answer(String command) {
		String[] f = command.split(",", -1);
		if (f[0].equals("add") && f.length == 5) {
			String held = passwords.get(f[1]);
			if (held != null && !held.equals(f[2])) return "ss:ERname held with another password";
			passwords.put(f[1], f[2]);
			Entry e = new Entry();
			e.id = nextId++;
			e.name = f[1];
			e.score = Integer.parseInt(f[4]);
			table.add(e);
			return "ss:OK" + e.id;
		}
		if (f[0].equals("valid") && f.length == 3) {
			String held = passwords.get(f[1]);
			return (held == null || held.equals(f[2])) ? "ss:OK" : "ss:ER";
		}
		List<Entry> ranking = ranking();
		StringBuilder sb = new StringBuilder("ss:OK");
		if (f[0].equals("synchronize")) {
			for (int i = 0; i < ranking.size(); i++) {
				Entry e = ranking.get(i);
				sb.append(i > 0 ? "|" : "").append(e.id).append(',').append(e.name).append(',').append(e.score);
			}
			return sb.toString();
		}
		if (f[0].equals("getpos")) {
			for (int i = 1; i < f.length; i++) {
				int pos = 0;
				for (int r = 0; r < ranking.size(); r++) {
					if (String.valueOf(ranking.get(r).id).equals(f[i])) pos = r + 1;
				}
				sb.append(i > 1 ? "," : "").append(pos);
			}
			return sb.toString();
		}
		return "ss:ER";
	}

	// Best score first, the earlier entry first on a tie
	private List<Entry> ranking() {
		List<Entry> sorted = new ArrayList<Entry>(table);
		Collections.sort(sorted, new Comparator<Entry>() {
			public int compare(Entry a, Entry b) {
				return a.score != b.score ? (b.score > a.score ? 1 : -1) : a.id - b.id;
			}
		});
		return sorted;
	}

	public static void main(String[] args) throws IOException {
		ScoreServer s = start(Integer.parseInt(args[0]));
		System.out.println("ScoreServer on 127.0.0.1:" + s.port());
	}
}
