/**
 * Checks FileOperation.succeeded for its owner, calls FileOperation.finish either way, then
 * reports onSuccess or onError to the owner's listener.
 */
final class CompletionThread extends Thread
{
  private final FileOperation owner;

  CompletionThread(FileOperation owner)
  {
    this.owner = owner;
  }

  public final void run() {
    if (FileOperation.succeeded(this.owner)) {
      FileOperation.finish(this.owner);
      this.owner.listener.onSuccess();
    }
    else {
      FileOperation.finish(this.owner);
      this.owner.listener.onError();
    }
  }
}
