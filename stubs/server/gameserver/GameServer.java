/*
 * Stand-in for the game's web service, and for Twitter's API as far as TwitterShare calls it.
 * Not part of the app: the README, the start (Launcher) and the tests run it. It serves from a data
 * folder (stubs/data):
 *   GET answer_key?app_id=N          {"date": answer_date.txt, "link": <this server>/answer.csv}
 *   GET answer.csv                   the newer answer list
 *   GET code?code=C&device=D         {"status": 2, "coins": n} (codes.csv: code,coins), 3 unknown,
 *                                    4 already used by that device
 *   GET videos/<level>_<index>.mp4   video.mp4, for a level of answer.csv (from 0) and index 1..4
 *   twitter/oauth/request_token, twitter/oauth/authorize (goes on to the callback with a
 *   verifier), twitter/oauth/access_token, twitter/1.1/friendships/create.json
 * Run on its own: java stubs/server/gameserver/GameServer.java [port] [data folder]
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request goes to serve, which picks a reply by path and rereads the data folder every time;
 * usedCodes and callback are the only state kept between requests, and they start empty for each
 * new server.
 */
public class GameServer {
	private static final Pattern VIDEO = Pattern.compile("/videos/(\\d+)_([1-4])\\.mp4");

	private final HttpServer server;
	private final File data;
	private final Set<String> usedCodes = new HashSet<>();
	private String callback = "";

	public GameServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		Matcher video = VIDEO.matcher(path);
		if (path.equals("/answer_key")) {
			String link = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/answer.csv";
			reply(exchange, 200, "{\"date\":\"" + read("answer_date.txt").trim() + "\",\"link\":\"" + link + "\"}");
		} else if (path.equals("/answer.csv")) {
			reply(exchange, 200, read("answer.csv"));
		} else if (path.equals("/code")) {
			reply(exchange, 200, redeem(query.get("code"), query.get("device")));
		} else if (video.matches() && Integer.parseInt(video.group(1)) < lines("answer.csv").size()) {
			reply(exchange, 200, Files.readAllBytes(new File(data, "video.mp4").toPath()));
		} else if (path.equals("/twitter/oauth/request_token")) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			callback = query(body).getOrDefault("oauth_callback", "");
			// Twitter rejects OAuth requests that are not properly signed; this stub checks
			// neither the signature nor the consumer key, and every caller gets the same token.
			reply(exchange, 200, "oauth_token=request&oauth_token_secret=request_secret&oauth_callback_confirmed=true");
		} else if (path.equals("/twitter/oauth/authorize")) {
			// Twitter shows a sign-in and approval page here; this stub redirects at once to the
			// callback saved by the last request_token, so that call must come first.
			exchange.getResponseHeaders().add("Location", callback + "?oauth_token=request&oauth_verifier=verified");
			reply(exchange, 302, "");
		} else if (path.equals("/twitter/oauth/access_token")) {
			reply(exchange, 200, "oauth_token=access&oauth_token_secret=access_secret&user_id=1&screen_name=player");
		} else if (path.equals("/twitter/1.1/friendships/create.json")) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String id = query(body).getOrDefault("user_id", "0");
			reply(exchange, 200, "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"screen_name\":\"user" + id + "\"}");
		} else {
			reply(exchange, 404, "not found");
		}
	}

	private synchronized String redeem(String code, String device) throws IOException {
		for (String line : lines("codes.csv")) {
			String[] fields = line.split(",");
			if (fields.length == 2 && fields[0].trim().equalsIgnoreCase(code)) {
				if (!usedCodes.add(fields[0].trim().toUpperCase() + "/" + device))
					return "{\"status\":4}";
				return "{\"status\":2,\"coins\":" + fields[1].trim() + "}";
			}
		}
		return "{\"status\":3}";
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> params = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return params;
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	private List<String> lines(String name) throws IOException {
		return Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File data = new File(args.length > 1 ? args[1] : "stubs/data");
		new GameServer(port, data);
		System.out.println("game server stand-in on http://localhost:" + port + "/ serving " + data);
	}
}
