/*
 * Stand-in for the maker's login gateway (setting loginHost, POST /login), which is a sign-in service and not part of
 * this project. It checks username and password against table ixusers and answers the JSON that
 * com.dx.ebillett.connection.Connection.tryLoginEbillett reads, pointing the tunnel and the database at this machine.
 * A wrong password gets 401. Settings are system properties: gateway.port (8099), db.url, db.user, db.password,
 * tunnel.host, tunnel.username, tunnel.password, db.host (the host the tunnel forwards to).
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class LoginGateway {

	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("gateway.port", 8099);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/login", LoginGateway::login);
		server.start();
		System.out.println("Login gateway stand-in on http://127.0.0.1:" + port + "/login");
	}

	static void login(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		int status = 401;
		String body = "{\"error\":\"invalid username or password\"}";
		String dbUser = System.getProperty("db.user", "ebillett");
		String dbPassword = System.getProperty("db.password", "ebillett");
		String dbUrl = System.getProperty("db.url", "jdbc:mysql://127.0.0.1:3306/ebillett");
		try (Connection connection = DriverManager.getConnection(dbUrl, dbUser, dbPassword);
			 PreparedStatement statement = connection.prepareStatement(
					 "select user_id from ixusers where username = ? and password = ? and (inaktiv is null or not inaktiv)")) {
			statement.setString(1, form.get("username"));
			statement.setString(2, form.get("password"));
			ResultSet result = statement.executeQuery();
			if (result.next()) {
				status = 200;
				String schema = dbUrl.substring(dbUrl.lastIndexOf('/') + 1).split("\\?")[0];
				body = String.format("{\"tunnel\":{\"host\":\"%s\",\"username\":\"%s\",\"password\":\"%s\"},"
						+ "\"database\":{\"connection_string\":\"%s:%s@tcp(%s)/%s\"},\"user\":{\"id\":%d}}",
						System.getProperty("tunnel.host", "127.0.0.1"), System.getProperty("tunnel.username", "dxtunnel"),
						System.getProperty("tunnel.password", "dxtunnel"), dbUser, dbPassword,
						System.getProperty("db.host", "127.0.0.1"), schema, result.getInt(1));
			}
		} catch (Exception e) {
			status = 500;
			body = "{\"error\":\"" + e.getMessage() + "\"}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
