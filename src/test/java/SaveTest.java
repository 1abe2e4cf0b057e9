/*
 * Saves the current page through the "Save Target As" command into the emulator's file system. It
 * checks the saved bytes, then checks that a second save onto the existing file gets a different
 * alert and leaves the file's contents untouched.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class SaveTest {
  /** Runs "Save Target As" and returns the text of the alert that follows. */
  private static String save(MainScreen home) throws Exception {
    Object before = Browser.current();
    home.commandAction(new CodedCommand(WebClient.tabMenuItems[16], (short) -16), home);
    // Waits for an Alert that differs from the screen current before the command, so an earlier
    // alert is not taken for this save's result.
    Browser.waitFor(() -> Browser.current() instanceof Alert && Browser.current() != before);
    return ((Alert) Browser.current()).getString();
  }

  @Test
  public void saveWritesThePageAndASecondSaveFails() throws Exception {
    File root = new File(System.getProperty("user.home"), ".microemulator/filesystem");
    // Deletes any file left by an earlier run under both the c/ and e/ roots, so the first save
    // never meets an existing file.
    for (String dir : new String[] { "c/", "e/" })
      new File(root, dir + WebClient.dialogTexts[19]).delete();
    Browser.startStandIns();
    MainScreen home = Browser.start();
    assertEquals(WebClient.dialogTexts[48], save(home));
    File saved = new File(root, "c/" + WebClient.dialogTexts[19]);
    // The file may land under either root, and c/ is checked first.
    if (!saved.exists())
      saved = new File(root, "e/" + WebClient.dialogTexts[19]);
    assertArrayEquals(StartServer.PAGE.getBytes("UTF-8"), Files.readAllBytes(saved.toPath()));
    // No file with the ".tmp" suffix may remain beside the saved one.
    assertFalse(new File(saved.getPath() + ".tmp").exists());

    // Known content is written first, so the failed second save can be shown to have left those
    // bytes as they were.
    Files.write(saved.toPath(), "first".getBytes());
    assertEquals(WebClient.dialogTexts[50], save(home));
    assertArrayEquals("first".getBytes(), Files.readAllBytes(saved.toPath()));
  }
}
