import javax.microedition.rms.RecordStore;

/**
 * Small records kept apart from the main save: one record store per id, named "extra" + id.
 */
public class GameListener {

    /** Writes data as the record of id, creating or overwriting it. */
    public static void store(int id, byte[] data) {
        // Each id has a store of its own, so records of different ids never share one.
        writeRecord("extra" + id, data);
    }

    /** The stored record of id, or null when nothing is stored. */
    public static byte[] load(int id) {
        return readRecord("extra" + id);
    }

    /** Writes data as the one record of the store name, creating or overwriting it (also the main save's). */
    static void writeRecord(String name, byte[] data) {
        RecordStore rs = null;
        try {
            // true creates the store on the first write.
            rs = RecordStore.openRecordStore(name, true);
            // The store only ever holds one record, and the first record of a store has id 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /** The one record of the store name, or null when nothing is stored. */
    static byte[] readRecord(String name) {
        RecordStore rs = null;
        try {
            // false: reading never creates a store, and a missing one throws, which gives null
            // below.
            rs = RecordStore.openRecordStore(name, false);
            return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
        } catch (Exception e) {
            // no such store yet
            return null;
        } finally {
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
