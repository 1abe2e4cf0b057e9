/**
 * Takes a DownloadTask, temp name and original name from the job's args; if FileOperation.verify
 * passes, sets the task's url to the temp name and completes the job, else calls onError.
 */
final class VerifyThread extends Thread
{
  private final VerifyJob job;

  VerifyThread(VerifyJob job)
  {
    this.job = job;
  }

  public final void run() {
    DownloadTask dlTask = (DownloadTask)VerifyJob.getArgs(this.job)[0];
    String tempFileName = (String)VerifyJob.getArgs(this.job)[1];
    String originalFileName = (String)VerifyJob.getArgs(this.job)[2];

    if (FileOperation.verify(originalFileName, tempFileName)) {
      dlTask.url = tempFileName;
      VerifyJob.complete(this.job);
    }
    else {
      this.job.listener.onError();
    }
  }
}
