import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A file operation through JSR-75 FileConnection that reports through a CompletionThread.
 */
final class FileOperation
{
  final OperationListener listener;

  private FileConnection file = null;

  private boolean done = false;

  FileOperation(OperationListener listener) {
    this.listener = listener;
  }

  /**
   * Renames the file at url to newName (a name in the same folder), then reports.
   */
  void rename(String url, String newName) {
    // A failure leaves done false; the CompletionThread is started either way, and succeeded
    // reports done.
    try {
      this.file = (FileConnection) Connector.open(url);
      this.file.rename(newName);
      this.done = true;
    }
    catch (Exception e) {
    }
    new CompletionThread(this).start();
  }

  static boolean succeeded(FileOperation op) {
    return op.done;
  }

  /**
   * The connection rename opened stays open until this runs.
   */
  static void finish(FileOperation op) {
    Util.close(op.file);
    op.file = null;
  }

  /**
   * Whether the temporary file exists and no file holds the original name yet.
   */
  static boolean verify(String original, String temp) {
    return exists(temp) && !exists(original);
  }

  /**
   * An error while opening the URL counts as absent.
   */
  private static boolean exists(String url) {
    FileConnection c = null;
    try {
      c = (FileConnection) Connector.open(url);
      return c.exists();
    }
    catch (Exception e) {
      return false;
    }
    finally {
      Util.close(c);
    }
  }
}
