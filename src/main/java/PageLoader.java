import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Loads one page over HTTP into a tab on a thread of its own. A network check load reports its
 * steps on the check screen: 20 connect, 21 request sent, 22 response code, 23 body, 99 end.
 */
final class PageLoader implements Runnable
{
  private final BrowserTab tab;

  private final String url;

  private final BrowserCanvas canvas;

  final Thread thread = new Thread(this);

  private HttpConnection connection = null;

  private InputStream input = null;

  private boolean stopped = false;

  private boolean cancelled = false;

  /**
   * canvas is the network check screen that gets the load's states, or null.
   */
  PageLoader(BrowserTab tab, String url, BrowserCanvas canvas) {
    this.tab = tab;
    this.url = url;
    this.canvas = canvas;
  }

  public void run() {
    int code = -1;
    try {
      // Status 1 while connecting, 2 while the body arrives, 0 when done.
      this.tab.setStatus(1);
      report(20);
      this.connection = (HttpConnection) Connector.open(this.url);
      this.connection.setRequestProperty("Accept", "text/html");
      report(21);
      // Sends the request; if it throws, code stays -1 and the error page shows -1.
      code = this.connection.getResponseCode();
      report(22);
      if (code != HttpConnection.HTTP_OK)
        throw new Exception();
      this.tab.setStatus(2);
      this.input = this.connection.openInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int n;
      while ((n = this.input.read(buf)) > 0) {
        body.write(buf, 0, n);
        // Every chunk received counts as traffic, even for a load stopped later.
        NetworkUtil.addTraffic(n);
      }
      report(23);
      // A load stopped during reading fills no page; when cancelled, the catch also leaves the tab
      // as it was.
      if (this.stopped)
        throw new Exception();
      // Always decoded as UTF-8, whatever charset the response names.
      String html = new String(body.toByteArray(), "UTF-8");
      this.tab.title = titleOf(html);
      this.tab.text = stripTags(html);
      this.tab.scroll = 0;
    }
    catch (Throwable e) {
      if (!this.cancelled) {
        this.tab.title = WebClient.errorPageTexts[10];
        this.tab.text = errorPage(code);
        this.tab.scroll = 0;
      }
    }
    finally {
      Util.close(this.input);
      Util.close(this.connection);
      // Every load ends idle and reports 99, whatever happened.
      this.tab.setStatus(0);
      report(99);
      // Started after every load, successful or not.
      new HostCheckThread().start();
    }
  }

  private void report(int state) {
    if (this.canvas != null)
      this.canvas.setState(state);
  }

  /**
   * Ends the load; close also closes the connection at once, and cancelled loads leave the tab
   * without an error page.
   */
  void stop(boolean close, boolean cancelled) {
    this.stopped = true;
    if (cancelled)
      this.cancelled = true;
    if (close) {
      Util.close(this.input);
      Util.close(this.connection);
    }
  }

  /**
   * The error page: what failed, the error code (-1 when the server never answered) and the
   * steps to try.
   */
  static String errorPage(int code) {
    String[] t = WebClient.errorPageTexts;
    // For code 404 the lines are t[0], t[1] + "404", t[5], t[2], t[3], t[4].
    return t[0] + "\n" + t[1] + code + "\n" + t[5] + "\n" + t[2] + "\n" + t[3] + "\n" + t[4];
  }

  static String titleOf(String html) {
    String lower = html.toLowerCase();
    int start = lower.indexOf("<title>");
    int end = lower.indexOf("</title>");
    // start + 7 skips "<title>"; null without a title or when the closing tag comes first.
    return start >= 0 && end > start ? html.substring(start + 7, end).trim() : null;
  }

  /**
   * The text after the head with the tags left out: white space runs become one space, and
   * br, p, div, li, tr and h1 to h6 break the line.
   */
  static String stripTags(String html) {
    String lower = html.toLowerCase();
    StringBuffer out = new StringBuffer();
    // Without "</head>" it starts at 0; with it, "</head>" itself is skipped as a tag.
    int i = Math.max(lower.indexOf("</head>"), 0);
    boolean space = true;
    while (i < html.length()) {
      char c = html.charAt(i++);
      if (c == '<') {
        int end = html.indexOf('>', i);
        // An unclosed '<' ends the text there.
        if (end < 0)
          break;
        // Lower-case name with a leading '/' dropped, cut at a space or '/': "<br/>" gives "br",
        // "<div class=x>" gives "div".
        String name = lower.substring(lower.charAt(i) == '/' ? i + 1 : i, end) + " ";
        name = name.substring(0, Math.min(name.indexOf(' '), (name + "/").indexOf('/')));
        // Spaces around the name keep "b" from matching inside "br".
        if (" br p div li tr h1 h2 h3 h4 h5 h6 ".indexOf(" " + name + " ") >= 0) {
          int last = out.length() - 1;
          // A trailing space goes before the break, and breaks in a row give one '\n': "a<p><p>b"
          // becomes "a\nb".
          if (last >= 0 && out.charAt(last) == ' ')
            out.setLength(last--);
          if (last >= 0 && out.charAt(last) != '\n')
            out.append('\n');
          // Whitespace right after a break adds no leading space.
          space = true;
        }
        i = end + 1;
      }
      else if (c <= ' ') {
        if (!space)
          out.append(' ');
        space = true;
      }
      else {
        out.append(c);
        space = false;
      }
    }
    return out.toString().trim();
  }
}
