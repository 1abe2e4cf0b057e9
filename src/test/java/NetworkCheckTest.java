/*
 * Drives the network check from the home screen menu and checks two outcomes: it loads the start
 * page, and a cancel returns to home early. The shared home screen comes from the class setup, so
 * both tests act on the same tab.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;


import org.junit.BeforeClass;
import org.junit.Test;

public class NetworkCheckTest {
  private static MainScreen home;

  @BeforeClass
  public static void start() throws Exception {
    Browser.startStandIns();
    home = Browser.start();
  }

  /** Runs "Check Network" and waits until the home screen is current again; returns the check screen. */
  private static BrowserCanvas check(boolean cancel) throws Exception {
    // The tab's loader is captured here so the wait below can tell when the check has put a new
    // loader on the tab.
    PageLoader before = home.getActiveTab().loader;
    home.commandAction(new CodedCommand(WebClient.tabMenuItems[54], (short) -54), home);
    BrowserCanvas canvas = WebClient.instance.browserCanvas;
    Browser.waitFor(() -> home.getActiveTab().loader != before);
    if (cancel) {
      Browser.cancel(canvas);
    }
    Browser.waitFor(() -> Browser.current() == home);
    // Reads the private state field by reflection, because the canvas has no accessor for it.
    // After a finished or cancelled check it must hold 99.
    Field state = BrowserCanvas.class.getDeclaredField("state");
    state.setAccessible(true);
    assertEquals(99, state.getInt(canvas));
    return canvas;
  }

  @Test
  public void checkLoadsThePageAndReturnsHome() throws Exception {
    // Clearing the tab text makes the assertion below depend only on text the check itself loaded.
    home.getActiveTab().text = null;
    check(false);
    assertTrue(Browser.shown(home).replace('\n', ' ').contains(StartServer.TEXT));
  }

  @Test
  public void cancelStopsTheCheck() throws Exception {
    // The server holds each GET for 8000 ms, so finishing in under 8000 ms shows the cancel ended
    // the wait. The finally block restores no delay for the other tests.
    StartServer.pageDelay = 8000;
    try {
      long begin = System.currentTimeMillis();
      check(true);
      assertTrue(System.currentTimeMillis() - begin < 8000);
    }
    finally {
      StartServer.pageDelay = 0;
    }
  }
}
