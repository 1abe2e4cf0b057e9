/**
 * Told how a download's verification or file operation ended.
 */
interface OperationListener
{
  /**
   * Called when verification or the file operation worked; onError covers failures, failed
   * downloads too.
   */
  void onSuccess();

  void onError();
}
