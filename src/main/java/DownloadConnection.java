/*
 * Runs one download on its own thread: it marks the task as downloading, copies the HTTP body in
 * 1024-byte chunks into the task's temporary file while adding to its progress, and records
 * fetched or failed. A fetched task goes to a VerifyThread with the task, its temp name and its
 * final path, and a failed one goes to the listener's onError.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Fetches a task's URL over HTTP into its temporary file on a thread of its own, then hands the
 * task to a VerifyThread.
 */
final class DownloadConnection extends Thread
{
  static final short DOWNLOADING = 1;

  static final short FETCHED = 2;

  static final short FAILED = -1;

  private final DownloadTask task;

  private final OperationListener listener;

  DownloadConnection(DownloadTask task, OperationListener listener) {
    this.task = task;
    this.listener = listener;
  }

  public void run() {
    HttpConnection http = null;
    InputStream in = null;
    FileConnection file = null;
    OutputStream out = null;
    this.task.startTime = System.currentTimeMillis();
    this.task.status = DOWNLOADING;
    try {
      http = (HttpConnection) Connector.open(this.task.url);
      if (http.getResponseCode() != HttpConnection.HTTP_OK)
        throw new Exception();
      // getLength gives -1 when the server sends no length, so size is then -1.
      this.task.size = (int) http.getLength();
      this.task.mimeType = http.getType();
      in = http.openInputStream();
      file = (FileConnection) Connector.open(this.task.tempName);
      // Truncating an existing temp file keeps bytes of an earlier attempt from outliving the new
      // data.
      if (file.exists())
        file.truncate(0);
      else
        file.create();
      out = file.openOutputStream();
      byte[] buf = new byte[1024];
      int n;
      while ((n = in.read(buf)) > 0) {
        out.write(buf, 0, n);
        this.task.progress += n;
      }
      this.task.status = FETCHED;
    }
    catch (Exception e) {
      this.task.status = FAILED;
    }
    finally {
      Util.close(out);
      Util.close(file);
      Util.close(in);
      Util.close(http);
    }
    // This is checked after finally, so all four resources are closed before verification or the
    // error report.
    if (this.task.status == FETCHED)
      new VerifyThread(new VerifyJob(new Object[] { this.task, this.task.tempName, this.task.path },
          this.listener)).start();
    else
      this.listener.onError();
  }
}
