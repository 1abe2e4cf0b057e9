import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that draws through an OffsetGraphics and hands key presses to handleKey.
 */
public abstract class BaseCanvas extends Canvas
{
  /**
   * One wrapper serves every paint; each paint binds it to that call's Graphics before render
   * draws.
   */
  private final OffsetGraphics graphics = new OffsetGraphics(null);

  protected void paint(Graphics g) {
    this.graphics.setGraphics(g);
    render(this.graphics);
  }

  protected void keyPressed(int keyCode) {
    handleKey(keyCode);
  }

  public final void requestRepaint() {
    repaint();
  }

  public abstract void render(OffsetGraphics g);

  public abstract void handleKey(int keyCode);
}
