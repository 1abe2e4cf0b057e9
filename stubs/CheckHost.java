import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Stand-in for the check host that HostCheckThread connects to (host.example:18074, pointed at
 * this machine by the hosts file in stubs/ through jdk.net.hosts.file): it accepts each
 * connection and closes it.
 */
public final class CheckHost {
  static ServerSocket start(int port) throws IOException {
    final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread accepter = new Thread(() -> {
      while (!server.isClosed()) {
        try {
          server.accept().close();
        }
        catch (IOException e) {
        }
      }
    });
    accepter.setDaemon(true);
    accepter.start();
    return server;
  }
}
