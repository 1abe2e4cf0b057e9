import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Counts the page traffic received and sends the count to the start server.
 */
final class NetworkUtil
{
  private static int pending = 0;

  private static final Object sending = new Object();

  static synchronized void addTraffic(int bytes) {
    pending += bytes;
  }

  static synchronized boolean hasPending() {
    return pending > 0;
  }

  private static synchronized void sent(int bytes) {
    pending -= bytes;
  }

  /**
   * Posts the count to the start server's "/traffic"; it is cleared only when the server
   * answers 200.
   */
  static void sendPending() {
    // Whole sends are serialized, so two calls cannot post the same count.
    synchronized (sending) {
      int count;
      synchronized (NetworkUtil.class) {
        count = pending;
      }
      if (count <= 0)
        return;
      HttpConnection c = null;
      OutputStream out = null;
      try {
        c = (HttpConnection) Connector.open("http://" + MainScreen.networkConfig + "/traffic");
        c.setRequestMethod(HttpConnection.POST);
        out = c.openOutputStream();
        out.write(String.valueOf(count).getBytes());
        out.close();
        if (c.getResponseCode() == HttpConnection.HTTP_OK)
          sent(count);
      }
      catch (Exception e) {
      }
      finally {
        Util.close(out);
        Util.close(c);
      }
    }
  }
}
