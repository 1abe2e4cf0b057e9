/*
 * MIDlet that shows the loading canvas, checks the network and then builds and starts the home
 * screen. The first startApp does this setup once; the BrowserCanvas constructor makes itself
 * current and starts its own thread, which later hands the display to homeScreen and sets
 * canvasFinished. On a resume after pauseApp, startApp re-shows either the loading canvas or, once
 * that has finished, the current screen. The static string tables hold the English interface text
 * and are read by index.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class WebClient extends MIDlet
{
  public Display display;// 显示类
  /**
   * Set by pauseApp and cleared at the end of every startApp; only a start that follows a pause
   * re-shows a screen.
   */
  private boolean paused;
  // 启动标识
  private boolean firstStart = true;

  /**
   * Set by the loading canvas's run when it ends; from then on a resume no longer brings the
   * canvas back.
   */
  public boolean canvasFinished = false;
  public boolean hasNetwork = false;

  // 首页实例
  public static MainScreen homeScreen = null;
  /**
   * Also assigned inside the BrowserCanvas constructor, so it is set before new returns.
   */
  public BrowserCanvas browserCanvas;
  // 程序实例
  public static WebClient instance;
  public WebClient() {
    instance = this;
  }

  protected void startApp() {
    // The full setup runs once per successful start; later calls skip straight to the resume
    // handling.
    if (firstStart) {
      firstStart = false;

      try {
        this.display = Display.getDisplay(this);
        // Creating the canvas already makes it current and starts its animation thread, so the
        // loading screen shows during the steps below.
        this.browserCanvas = new BrowserCanvas(this);

        Util.init(this);

        // One network check result is kept in three places: the MIDlet, the canvas and the local
        // networkReady passed to homeScreen.start.
        boolean networkReady = this.hasNetwork = this.browserCanvas.networkReady = Util.checkNetwork(
                MainScreen.networkConfig);
        // The drawing-speed test in BrowserCanvas.render runs only when the network check passed:
        // drawn false means it is still due.
        this.browserCanvas.drawn = !this.browserCanvas.networkReady;
        // State 1 puts the first status text on screen; setState waits for the paint.
        this.browserCanvas.setState(1);

        // With the test still due, a 500 ms pause lets the canvas's repaints run before MainScreen
        // is built.
        try {
          if (!this.browserCanvas.drawn)
            Thread.sleep(500L);
        }
        catch (Exception ex2) {
        }
        // MainScreen is created only after the check, and start receives the same network result
        // the canvas got.
        homeScreen = new MainScreen(this);
        homeScreen.start(networkReady);

      }
      catch (Throwable ex) {
        // Setup runs again at the next startApp.
        this.firstStart = true;
        this.display.setCurrent(homeScreen);
      }
    }

    // On resume: if the loading screen has ended or never existed, the current displayable is set
    // again, falling back to the home screen; otherwise the loading canvas is shown again.
    if (this.paused) {
      if ((this.canvasFinished) || (this.browserCanvas == null)) {
        if (this.display.getCurrent() != null)
          this.display.setCurrent(this.display.getCurrent());
        else {
          this.display.setCurrent(homeScreen);
        }
      }
      else if (this.browserCanvas != null) {
        this.display.setCurrent(this.browserCanvas);
      }
    }
    // Cleared on every start, so a later start re-shows a screen only after another pauseApp.
    this.paused = false;
  }

  protected void pauseApp() {
    this.paused = true;
  }

  /**
   * Only the home screen is shut down; before it exists nothing is done.
   */
  protected void destroyApp(boolean unconditional) {
    if (homeScreen != null)
      homeScreen.shutdown();
  }

  /**
   * Shows the saved key bindings in the home screen's menu labels.
   */
  public void applyKeyMap() {
    if (homeScreen != null)
      homeScreen.updateCommands();
  }
  // 默认语言资源
  public static final String[] tabMenuItems = { "Open ", "navigation ",
		"Tools", "Phone", "Settings ", "Exit ",
		"Home", "Enter URL", "quick search ",
		"Bookmark", "Search", "Site", "Faq",
		"Refresh", "Back", "Forward", "Save Target As",
		"System Settings ", "Display Settings",
		"Network Settings ", "Browser Settings ",
		"Forward", "Back", "window", "next", "A",
		"New Tab", "Close Tab", "Background",
		"New Tab", "Open ", "Bookmark It",
		"Refresh", "Send SMS", "Personal Settings",
		"Copy ", "Selected Text ",
		"Selected Link ", "current screen",
		"File Browser", "document ",
		"Download Manager", "Save Target As",
		"shortcut keys", "Restore default",
		"Clear History", "Find ",
		"Enlarge picture", "page content",
		"depositors to the Web site", "Make a Call",
		"Naviro Themes", "Switch Tab",
		"Rotate", "Check Network", "Background",
		"Close Other Tab", "Save picture",
		"Close ", "History", "shortcut menu ",
		"Font Size", "big fonts", "Chinese fonts",
		"small print" };

  /**
   * Index 1 labels both the loading screen's back command and its drawn back label.
   */
  public static final String[] softKeyLabels = { "Menu", "Cancel",
		"Save", "Forward", "Back", "Ok", "",
		"Back", "Switch Tab", "Choice" };

  public static final String[] inputLabels = { "Ok",
		"Cancel", "Empty", "Paste", "Input history " };

  /**
   * Empty strings still take an index, so deleting one would shift every later entry in this
   * table.
   */
  public static final String[] statusMessages = { "Connecting network ",
		"receiving data  ", "download pictures ",
		"Open page ", "page refresh ", "", "", "",
		"", "", "", "", "", "", "load cache pages " };

  public static final String[] errorMessages = {
		"JAVA program have abnormal", "", "",
		"",
		"Low Memory! please clear cache, or close useless tab",
		"RMS use of space" };

  public static final String[] errorPageTexts = { "open page error！",
		"error code：",
		" *Please check the network configuration is correct ",
		" *Please check the URL is correct ",
		" *This site may be temporarily unavailable or too busy, please try again later ",
		"Please try the following steps：", "Back",
		"Retry ", "Home", "Try Search", "NAVIRO Error" };

  public static final String[] settingsLabels = { "Font Size", "small ",
		"In", "big ", "Picture Quality",
		"No Image", "micro", "low color", "standard ",
		"full-color", "Check Finish-Network is Ok ",
		"Mobile Monternet ", "Direct Internet",
		"cache pages ", "text of subparagraph",
		"download type", "Use Default Browse", "HTTP",
		"pre-read type", "clearance ", "Open", "", "Smooth Scrolling",
		"Full-Screen", "System Settings ",
		"preservation success", "Secondary Connection",
		"Save landing information", "Auto Login ",
		"Browser Type", "User-Agent",
		"WAPcompression transit", "Browser", "page optimization",
		"Content Folding", "do not use sub", "do not use",
		"UA Type ", "Shadow connection (Connection will Continue till Exit)",
		"Background Light Settings ", "Rotate Settings",
		"left horizontal screen", "Right horizontal screen",
		"scroll bar settings", "Do not set", "Proxy Server Settings",
		"default agent", "Pop-up Info",
		"do not receive", "receiver " };

  public static final String[] dialogTexts = { "Button", "Reset",
		"Please enter the URL", "Search", "",
		"Please select", "Network Mode ",
		"Check Network Settings,Try again for completion of the Naviro initialization",
		"Recommendations NAVIRO quit and re-initialized,",
		"Bookmark", "History", "More ", "Un Specified", "",
		"", "", "", "",
		"\"OK\" to call the built-in browser to download and install the real-time; according to continue to identify, nokia s40 phone from the need to download the process. \"Cancel\" will be used to download Resume break point, can not be installed immediately.",
		"unnamed", "Please enter keyword ", "Traffic statistics ",
		"Image", "mobile phone number",
		"news content", "Send", "Tell a Friend",
		"NAVIRO phone's browser to allow mobile phones change the computer! WWW stations and WAP rapid tour stops, music, pictures, web pages easy to download, E-mail feature allows you to send and receive free, strong recommendation!! In wap.naviro.example download.",
		"messages sent ", "Prompt",
		"\"Sure to Exit? \"  You're Using Naviro 6.3 Final English, translated by ~jsmith~ ?",
		"pixel ", "Prompt", "Copy Failure",
		"clipboard is empty!", "Clipboard", "Ok",
		"Modified", "Delete", "Delete All", "Back",
		"registration", "page attributes ",
		"Page URL", "Link URL", "Image URL", "Available Memory",
		"Total Memory", "operate successful!",
		"Confirmation to do this?", "operation failed!", "browser...",
		"No input records!", "Page URL:",
		"Focus Picture URL:", "Focus link URL:",
		"page title:", "Number of Images:", "number of objects:",
		"Total Memory:", "Available Memory:",
		"From", "download ", "page cache", "Input history ",
		"Visited history", "Traffic", "COOKIES",
		"Clear Successfully!", "Editor", "Error ",
		"Search Engine", "To limit the number of window",
		"“OK\" to call the built-in browser to download, instant installation; click OK to continue, nokia s40 mobile phones need to withdraw from the process to download. \"Cancel\" will use HTTP to download and can not immediately install",
		"NAVIRO browser allows you to change the computer phone! WWW stations and WAP rapid tour stops, music, pictures, web pages easy to download, E-mail feature allows you to send and receive free! Download wap.naviro.example",
		"Image", "Screen adaptation ", "file name ",
		"Installation", "Open ", "Save", "Cancel",
		": with its own browser to download and install",
		": with its own browser to download and open the file",
		": using NAVIRO download files and save to your phone", "small tips ",
		": automatically withdraw from the NAVIRO and download and install its own browser",
		": automatic NAVIRO quit and bring their own browser to download files",
		"Preview: direct view the file contents" };

  public static final String[] bookmarkLabels = { "Bookmark", "Menu",
		"Back", "Open ", "Add", "Add Bookmark",
		"New Directory", "management ",
		"Editor", "Move", "Down", "Move Bookmark",
		"synchronous management ", "Delete", "Delete All",
		"Export ", "Import ", "Add Bookmark",
		"New Directory", "Title", "path", "Save",
		"Edit bookmark ", "Modify Directory ",
		"Ok", "Confirmed to Delete a Bookmark?",
		"directory ", "/", "Confirmed to Delete all Bookmarks?",
		"input incomplete, please fill out the complete continue!",
		"Synchroniz Bookmarks", "Open in Back",
		"same name bookmark already exists, you want to overwrite the original bookmarks?" };

  public static final String[] shortcutLabels = { "Restore default",
		"Un Specified", "The shortcut keys can not be changed!",
		"preservation success!" };

  public static final String[] updateLabels = {
		"Check for Updates", "Show Details",
		"server busy, please wait to update！",
		"upgrade package download address (with its own browser download):",
		"update failed", "download the guide to install Address",
		"client upgrade" };

  public static final String[] omaLabels = { "OMA Download",
		"Oma identified through the agreement to download files?",
		"Type", "Name", "Size", "Vendor", "ObjectURI",
		"InstallNotifyURI", "NextURI", "InstallParam",
		"OMA description of the error, OjbectURI does not exist" };

  public static final String[] fileLabels = { "File System", "Back",
		"Menu", "Open ", "Delete", "Copy ", "Paste",
		"Rename ", "Operation", "Attribute",
		"location ", "Size ", "Modified", "Readable",
		"may write", "Hidden", "Name",
		"copy success, select the folder and paste.",
		"Please copy files!", "Select Directory ",
		"Exit ", "Select File ", "file operation failed!",
		"download ", "file name ", "Please enter file name ",
		"Save Path", "lease select the directory",
		"Save", "*Please check the file name is too long",
		"*Please check the file name contains special characters",
		"file already exists, if want to save, please amend the file name!",
		"failure to create file：",
		"proposal to modify the file permissions browser.",
		"Please try another directory " };

  public static final String[] downloadLabels = { "Switch Window",
		"Exit", "Download Manager", "Stop Download",
		"Continue Download ", "Re-download ",
		"Delete tasks", "Wait...", "Stoped ",
		"completed ", "Error ", "Delete Source File",
		"Already downloaded task", "Current Downloading",
		"", "Detailed information", "Save Path",
		"file size ", "Already Downloaded",
		"speed", "File Browser", "support HTTP",
		"Delete All", "failure to create file",
		"Uploading Data..", "Disk Space", "Surplus",
		"New Download", "Downloading", "Has Download" };

  public static final String[] themeLabels = { "Naviro Themes",
		"black temptation", "Pink Lady ",
		"Classic Theme", "Night mode" };

  /**
   * Read by index in BrowserCanvas: 0 is the status header, 1 to 6 and 8 the state texts, 7 the
   * cancel text, 11 the standalone finish text and 12 to 16 the rotating tips.
   */
  public static final String[] loadingTexts = { "Initialization",
		" NAVIRO ", " Configuration Data", " Dynamic Data", " Checking Updates ",
		" Updating Data", "Enter NAVIRO", " Cancel", " Testing Network ",
		" Welcome in NAVIRO 6.3", " Starting ", " Testing Network Finished",
		"use GPRS monthly package to reduce traffic charges。",
		"You can open multiple windows at the same time to browse the Web。",
		"support page compression technology, browsing faster and more provinces。",
		"super download features, make the best use of the hands of excellent resources。",
		"default shortcut keys, operating more arbitrary。",
		"interconnection failure ",
		"recommended links on the opening of local operators GPRS related businesses。",
		"mobile card: ", "Unicom card: ", "Click here for dial-up",
		"Click here to enter Home" };

  public static final String[] newTabLabels = { "Ok",
		"Open new Tab ", "Symbol / Paste", "Empty",
		"Back", "Delete" };
}
