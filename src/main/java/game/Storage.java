/*
 * Saves and loads the game's progress as one record of plain ints in a named record store. The
 * record holds 3 stats and 20 best scores (92 bytes), plus 112 cell states and 7 extra values when
 * stats[1] is 1 (568 bytes in all). Saving deletes the store and writes a fresh record; loading
 * reads the first record into the caller's arrays. Errors are swallowed without any report.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class Storage {

    private static RecordStore openStore(String name) {
        try {
            return RecordStore.openRecordStore(name, true);
        } catch (Exception ex) {
            return null;
        }
    }

    private static void closeStore(RecordStore rs) {
        try {
            rs.closeRecordStore();
        } catch (Exception ex) {}
    }

    private static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {}
    }

    public static void saveData(String name, int[] stats, int[] highScores, int[] cellsSaved, int[] cfg) {
        try {
            deleteStore(name);
            RecordStore rs = openStore(name);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);
            for (int i = 0; i < 3; i++) {
                out.writeInt(stats[i]);
            }
            for (int i = 0; i < 20; i++) {
                out.writeInt(highScores[i]);
            }
            if (stats[1] == 1) {
                for (int i = 0; i < 112; i++) {
                    out.writeInt(cellsSaved[i]);
                }
                for (int i = 0; i < 7; i++) {
                    out.writeInt(cfg[i]);
                }
            }
            rs.addRecord(byteOut.toByteArray(), 0, byteOut.toByteArray().length);
            closeStore(rs);
        } catch (Exception ex) {}
    }

    public static boolean loadData(String name, int[] stats, int[] highScores, int[] cellsSaved, int[] cfg) {
        try {
            RecordStore rs = openStore(name);
            RecordEnumeration re = rs.enumerateRecords(null, null, true);
            try {
                ByteArrayInputStream byteIn = new ByteArrayInputStream(rs.getRecord(re.nextRecordId()));
                DataInputStream in = new DataInputStream(byteIn);
                for (int i = 0; i < 3; i++) {
                    stats[i] = in.readInt();
                }
                for (int i = 0; i < 20; i++) {
                    highScores[i] = in.readInt();
                }
                // The stats[1] value just read decides whether board data follows, which matches
                // how saveData wrote it.
                if (stats[1] == 1) {
                    for (int i = 0; i < 112; i++) {
                        cellsSaved[i] = in.readInt();
                    }
                    for (int i = 0; i < 7; i++) {
                        cfg[i] = in.readInt();
                    }
                }
            } catch (InvalidRecordIDException ex) {}
            closeStore(rs);
        } catch (Exception ex) {}
        return false;
    }

}
