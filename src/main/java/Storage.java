import javax.microedition.rms.RecordStore;

/**
 * One RMS record store per setting, each holding its data in record 1.
 */
final class Storage
{
  static byte[] loadKeyMap() {
    return load("keymap");
  }

  static void saveKeyMap(byte[] data) {
    save("keymap", data);
  }

  /**
   * The stored bytes, or null when nothing is saved.
   */
  static byte[] load(String name) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(name, false);
      // Data always lives in record 1: save adds it to an empty store and overwrites it
      // afterwards.
      return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
    }
    catch (Exception e) {
      // A missing store (not created here) or any other failure gives null.
      return null;
    }
    finally {
      close(rs);
    }
  }

  static void save(String name, byte[] data) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(name, true);
      if (rs.getNumRecords() == 0)
        rs.addRecord(data, 0, data.length);
      else
        rs.setRecord(1, data, 0, data.length);
    }
    catch (Exception e) {
    }
    finally {
      close(rs);
    }
  }

  private static void close(RecordStore rs) {
    try {
      if (rs != null)
        rs.closeRecordStore();
    }
    catch (Exception e) {
    }
  }
}
