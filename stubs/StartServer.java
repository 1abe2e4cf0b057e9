import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the browser's start server (the host MainScreen.networkConfig names), reached as
 * the HTTP proxy that http.proxyHost/http.proxyPort point at: it serves a start page of its own
 * and keeps the traffic counts that the browser posts to "/traffic".
 */
public final class StartServer {
  static final String TITLE = "Stand-in Start Page";

  static final String TEXT = "This start page is served by the stand-in start server in stubs/.";

  static final String PAGE = "<html><head><title>" + TITLE + "</title></head><body><h1>Welcome</h1><p>"
      + TEXT + "</p><p>Use the arrow keys to scroll and the menu for the browser's commands.</p></body></html>";

  /** Traffic counts received, in order. */
  static final List<Integer> received = new Vector<Integer>();

  /** Milliseconds the server waits before it answers a GET (-DpageDelay; 0: none). */
  static volatile int pageDelay = Integer.getInteger("pageDelay", 0);

  static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", StartServer::handle);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    return server;
  }

  private static void handle(HttpExchange ex) throws IOException {
    byte[] body = PAGE.getBytes("UTF-8");
    if (ex.getRequestURI().getPath().equals("/traffic")) {
      int bytes = Integer.parseInt(new String(readAll(ex.getRequestBody()), "UTF-8").trim());
      received.add(bytes);
      System.out.println("start server stand-in: traffic received: " + bytes + " bytes");
      body = new byte[0];
    }
    else if (ex.getRequestMethod().equals("GET") && pageDelay > 0) {
      try {
        Thread.sleep(pageDelay);
      }
      catch (InterruptedException e) {
      }
    }
    ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
    boolean head = ex.getRequestMethod().equals("HEAD");
    ex.sendResponseHeaders(200, head ? -1 : body.length);
    if (!head) {
      OutputStream out = ex.getResponseBody();
      out.write(body);
    }
    ex.close();
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[512];
    for (int n; (n = in.read(buf)) > 0;)
      out.write(buf, 0, n);
    return out.toByteArray();
  }
}
