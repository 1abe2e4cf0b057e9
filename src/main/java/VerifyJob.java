/**
 * A fetched download waiting for VerifyThread; args are {DownloadTask, temp name, original name}.
 */
final class VerifyJob
{
  final OperationListener listener;

  private final Object[] args;

  VerifyJob(Object[] args, OperationListener listener) {
    this.args = args;
    this.listener = listener;
  }

  /**
   * Static access to the job's arguments.
   */
  static Object[] getArgs(VerifyJob job) {
    return job.args;
  }

  /**
   * Renames the file at the task's url to the original name.
   */
  static void complete(VerifyJob job) {
    String original = (String) job.args[2];
    new FileOperation(job.listener).rename(((DownloadTask) job.args[0]).url,
        original.substring(original.lastIndexOf('/') + 1));
  }
}
