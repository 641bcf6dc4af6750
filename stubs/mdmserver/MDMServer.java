/*
 * Stand-in for the MDM server that commands the devices, which can't be had here. It serves the
 * plug-in's four requests on localhost and prints each request it gets, one line each:
 *   command             hands out the lines of COMMANDS one by one, as written, then {}
 *   checkCode           {"result": true} when the request's checkCode equals CHECK_CODE, else false
 *   ack, deviceManagerStatus   {}
 * Run: java stubs/mdmserver/MDMServer.java PORT COMMANDS CHECK_CODE
 */
package mdmserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class MDMServer {

	private static final Pattern CHECK_CODE = Pattern.compile("\"checkCode\"\\s*:\\s*\"([^\"]*)\"");

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Files.readAllLines(Paths.get(args[1])), args[2], System.out);
	}

	public static HttpServer start(int port, List<String> commands, final String checkCode,
			final PrintStream log) throws IOException {
		final Iterator<String> next = commands.stream().filter(line -> !line.isBlank())
				.collect(Collectors.toList()).iterator();
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring(1);
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			log.println(name + " " + body);
			String reply;
			switch (name) {
			case "command":
				reply = next.hasNext() ? next.next() : "{}";
				break;
			case "checkCode":
				Matcher m = CHECK_CODE.matcher(body);
				reply = "{\"result\": " + (m.find() && m.group(1).equals(checkCode)) + "}";
				break;
			case "ack":
			case "deviceManagerStatus":
				reply = "{}";
				break;
			default:
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		return server;
	}
}
