/*
 * Keeps a three-entry high-score list of name, score and percentage points for one difficulty,
 * mirrored in a record store named at construction. The constructor loads the list and seeds an
 * empty store with the default entries, creating records 1 to 3. addScore later overwrites those
 * records in place with setRecord. isHighScore uses the same comparison as addScore, so any score
 * it accepts will be inserted.
 */
package Ixlavik;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class HighScoreTable {
    /**
     * Parallel arrays kept in descending score order; index i of each array belongs to the same
     * entry.
     */
    public String[] names = {"Empty", "Empty", "Empty"};
    public int[] scores = {0, 0, 0};
    public int[] points = {0, 0, 0};
    public String recordName;

    public HighScoreTable(String recordName) {
        this.recordName = recordName;
        loadScores(recordName);
    }

    /**
     * Inserts at the first slot whose score is lower or equal, so a tie places the new entry above
     * the old one; entries below shift down and the last is dropped. Example: scores 50, 30, 10
     * and a new 30 give 50, 30 (new), 30. A score below all three changes nothing and writes
     * nothing.
     */
    public void addScore(int score, String name, int points) {
        System.out.println("addHighScore " + score + " " + name + " " + points);
        for (int i = 0; i < names.length; i++) {
            if (score >= scores[i]) {
                // Shifting runs from the bottom up so that each entry is copied before it is
                // overwritten.
                for (int j = names.length - 1; j > i; j--) {
                    scores[j] = scores[j - 1];
                    names[j] = names[j - 1];
                    this.points[j] = this.points[j - 1];
                }
                scores[i] = score;
                names[i] = name;
                this.points[i] = points;

                // After any insertion the whole table is rewritten to records 1 to 3.
                RecordStore rs = null;
                try {
                    rs = RecordStore.openRecordStore(recordName, true);
                    int size = names.length;
                    for (int j = 0; j < size; j++) {
                        System.out.println("j==" + j + " " + names[j] + " " + scores[j] + " " + this.points[j]);
                        if (j == 3) {
                            break;
                        }
                        // Each record holds the name as writeUTF and then two ints; loadScores
                        // reads them back in this same order, so both layouts must stay in step.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream(3 * 4);
                        DataOutputStream dos = new DataOutputStream(baos);
                        dos.writeUTF(names[j]);
                        dos.writeInt(scores[j]);
                        dos.writeInt(this.points[j]);
                        dos.flush();
                        dos.close();
                        byte[] bytes = baos.toByteArray();
                        rs.setRecord(j + 1, bytes, 0, bytes.length);
                        baos = null;
                        bytes = null;
                        System.gc();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (rs != null) {
                        try {
                            rs.closeRecordStore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only one insertion is made per call.
                break;
            }
        }
        System.out.println("end of addHighScore");
    }

    /**
     * Reads records 1 to names.length if the store has any records, else adds one record per
     * default entry. On an error, entries not yet read keep their in-memory defaults.
     */
    public void loadScores(String recordName) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, true);
            if (rs.getNumRecords() > 0) {
                for (int i = 0; i < names.length; i++) {
                    byte[] data = rs.getRecord(i + 1);
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
                    names[i] = dis.readUTF();
                    scores[i] = dis.readInt();
                    points[i] = dis.readInt();
                    System.out.println(names[i] + " " + scores[i] + " " + points[i]);
                }
            } else {
                for (int i = 0; i < names.length; i++) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(3 * 4);
                    DataOutputStream dos = new DataOutputStream(baos);
                    dos.writeUTF(names[i]);
                    dos.writeInt(scores[i]);
                    dos.writeInt(points[i]);
                    dos.flush();
                    dos.close();
                    byte[] bytes = baos.toByteArray();
                    rs.addRecord(bytes, 0, bytes.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True when score is at least the lowest stored score; ties count.
     */
    public boolean isHighScore(int score) {
        for (int i = 0; i < names.length; i++) {
            if (score >= scores[i]) {
                return true;
            }
        }
        return false;
    }
}
