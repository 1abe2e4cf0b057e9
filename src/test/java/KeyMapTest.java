/*
 * Drives the shortcut-key screen from the home screen: a binding confirmed with OK is stored and
 * outlives a new start of the MIDlet, while one left with Cancel falls back to the defaults. Each
 * check reads the bindings through findCode, charsForKey and the home screen's command labels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyMapTest {
  @BeforeClass
  public static void standIns() throws Exception {
    Browser.startStandIns();
  }

  /** Opens the screen through the home screen's "shortcut keys" command. */
  private static KeyMapCanvas open(MainScreen home) throws Exception {
    // Code -43 is the case in MainScreen.commandAction that shows a KeyMapCanvas.
    home.commandAction(new CodedCommand(WebClient.tabMenuItems[43], (short) -43), home);
    Browser.waitFor(() -> Browser.current() instanceof KeyMapCanvas);
    return (KeyMapCanvas) Browser.current();
  }

  private static void command(KeyMapCanvas screen, int type) {
    screen.commandAction(new Command("", type, 1), screen);
  }

  @Test
  public void savedSwapActsAfterANewStart() throws Exception {
    MainScreen home = Browser.start();
    KeyMapCanvas screen = open(home);
    command(screen, Command.HELP);
    screen.keyPressed('5'); // the first item, home page, takes '5' from "确认"
    command(screen, Command.OK);
    Browser.waitFor(() -> Browser.current() instanceof Alert);
    assertEquals(WebClient.shortcutLabels[3], ((Alert) Browser.current()).getString());
    // commands[0] is the home-page command, and its label carries its bound keys in brackets.
    assertEquals(WebClient.tabMenuItems[6] + "(5)", home.commands[0].getLabel());

    // This is a new MIDlet instance, so the binding has to come back from the record store.
    home = Browser.start();
    assertEquals(WebClient.tabMenuItems[6] + "(5)", home.commands[0].getLabel());
    PageLoader startLoad = home.getActiveTab().loader;
    // '0' no longer runs home, so the loader stays the same; '5' does run it, and openUrl makes a
    // new PageLoader on every call.
    home.handleKey('0');
    assertSame(startLoad, home.getActiveTab().loader);
    home.handleKey('5');
    assertNotSame(startLoad, home.getActiveTab().loader);
  }

  @Test
  public void combinationBackAndRestoreDefault() throws Exception {
    // Reuses the home screen when the other test has already started one.
    MainScreen home = WebClient.homeScreen != null ? WebClient.homeScreen : Browser.start();
    try {
      // Drops any saved bindings so this test starts from the defaults; a missing store is
      // ignored.
      RecordStore.deleteRecordStore("keymap");
    }
    catch (RecordStoreNotFoundException e) {
    }
    KeyMapCanvas screen = open(home);
    screen.keyPressed('#');
    screen.keyPressed('1'); // home page takes "#1" from "窗口-新建后台"
    // '0' is the code that handleKey maps to opening the home page.
    assertEquals('0', KeyMapCanvas.findCode('1', true));
    assertEquals(-1002, KeyMapCanvas.findCode('0', false));
    assertEquals("#1", new String(KeyMapCanvas.charsForKey((short) 1)));
    command(screen, Command.CANCEL); // nothing saved: back to the defaults
    Browser.waitFor(() -> Browser.current() == home);
    assertEquals('0', KeyMapCanvas.findCode('0', false));

    screen = open(home);
    screen.keyPressed('5');
    command(screen, Command.HELP);
    assertEquals('0', KeyMapCanvas.findCode('0', false));
    assertEquals('5', KeyMapCanvas.findCode('5', false));
    assertEquals(-9999, KeyMapCanvas.findCode('A', false));
    assertNull(KeyMapCanvas.charsForKey((short) -100)); // "基本设置" is unbound
    assertNull(KeyMapCanvas.charsForKey((short) 999));
    // The home command's label shows the default key again.
    assertEquals(WebClient.tabMenuItems[6] + "(0)", home.commands[0].getLabel());
  }
}
