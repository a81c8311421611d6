/*
 * Stand-in for the servers the app talks to, on 127.0.0.1 at an ephemeral port:
 * - the social networks (any key as <key>): GET /<key>/authorize gives a page that goes on to the
 *   redirect_uri with a one-time code; POST /<key>/token?code= gives {"access_token":...};
 *   POST /<key>/upload?access_token=&text=&lat=&lng=&location= stores the photo in the body;
 *   POST /<key>/follow?access_token= records a follow.
 *   A missing or unknown token gets 401.
 * - the Places search (/place/search/json?location=lat,lng&radius=m): the places of a data file
 *   within the radius, nearest first, in the results/geometry/location/types JSON shape.
 * Start: StandInServer.start(placesFile) returns the port; or run main [placesFile].
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInServer {
	/** A stored upload. */
	public static class Photo {
		public String sns, text, lat, lng, location;
		public byte[] data;
	}

	/** Token to network key. */
	public static final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<>());
	public static final List<Photo> photos = Collections.synchronizedList(new ArrayList<>());
	/** One "<key> <token>" per follow. */
	public static final List<String> follows = Collections.synchronizedList(new ArrayList<>());
	private static final Map<String, String> codes = Collections.synchronizedMap(new HashMap<>());

	public static int start(File places) throws IOException {
		List<String[]> list = new ArrayList<>();
		for (String line : Files.readAllLines(places.toPath(), StandardCharsets.UTF_8))
			if (!line.startsWith("#") && !line.trim().isEmpty())
				list.add(line.split("\\|"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex, list);
			} catch (RuntimeException e) {
				reply(ex, 400, e.toString());
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = start(new File(args.length > 0 ? args[0] : "stubs/server/places.txt"));
		System.out.println("http://127.0.0.1:" + port);
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static void handle(HttpExchange ex, List<String[]> places) throws IOException {
		Map<String, String> q = query(ex);
		String path = ex.getRequestURI().getPath();
		// Any key parameter is ignored here, while the real Places search turns down a request
		// that has no valid key.
		if (path.endsWith("/place/search/json")) {
			reply(ex, 200, searchPlaces(places, q));
			return;
		}
		String[] parts = path.split("/");
		if (parts.length != 3) {
			reply(ex, 404, "not found");
			return;
		}
		String sns = parts[1];
		String token = q.get("access_token");
		switch (parts[2]) {
		case "authorize":
			String code = UUID.randomUUID().toString();
			codes.put(code, sns);
			String to = q.get("redirect_uri") + "?code=" + code;
			reply(ex, 200, "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + to
					+ "\"></head><body><a href=\"" + to + "\">Allow</a></body></html>");
			return;
		case "callback":
			reply(ex, 200, "<html><body>OK</body></html>");
			return;
		case "token":
			if (!sns.equals(codes.remove(q.get("code")))) {
				reply(ex, 400, "{\"error\":\"invalid_grant\"}");
				return;
			}
			token = UUID.randomUUID().toString();
			tokens.put(token, sns);
			reply(ex, 200, "{\"access_token\":\"" + token + "\"}");
			return;
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		if (token == null || !sns.equals(tokens.get(token))) {
			reply(ex, 401, "{\"error\":\"invalid_token\"}");
		} else if (parts[2].equals("upload") && body.length > 0) {
			Photo p = new Photo();
			p.sns = sns;
			p.text = q.get("text");
			p.lat = q.get("lat");
			p.lng = q.get("lng");
			p.location = q.get("location");
			p.data = body;
			photos.add(p);
			reply(ex, 200, "{\"id\":" + photos.size() + "}");
		} else if (parts[2].equals("follow")) {
			follows.add(sns + " " + token);
			reply(ex, 200, "{}");
		} else {
			reply(ex, 400, "{\"error\":\"bad_request\"}");
		}
	}

	/** Places within the radius (m) of location "lat,lng", nearest first. */
	private static String searchPlaces(List<String[]> places, Map<String, String> q) {
		String[] at = q.get("location").split(",");
		double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
		double radius = Double.parseDouble(q.get("radius"));
		List<double[]> found = new ArrayList<>();
		for (int i = 0; i < places.size(); i++) {
			double d = distance(lat, lng, Double.parseDouble(places.get(i)[3]), Double.parseDouble(places.get(i)[4]));
			if (d <= radius)
				found.add(new double[] { d, i });
		}
		// Results are sorted strictly by distance here, whereas the real nearby search ranks by
		// prominence unless distance ranking is asked for.
		found.sort((a, b) -> Double.compare(a[0], b[0]));
		// The status is OK even when nothing is in range, unlike the real Places search, which
		// reports ZERO_RESULTS for an empty result.
		StringBuilder sb = new StringBuilder("{\"status\":\"OK\",\"results\":[");
		for (double[] f : found) {
			String[] p = places.get((int) f[1]);
			if (sb.charAt(sb.length() - 1) == '}')
				sb.append(',');
			sb.append("{\"id\":\"").append(p[0]).append("\",\"name\":\"").append(p[1])
					.append("\",\"types\":[\"").append(p[2]).append("\"],\"geometry\":{\"location\":{\"lat\":")
					.append(p[3]).append(",\"lng\":").append(p[4]).append("}}}");
		}
		return sb.append("]}").toString();
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "text/html" : "application/json");
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
