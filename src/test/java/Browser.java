import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: the stand-ins of stubs/ and the MIDlet in MicroEmulator's headless mode, in this
 * JVM.
 */
final class Browser {
  /**
   * Kept so a test can close it and make the host check fail.
   */
  static ServerSocket checkHost;

  /**
   * Headless.main runs once per JVM; later launches reinitialize through MIDletBridge.
   */
  private static boolean launched = false;

  /** The home screen of the MIDlet started before the last launch. */
  static MainScreen old = null;

  static void startStandIns() throws Exception {
    StartServer.start(StandIns.START_SERVER_PORT);
    checkHost = CheckHost.start(StandIns.CHECK_HOST_PORT);
  }

  /**
   * Starts the MIDlet (a new instance after the first) on a thread of its own, as the emulator
   * does.
   */
  static void launch() {
    boolean again = launched;
    // Recorded before launching so start waits for a different home screen.
    old = WebClient.homeScreen;
    Thread t = new Thread(() -> {
      if (again)
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      else
        Headless.main(new String[] { "--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "WebClient" });
    });
    launched = true;
    t.start();
  }

  /** Launches the MIDlet and waits for its home screen. */
  static MainScreen start() throws Exception {
    launch();
    // The new home screen must be both set and shown.
    waitFor(() -> WebClient.homeScreen != old && current() == WebClient.homeScreen);
    return WebClient.homeScreen;
  }

  /** Presses the loading or check screen's Cancel command. */
  static void cancel(BrowserCanvas canvas) throws Exception {
    // The command is read by reflection from BrowserCanvas.
    Field back = BrowserCanvas.class.getDeclaredField("backCommand");
    back.setAccessible(true);
    canvas.commandAction((Command) back.get(canvas), canvas);
  }

  static Displayable current() {
    return WebClient.instance == null || WebClient.instance.display == null ? null
        : WebClient.instance.display.getCurrent();
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // 10-second deadline, checked every 20 ms; a timeout fails the test.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out");
      Thread.sleep(20);
    }
  }

  /** The home screen's page as it draws it, its lines joined by '\n'. */
  static String shown(MainScreen home) {
    // Painting offscreen runs render, which rewraps the lines from the current text.
    home.paint(javax.microedition.lcdui.Image.createImage(home.getWidth(), home.getHeight()).getGraphics());
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < home.lines.length; i++)
      text.append(home.lines[i]).append('\n');
    return text.toString();
  }
}
