/**
 * One tab of the home screen: its page and the loader that fills it.
 */
final class BrowserTab
{
  PageLoader loader = null;

  String url = null;

  String title = null;

  /**
   * The page's text without tags, or the error page; null before a page is shown.
   */
  String text = null;

  /**
   * 0 when idle, otherwise one more than the index of the message in WebClient.statusMessages.
   */
  int status = 0;

  /**
   * First line of the page shown.
   */
  int scroll = 0;

  /**
   * Each status change repaints the home screen once it exists, so the status bar follows the
   * load.
   */
  void setStatus(int status) {
    this.status = status;
    if (WebClient.homeScreen != null)
      WebClient.homeScreen.requestRepaint();
  }
}
