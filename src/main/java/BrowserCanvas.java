/*
 * Shows a loading screen during startup: a centred logo, a rotating tip, a status line chosen by
 * the code given to setState, and an animated row of six dots. The constructor makes the canvas
 * current and starts run on its own thread, which repaints every 300 ms and, after state 99, hands
 * the display to the home screen. The back command, or in soft-key mode the listed keys or a tap
 * on the drawn back label, sets exitFlag to -1; render then shows the cancel text and run stops
 * the active tab's loader. Outside standalone mode, the first render after a successful network
 * check also times a full-screen text draw.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BrowserCanvas extends BaseCanvas
  implements Runnable, CommandListener
{
  private WebClient client = null;

  private Display display = null;

  private int canvasWidth = 0;

  private int canvasHeight = 0;

  /**
   * Status code from setState: render has texts for 1–3, 20–23, 50, 51 and 99 and shows only the
   * header for other values; run ends on 99.
   */
  private int state = 0;

  private int backX = 0;

  private int backY = 0;

  private long lastAnimTime = System.currentTimeMillis();

  private int textIndex = 12;

  private int dotIndex = 0;

  private Font font = null;

  /**
   * Becomes -1 when the user cancels; render and run poll it rather than acting at once.
   */
  byte exitFlag = 0;

  private Command backCommand = new Command(WebClient.softKeyLabels[1], Command.BACK, 0);

  boolean networkReady = false;

  /**
   * False only while the one-time drawing-speed test in render is still due; WebClient clears it
   * only when the network check passed.
   */
  boolean drawn = true;

  private boolean standalone = false;

  private boolean notifiedShown = false;

  private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  private int lineHeight = 0;

  private Image logo = null;

  public BrowserCanvas(WebClient client)
  {
    this(client, false);
  }

  /**
   * Publishes itself to the client, fixes the row height, shows itself, then reads the size so it
   * reflects full-screen mode, and starts run.
   */
  public BrowserCanvas(WebClient client, boolean standalone) {
    if (!standalone)
    {
      Util.prepare();
    }

    this.client = client;
    // Published before setCurrent, whose showNotify starts a network check that reports here.
    client.browserCanvas = this;

    this.display = client.display;

    this.standalone = standalone;

    this.notifiedShown = false;
    try
    {
      if (!MainScreen.usesCommands())
      	setFullScreenMode(true);
    }
    catch (Throwable e) {
    }
    // Small font height plus 2, or for small fonts of 9 px or less the large font height plus 1: a
    // 14 px large font gives 15.
    this.lineHeight = (this.smallFont.getHeight() + 2);

    if (this.smallFont.getHeight() <= 9) {
      this.lineHeight = (Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight() + 1);
    }

    this.display.setCurrent(this);
    this.canvasWidth = getWidth();
    this.canvasHeight = getHeight();

    this.font = Util.getFont();

    this.logo = Util.loadImage("30");

    if (MainScreen.usesCommands()) {
    	addCommand(this.backCommand);
    	setCommandListener(this);
    }

    requestRepaint();

    new Thread(this).start();
  }

  /**
   * In standalone mode only, and only on the first showing, asks the home screen to open a page.
   */
  protected final void showNotify()
  {
    if ((this.standalone) && (!this.notifiedShown)) {
      WebClient.homeScreen.openUrl(null, "naviro.example", null, 0, null, 6, -1);

      this.notifiedShown = true;
    }
  }

  protected final void sizeChanged(int w, int h) {
    this.canvasWidth = w;
    this.canvasHeight = h;
  }

  public final void commandAction(Command c, Displayable s) {
    if (this.backCommand == c)
      this.exitFlag = -1;
  }

  /**
   * The listed codes cancel only when the canvas draws its own soft keys; every key press
   * repaints.
   */
  public final void handleKey(int keyCode)
  {
    if (((keyCode == -7) || (keyCode == -22) || 
      (keyCode == 22) || 
      (keyCode == 67) || 
      (keyCode == 68) || 
      (keyCode == 106) || 
      (keyCode == -203) || 
      (keyCode == 112) || 
      (keyCode == 57346)) && 
      (!MainScreen.usesCommands())) {
      this.exitFlag = -1;
    }

    repaint();
  }

  /**
   * Hits whenever the tap lies strictly right of and below the label's top-left corner, as stored
   * by the last render.
   */
  protected final void pointerPressed(int x, int y)
  {
    if ((x > this.backX) && (y > this.backY) && 
      (!MainScreen.usesCommands()))
    {
      this.exitFlag = -1;
    }
  }

  public final void render(OffsetGraphics g)
  {
    try
    {
      this.canvasWidth = getWidth();
      this.canvasHeight = getHeight();

      // Runs once only: drawn is set at the end, and standalone mode or a failed network check
      // skips it.
      if ((this.networkReady) && (!this.drawn) && (!this.standalone)) {
        long interval = 280L;

        // 用中文字符铺满屏幕，测量绘制耗时
        g.setFont(this.font);
        int charWidth = this.font.stringWidth("\u5668");
        int charHeight = this.font.getHeight();
        int cols = getWidth() / charWidth;
        int rows = getHeight() / charHeight;
        char[] chars = new char[cols];
        Thread.yield();
        long start = System.currentTimeMillis();
        int y = 0;
        char ch = '\u4f60';
        for (int row = 0; row < rows; row++) {
          for (int col = 0; col < chars.length; col++) {
            ch = (char) (ch + 2);
            chars[col] = ch;
          }
          g.drawString(String.valueOf(chars), 0, y, Graphics.TOP | Graphics.LEFT);
          y += charHeight;
        }
        // A fill slower than 280 ms turns rich text off and applies the setting.
        if (System.currentTimeMillis() - start > interval) {
          RenderSettings.richText = false;
          RenderSettings.apply();
        }

        this.drawn = true;
      }

      g.setColor(1052946);
      g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);

      int lineHeight = this.lineHeight;
      // Spacing is 1/32 of width and height, and margin is the wrap width: width 240 gives gap 7
      // and margin 226.
      int gap = this.canvasWidth >> 5;
      int gapy = this.canvasHeight >> 5;
      int margin = this.canvasWidth - (gap << 1);
      int bottom = MainScreen.usesCommands() ? this.canvasHeight : this.canvasHeight - lineHeight - 8;
      int count = this.canvasWidth > 144 ? 2 : 3;
      int maxspace = 0;

      long now = System.currentTimeMillis();
      if (now - this.lastAnimTime > 3000L) {
        this.textIndex = ((this.textIndex + 1 > 16) ? 12 : this.textIndex + 1);

        this.lastAnimTime = now;
      }
      char[][] lines = Util.wrapText(WebClient.loadingTexts[this.textIndex], margin, this.smallFont);

      if (this.logo == null)
        this.logo = Util.loadImage("30");

      int imgw = this.logo != null ? this.logo.getWidth() : 50;
      int imgh = this.logo != null ? this.logo.getHeight() : 50;
      int imgx = this.canvasWidth - imgw >> 1;
      int imgy = 0;

      // Room left above the logo after the logo, five gapy, count+1 rows and 11 px, capped at 2/5
      // of margin; at 240×320 in soft-key mode with lineHeight 15, a 50 px logo and count 2, 297 -
      // 156 = 141 is capped to 90, so the logo sits at y 90.
      maxspace = bottom - (imgh + gapy * 5 + lineHeight * (count + 1) + 11);
      if (maxspace > (margin << 1) / 5) {
        maxspace = (margin << 1) / 5;
      }
      imgy = maxspace;

      if (imgy <= 2) {
    	  count = 2;
    	  imgy = 4;
      }

      if (this.logo != null)
        g.drawImage(this.logo, imgx, imgy, Graphics.TOP | Graphics.LEFT);

      int texty = imgy + (imgh + gapy + (gapy >> 1));

      g.setFont(this.smallFont);
      g.setColor(8092798);
      int shown = lines.length > count ? count : lines.length;

      for (int i = 0; i < shown; i++) {
        int offset = (this.canvasWidth - this.smallFont.charsWidth(lines[i], 0, lines[i].length) >> 1);
        g.drawChars(lines[i], 0, lines[i].length, offset, texty + i * lineHeight, Graphics.TOP | Graphics.LEFT);
      }

      int state = this.state;
      byte exitFlag = this.exitFlag;
      String header = this.standalone ? "" : WebClient.loadingTexts[0];
      String message = null;

      if (exitFlag == -1) {
        message = WebClient.loadingTexts[7];
      }
      else
      switch (state) {
      case 1:
        message = header + WebClient.loadingTexts[1];
        break;
      case 2:
        message = header + WebClient.loadingTexts[2];
        break;
      case 3:
        message = header + WebClient.loadingTexts[3];
        break;
      case 20:
      case 21:
      case 22:
      case 23:
        // A 1-based counter follows the network-test text: state 20 shows [1], state 23 shows [4].
        message = header + WebClient.loadingTexts[8] + "[" + (state - 19) + "]";
        break;
      case 50:
        message = header + WebClient.loadingTexts[4];
        break;
      case 51:
        message = header + WebClient.loadingTexts[5];
        break;
      case 99:
        message = header + (this.standalone ? WebClient.loadingTexts[11] : WebClient.loadingTexts[6]);
        break;
      default:
        message = header;
      }

      int left = this.canvasWidth - this.smallFont.stringWidth(message) >> 1;
      int top = texty + (lineHeight * count + gapy);

      g.setColor(3695745);
      g.drawString(message, left, top, Graphics.TOP | Graphics.LEFT);

      int dotCount = 6;
      int dotsX = this.canvasWidth - dotCount * 11 >> 1;
      int dotsY = top + (lineHeight + gapy);

      for (int j = 0; j < dotCount; j++) {
        if (j == this.dotIndex) {
          g.setColor(1276913);
          g.fillRect(dotsX + j * 11, dotsY, 5, 5);

          g.setColor(1194859);
          g.drawRect(dotsX + j * 11 - 1, dotsY - 1, 6, 6);

          g.setColor(1123903);
          g.drawRect(dotsX + j * 11 - 2, dotsY - 2, 8, 8);

          g.setColor(1121321);
          g.drawRect(dotsX + j * 11 - 3, dotsY - 3, 10, 10);
        } else {
          g.setColor(12105912);
          g.fillRect(dotsX + j * 11, dotsY, 5, 5);
        }

      }

      // One step per frame, so the animation speed follows the repaint rate.
      this.dotIndex = (++this.dotIndex % dotCount);

      if (!MainScreen.usesCommands())
      {
        this.backX = (this.canvasWidth - this.smallFont.stringWidth(WebClient.softKeyLabels[1]) - 8);
        this.backY = (this.canvasHeight - lineHeight - 8);
        g.setColor(8092798);

        g.drawString(WebClient.softKeyLabels[1], this.backX, this.backY, Graphics.TOP | Graphics.LEFT);
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * serviceRepaints waits for pending repaints, so the new status is painted before this returns.
   */
  public final synchronized void setState(int state)
  {
    this.state = state;

    requestRepaint();
    serviceRepaints();
  }

  public final void run() {
    try {
      int delay = 300;

      while (true) {
        Thread.sleep(delay);

        // A last frame is requested and the screen stays for one more delay, 300 ms or 1000 ms in
        // standalone mode, before leaving.
        if (this.state == 99)
        {
          requestRepaint();
          if (this.standalone)
            delay = 1000;

          Thread.sleep(delay);
          this.display.setCurrent(WebClient.homeScreen);
          return;
        }

        requestRepaint();
        try {
          // Repeats on every tick while exitFlag is -1; errors here are swallowed so the loop goes
          // on.
          if ((this.exitFlag == -1) && (WebClient.homeScreen != null)) {
            BrowserTab tab = WebClient.homeScreen.getActiveTab();
            if (tab != null) {
              PageLoader loader = tab.loader;
              if (loader != null) {
                loader.stop(true, true);
                tab.setStatus(0);
              }
            }
          }
        }
        catch (Exception ex)
        {
        }
      }
    }
    catch (Throwable t)
    {
      // Any Throwable, including an interrupted sleep, ends the screen: the home screen is shown
      // now, or tried again after 10 s if it was still null.
      try
      {
        if (WebClient.homeScreen != null)
          this.display.setCurrent(WebClient.homeScreen);
        else {
          Thread.sleep(10000);
          this.display.setCurrent(WebClient.homeScreen);
        }
      }
      catch (Exception ex)
      {
      }
    }
    finally
    {
      // Always runs; canvasFinished stops WebClient.startApp from showing this canvas again after
      // a pause.
      this.client.canvasFinished = true;
      this.releaseResources();
    }
  }

  public final void releaseResources() {
    this.font = null;
    this.smallFont = null;
    this.backCommand = null;
    this.logo = null;
  }
}
