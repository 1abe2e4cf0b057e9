/**
 * Calls NetworkUtil.sendPending only when the fixed host check returns false and pending data
 * exists.
 */
final class HostCheckThread extends Thread {
	public final void run() {
		if (ByteCodec
				.isReachable("host.example:18074")) {
			return;
		}
		if (NetworkUtil.hasPending()) {
			NetworkUtil.sendPending();
		}
	}
}
