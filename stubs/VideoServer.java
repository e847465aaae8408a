/*
 * Stand-in for the video server that PgVideo_List calls, which can't be had here. It serves the
 * .mp4 files of a folder, one subfolder a subject (FOLDER/subject2, FOLDER/subject3):
 *   GET /soft/net_drivingapp_driver/videoJSON.aspx?path=SUBJECT
 *       the subject's files as one line of JSON: [{"Name":"a.mp4","Size":"1.5MB"}, ...]
 *   GET /driver/SUBJECT/NAME
 *       the file, with its Content-Length
 * It listens on 127.0.0.1; the JVM that runs the app maps the code's host name there with
 * -Djdk.net.hosts.file (src/test/resources/hosts). The code's URLs name no port, so it is 80.
 *
 * Run: java stubs/VideoServer.java FOLDER [PORT]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class VideoServer {
	public static void main(String[] args) throws IOException {
		File root = new File(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

		server.createContext("/soft/net_drivingapp_driver/videoJSON.aspx", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String subject = query == null ? "" : query.replaceFirst("^path=", "");
			File[] files = new File(root, subject).listFiles((dir, name) -> name.endsWith(".mp4"));
			StringBuilder json = new StringBuilder("[");
			if (files != null) {
				Arrays.sort(files);
				for (File file : files) {
					if (json.length() > 1) json.append(',');
					String name = file.getName().replace("\\", "\\\\").replace("\"", "\\\"");
					json.append("{\"Name\":\"").append(name).append("\",\"Size\":\"").append(size(file.length())).append("\"}");
				}
			}
			send(exchange, json.append("]").toString().getBytes(StandardCharsets.UTF_8));
		});

		server.createContext("/driver/", exchange -> {
			// The path is decoded as a URL path is, so '%20' is a space and '+' a plus sign.
			String path = exchange.getRequestURI().getPath();
			File file = new File(root, path.substring("/driver/".length()));
			if (file.isFile()) {
				send(exchange, Files.readAllBytes(file.toPath()));
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});

		server.start();
		System.out.println("Video stand-in serving " + root + " on 127.0.0.1:" + port);
	}

	private static String size(long bytes) {
		return bytes >= 1024 * 1024 ? String.format("%.1fMB", bytes / 1048576.0) : (bytes + 1023) / 1024 + "KB";
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
