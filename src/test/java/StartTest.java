/*
 * Checks browser start-up against the local start server and the text helpers. The start page must
 * be shown, and a cancelled start must go on without a page. An unreachable proxy must give a hint
 * or an error page, and lines must wrap to a width with tags dropped. The network is cut by
 * setting http.proxyPort to 1, and each such test restores the server port in finally so later
 * tests reach the server again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
  @BeforeClass
  public static void standIns() throws Exception {
    // Starts the local servers once for every test in the class.
    Browser.startStandIns();
  }

  @Test
  public void startShowsTheStartPage() throws Exception {
    MainScreen home = Browser.start();
    assertEquals(StartServer.TITLE, home.getActiveTab().title);
    assertTrue(Browser.shown(home).replace('\n', ' ').contains(StartServer.TEXT));
  }

  @Test
  public void cancelGoesOnWithoutThePage() throws Exception {
    StartServer.pageDelay = 8000;
    try {
      long begin = System.currentTimeMillis();
      Browser.launch();
      // Waits until launch has made a home screen other than Browser.old and its tab has a loader,
      // so the cancel below hits a load still in progress.
      Browser.waitFor(() -> WebClient.homeScreen != Browser.old && WebClient.homeScreen.getActiveTab().loader != null);
      BrowserCanvas canvas = WebClient.instance.browserCanvas;
      Browser.cancel(canvas);
      Browser.waitFor(() -> Browser.current() == WebClient.homeScreen);
      // The server holds each GET for 8000 ms, so returning sooner proves the cancel cut the load
      // short. The tab is then left with no text and status 0.
      assertTrue(System.currentTimeMillis() - begin < 8000);
      assertNull(WebClient.homeScreen.getActiveTab().text);
      assertEquals(0, WebClient.homeScreen.getActiveTab().status);
    }
    finally {
      StartServer.pageDelay = 0;
    }
  }

  @Test
  public void startWithoutNetworkShowsTheHint() throws Exception {
    System.setProperty("http.proxyPort", "1");
    try {
      MainScreen home = Browser.start();
      assertNull(home.getActiveTab().loader);
      // Compares only the hint's first 20 characters with the start of the shown text, after line
      // breaks are turned into spaces.
      assertTrue(Browser.shown(home).replace('\n', ' ').startsWith(WebClient.dialogTexts[7].substring(0, 20)));
    }
    finally {
      System.setProperty("http.proxyPort", String.valueOf(StandIns.START_SERVER_PORT));
    }
  }

  @Test
  public void failedLoadShowsTheErrorPage() throws Exception {
    MainScreen home = Browser.start();
    System.setProperty("http.proxyPort", "1");
    try {
      // The '*' key starts a load whose thread is joined for at most 10 seconds. The port is
      // restored whether or not that thread finished.
      home.handleKey('*');
      home.getActiveTab().loader.thread.join(10000);
    }
    finally {
      System.setProperty("http.proxyPort", String.valueOf(StandIns.START_SERVER_PORT));
    }
    assertEquals(WebClient.errorPageTexts[10], home.getActiveTab().title);
    // A failed connect yields the error page for code -1. errorPage(404) must carry the number
    // right after errorPageTexts[1].
    assertEquals(PageLoader.errorPage(-1), home.getActiveTab().text);
    assertTrue(PageLoader.errorPage(404).contains(WebClient.errorPageTexts[1] + "404"));
  }

  @Test
  public void wrapTextFitsTheWidth() throws Exception {
    // MainScreen.font may be null until a browser has started, so one is started if no earlier
    // test did.
    if (MainScreen.font == null)
      Browser.start();
    Font font = MainScreen.font;
    // The width fits exactly "aaa bbb", so "ccc" moves to the next line. The 40-character word
    // fits no line, so its pieces must each fit the width and join back into the word.
    int width = font.stringWidth("aaa bbb");
    String longWord = "dddddddddddddddddddddddddddddddddddddddd";
    char[][] lines = Util.wrapText("aaa bbb ccc\n" + longWord, width, font);
    assertEquals("aaa bbb", new String(lines[0]));
    assertEquals("ccc", new String(lines[1]));
    StringBuffer word = new StringBuffer();
    for (int i = 2; i < lines.length; i++) {
      assertTrue(font.charsWidth(lines[i], 0, lines[i].length) <= width);
      word.append(lines[i]);
    }
    assertEquals(longWord, word.toString());
    // Even at width 1, "ab" must wrap into exactly 2 lines.
    assertEquals(2, Util.wrapText("ab", 1, font).length);
  }

  @Test
  public void tagsAreLeftOut() {
    String html = "<html><head><title> Home </title></head><body><p class=x>One <b>big</b>\n  word</p>"
        + "<br/>Two<div>Three</div></body></html>";
    // The title is trimmed, and the inline b tag is dropped. The newline and spaces inside the
    // paragraph collapse to one space, and the p, br and div boundaries give one newline between
    // blocks.
    assertEquals("Home", PageLoader.titleOf(html));
    assertEquals("One big word\nTwo\nThree", PageLoader.stripTags(html));
  }
}
