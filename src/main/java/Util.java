import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Start-up steps and small helpers shared by the screens.
 */
final class Util
{
  /**
   * Loads what is stored before the loading screen shows: key bindings and render settings.
   */
  static void prepare() {
    KeyMapCanvas.initialize();
    RenderSettings.load();
  }

  static void init(WebClient client) {
    MainScreen.screenWidth = client.browserCanvas.getWidth();
    MainScreen.screenHeight = client.browserCanvas.getHeight();
  }

  /**
   * Whether the start server on the given host answers a HEAD request.
   */
  static boolean checkNetwork(String host) {
    HttpConnection c = null;
    try {
      c = (HttpConnection) Connector.open("http://" + host + "/");
      c.setRequestMethod(HttpConnection.HEAD);
      // Any response code counts; only that the server answers matters.
      return c.getResponseCode() > 0;
    }
    catch (Exception e) {
      return false;
    }
    finally {
      close(c);
    }
  }

  static Font getFont() {
    // Created once and shared through MainScreen.font.
    if (MainScreen.font == null)
      MainScreen.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    return MainScreen.font;
  }

  /**
   * The PNG resource "/name.png", or null when it is missing.
   */
  static Image loadImage(String name) {
    try {
      return Image.createImage("/" + name + ".png");
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Splits text into lines no wider than width, breaking after the last space that fits, inside
   * a word only when it has none, and at every '\n'. A line holds at least one character.
   */
  static char[][] wrapText(String text, int width, Font font) {
    Vector lines = new Vector();
    char[] chars = text.toCharArray();
    int start = 0;
    int space = -1;
    int lineWidth = 0;
    // i runs to chars.length so the last line is always added: "" gives one empty line, and a
    // trailing '\n' an empty last line.
    for (int i = 0; i <= chars.length; i++) {
      if (i == chars.length || chars[i] == '\n') {
        lines.addElement(subChars(chars, start, i));
        start = i + 1;
        space = -1;
        lineWidth = 0;
        continue;
      }
      if (chars[i] == ' ')
        space = i;
      lineWidth += font.charWidth(chars[i]);
      // i > start keeps at least one character per line, even one wider than width.
      if (lineWidth > width && i > start) {
        // Breaking at the space drops it; inside a word, the character that overflowed starts the
        // next line.
        int end = space > start ? space : i;
        lines.addElement(subChars(chars, start, end));
        start = space > start ? space + 1 : i;
        space = -1;
        // Width 50, 10-pixel chars, "abcd efgh": 'e' reaches 60, "abcd" is a line, and the new
        // line starts at 10 for "e".
        lineWidth = font.charsWidth(chars, start, i + 1 - start);
      }
    }
    char[][] result = new char[lines.size()][];
    lines.copyInto(result);
    return result;
  }

  private static char[] subChars(char[] chars, int start, int end) {
    char[] line = new char[end - start];
    System.arraycopy(chars, start, line, 0, line.length);
    return line;
  }

  /**
   * Closes a connection or stream, ignoring null and failures.
   */
  static void close(Object o) {
    try {
      // Other types are ignored.
      if (o instanceof Connection)
        ((Connection) o).close();
      else if (o instanceof InputStream)
        ((InputStream) o).close();
      else if (o instanceof OutputStream)
        ((OutputStream) o).close();
    }
    catch (Exception e) {
    }
  }
}
