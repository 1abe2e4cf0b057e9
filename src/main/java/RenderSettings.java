/**
 * Result of the loading screen's drawing-speed test: with rich text off, the home screen draws
 * plain fills instead of gradients.
 */
final class RenderSettings
{
  static boolean richText = true;

  /**
   * Keeps the setting for later starts and redraws the home screen with it.
   */
  static void apply() {
    // Stored as one byte, 1 or 0; load reads byte 0.
    Storage.save("render", new byte[] { (byte) (richText ? 1 : 0) });
    if (WebClient.homeScreen != null)
      WebClient.homeScreen.requestRepaint();
  }

  static void load() {
    byte[] data = Storage.load("render");
    // With nothing stored, richText keeps its default true.
    if (data != null)
      richText = data[0] != 0;
  }
}
