/*
 * Expects the page traffic to stay counted while the check host answers, and to reach the start
 * server once it stops answering.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HostCheckTest {
  @Test
  public void trafficIsSentOnlyWhenTheCheckHostFails() throws Exception {
    Browser.startStandIns();
    int page = StartServer.PAGE.getBytes("UTF-8").length;
    MainScreen home = Browser.start();
    Thread.sleep(1000);
    assertTrue(StartServer.received.isEmpty());
    assertTrue(NetworkUtil.hasPending());

    Browser.checkHost.close();
    home.handleKey('*');
    Browser.waitFor(() -> !StartServer.received.isEmpty());
    // The start page plus the refresh makes twice the page's bytes, sent as one count.
    assertEquals(Integer.valueOf(2 * page), StartServer.received.get(0));
    assertFalse(NetworkUtil.hasPending());
  }
}
