import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * Big-endian shorts in byte buffers, and the socket reachability check.
 */
final class ByteCodec
{
  static int readShort(byte[] buf, int off) {
    // The short cast sign-extends: bytes 0xFF 0xFE read as -2, not 65534.
    return (short) ((buf[off] & 0xFF) << 8 | buf[off + 1] & 0xFF);
  }

  static void writeShort(byte[] buf, int off, int value) {
    buf[off] = (byte) (value >> 8);
    buf[off + 1] = (byte) value;
  }

  /**
   * Whether a socket to "host:port" connects; the connection is closed again.
   */
  static boolean isReachable(String hostPort) {
    Connection c = null;
    try {
      // Opening the socket is the whole check; any failure counts as unreachable.
      c = Connector.open("socket://" + hostPort);
      return true;
    }
    catch (Exception e) {
      return false;
    }
    finally {
      Util.close(c);
    }
  }
}
