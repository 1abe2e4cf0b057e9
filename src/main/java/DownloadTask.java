/**
 * Mutable record of one download: names and paths, type and priority, size and progress, its
 * connection, start time and retries.
 */
final class DownloadTask
{
  String title = null;

  String path = null;

  String savePath = null;

  String mimeType = null;

  short status = 0;

  byte type = 0;

  byte priority = -1;

  Object data = null;

  String url = null;

  String tempName = null;

  int size = 0;

  int progress = 0;

  DownloadConnection connection = null;

  long startTime = 0L;

  int retryCount = 0;
}
