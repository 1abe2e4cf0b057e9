import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The home screen: shows the active tab's page with a title bar and a status bar, scrolls it by
 * keys, and holds the browser's menu commands.
 */
public final class MainScreen extends BaseCanvas
  implements CommandListener, OperationListener
{
  /**
   * Host of the start server: the start page and the network check.
   */
  static String networkConfig = "naviro.example";

  static int screenWidth = 0;

  static int screenHeight = 0;

  static Font font = null;

  private static boolean fullScreen = false;

  /**
   * Menu command codes: keyMap action ids (1 home, 14 refresh), else minus the label's index in
   * WebClient.tabMenuItems.
   */
  private static final short[] CODES = { 1, 14, -16, -54, -43, -5 };

  /**
   * Label index in WebClient.tabMenuItems for each entry of CODES; each negative code is minus its
   * label index.
   */
  private static final int[] LABELS = { 6, 13, 16, 54, 43, 5 };

  private final WebClient client;

  private final Vector tabs = new Vector();

  /**
   * Kept so updateCommands can remove the previous commands before adding new ones.
   */
  final CodedCommand[] commands = new CodedCommand[CODES.length];

  /**
   * Set by a lone '#', so the next key is read as a combination.
   */
  private boolean hashPending = false;

  /**
   * The active tab's text as last wrapped, its lines, and how many lines fit.
   */
  private String wrapped = null;

  char[][] lines = new char[0][];

  private int visibleLines = 1;

  public MainScreen(WebClient client) {
    this.client = client;
    client.browserCanvas.setState(2);
    // This screen creates only this tab, and getActiveTab returns element 0.
    this.tabs.addElement(new BrowserTab());
    // fullScreen is static, so a new home screen keeps the mode toggled earlier.
    setFullScreenMode(fullScreen);
    setCommandListener(this);
    updateCommands();
  }

  /**
   * Whether screens use Commands; false in full screen.
   */
  static boolean usesCommands() {
    return !fullScreen;
  }

  /**
   * With the network, opens the start page in the first tab and waits for the load to end.
   */
  public void start(boolean network) {
    this.client.browserCanvas.setState(3);
    if (network) {
      try {
        // Blocks until the start page load ends, whether it succeeded or failed; an interrupt just
        // continues.
        home().thread.join();
      }
      catch (InterruptedException e) {
      }
    }
    this.client.browserCanvas.setState(99);
  }

  public void shutdown() {
    // Cancelled, so a stopped load writes no error page into its tab.
    for (int i = 0; i < this.tabs.size(); i++) {
      PageLoader loader = ((BrowserTab) this.tabs.elementAt(i)).loader;
      if (loader != null)
        loader.stop(true, true);
    }
  }

  BrowserTab getActiveTab() {
    return (BrowserTab) this.tabs.elementAt(0);
  }

  /**
   * Loads url (http:// is added when it names no scheme) with GET into tab, or the active tab
   * when tab is null; type 6 is the network check, whose states go to the check screen. post,
   * flags, referer and index are not used by this screen.
   */
  PageLoader openUrl(BrowserTab tab, String url, String post, int flags, String referer,
      int type, int index) {
    if (tab == null)
      tab = getActiveTab();
    // The running load is cancelled and closed first, so its result never lands in the tab after
    // the new one.
    if (tab.loader != null)
      tab.loader.stop(true, true);
    if (url.indexOf("://") < 0)
      url = "http://" + url;
    if (url.indexOf('/', url.indexOf("://") + 3) < 0)
      url += "/";
    tab.url = url;
    // Only the network check passes the check screen; other loads report no states.
    tab.loader = new PageLoader(tab, url, type == 6 ? this.client.browserCanvas : null);
    tab.loader.thread.start();
    return tab.loader;
  }

  public void showAlert(String text, Displayable next) {
    this.client.display.setCurrent(new Alert(null, text, null, AlertType.INFO), next);
  }

  public void onSuccess() {
    showAlert(WebClient.dialogTexts[48], this);
  }

  public void onError() {
    showAlert(WebClient.dialogTexts[50], this);
  }

  /**
   * Rebuilds the menu commands; a command bound to a shortcut key shows it in its label.
   */
  void updateCommands() {
    for (int i = 0; i < CODES.length; i++) {
      if (this.commands[i] != null)
        removeCommand(this.commands[i]);
      String label = WebClient.tabMenuItems[LABELS[i]];
      // Null when no key is bound to the command.
      char[] keys = KeyMapCanvas.charsForKey(CODES[i]);
      // A command labelled "X" and bound to "#1" shows "X(#1)".
      this.commands[i] = new CodedCommand(keys == null ? label : label + "(" + new String(keys) + ")",
          CODES[i], CODES[i] == -5 ? Command.EXIT : Command.SCREEN, 1);
      // Commands are rebuilt even in full screen so their labels stay current; they are just not
      // added.
      if (usesCommands())
        addCommand(this.commands[i]);
    }
  }

  public void commandAction(Command c, Displayable d) {
    switch (((CodedCommand) c).code) {
    case 1:
      home();
      break;
    case 14:
      refresh();
      break;
    case -16:
      saveTarget();
      break;
    case -54:
      new BrowserCanvas(this.client, true);
      break;
    case -43:
      this.client.display.setCurrent(new KeyMapCanvas(this.client.display, this));
      break;
    case -5:
      this.client.destroyApp(true);
      this.client.notifyDestroyed();
      break;
    }
  }

  /**
   * Opens the start page in the active tab.
   */
  private PageLoader home() {
    return openUrl(null, networkConfig, null, 0, null, 0, -1);
  }

  private void refresh() {
    if (getActiveTab().url != null)
      openUrl(null, getActiveTab().url, null, 0, null, 0, -1);
  }

  /**
   * Saves the active tab's page under its URL's last segment on the first file system root.
   */
  private void saveTarget() {
    BrowserTab tab = getActiveTab();
    DownloadTask task = new DownloadTask();
    task.url = tab.url;
    task.title = tab.title;
    String name = tab.url == null ? "" : tab.url.substring(tab.url.lastIndexOf('/') + 1);
    task.savePath = "file:///" + FileSystemRegistry.listRoots().nextElement();
    task.path = task.savePath + (name.length() > 0 ? name : WebClient.dialogTexts[19]);
    // DownloadConnection writes into this temporary file.
    task.tempName = task.path + ".tmp";
    task.connection = new DownloadConnection(task, this);
    task.connection.start();
  }

  /**
   * Arrow keys scroll as game actions; other keys run the action of the item bound to them in
   * KeyMapCanvas, '#' then a key being a combination.
   */
  public void handleKey(int keyCode) {
    // Only a '#' with no combination pending starts one; a second '#' is the combination's key.
    if (!this.hashPending && keyCode == '#') {
      this.hashPending = true;
      return;
    }
    boolean combination = this.hashPending;
    this.hashPending = false;
    // MIDP standard keys have positive codes; other keys are read as game actions.
    if (keyCode <= 0) {
      int action = getGameAction(keyCode);
      if (action == UP)
        scroll(-1);
      else if (action == DOWN)
        scroll(1);
      else if (action == LEFT)
        scroll(-this.visibleLines);
      else if (action == RIGHT)
        scroll(this.visibleLines);
    }
    else {
      switch (KeyMapCanvas.findCode(keyCode, combination)) {
      case '0':
        home();
        break;
      case '2':
        scroll(-1);
        break;
      case '8':
        scroll(1);
        break;
      case '4':
        scroll(-this.visibleLines);
        break;
      case '6':
        scroll(this.visibleLines);
        break;
      case '*':
        refresh();
        break;
      case -1012:
        // updateCommands then adds or leaves out the commands to match the new mode.
        fullScreen = !fullScreen;
        setFullScreenMode(fullScreen);
        updateCommands();
        break;
      }
    }
    // Every key but a lone '#' repaints.
    requestRepaint();
  }

  private void scroll(int delta) {
    BrowserTab tab = getActiveTab();
    // Kept in 0 to lines minus visibleLines; min comes first, so with fewer lines than fit it is
    // 0. With 30 lines and 10 visible, it stays in 0 to 20.
    tab.scroll = Math.max(0, Math.min(tab.scroll + delta, this.lines.length - this.visibleLines));
  }

  public void render(OffsetGraphics g) {
    BrowserTab tab = getActiveTab();
    int w = getWidth();
    int h = getHeight();
    // A font height of 16 gives lines of 18 and bars of 20.
    int lineHeight = font.getHeight() + 2;
    int bar = lineHeight + 2;
    g.setFont(font);
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, w, h);

    String text = tab.text;
    // No page and no network: the offline text is shown instead.
    if (text == null && !this.client.hasNetwork)
      text = WebClient.dialogTexts[7];
    // Reference compare: rewrapping happens only when a new text object is shown.
    if (text != this.wrapped) {
      this.wrapped = text;
      // 2 pixels of margin on each side.
      this.lines = text == null ? new char[0][] : Util.wrapText(text, w - 4, font);
    }
    // Height 320 with bars of 20 and lines of 18 fits (320 - 40) / 18 = 15 lines; never fewer than
    // 1.
    this.visibleLines = Math.max(1, (h - 2 * bar) / lineHeight);
    // Clamps the scroll again after a rewrap or a resize.
    scroll(0);
    g.setColor(0x2A303F);
    for (int i = 0; i < this.visibleLines && tab.scroll + i < this.lines.length; i++) {
      char[] line = this.lines[tab.scroll + i];
      g.drawChars(line, 0, line.length, 2, bar + 1 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
    }

    if (RenderSettings.richText) {
      g.drawGradientLines(0x5C8CEB, 0x1B3F8F, 0, 0, w, bar, 0, false);
      g.drawStripedBar(new int[] { 0x3A6FD8, 0x2F63D8, 0x1B3F8F }, 0, h - bar, w, bar, true);
    }
    else {
      g.setColor(0x2F63D8);
      g.fillRect(0, 0, w, bar);
      g.fillRect(0, h - bar, w, bar);
    }
    g.setColor(0xFFFFFF);
    g.drawAlignedString(tab.title == null ? "" : tab.title, 2, 0, w - 4, bar, 1, 2);
    // The status message while loading, otherwise the URL.
    String status = tab.status > 0 ? WebClient.statusMessages[tab.status - 1] : tab.url;
    g.drawAlignedString(status == null ? "" : status, 2, h - bar, w - 4, bar, 1, 2);
  }
}
