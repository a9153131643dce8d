/*
 * Persists two player names, a level and ten rows of four score integers in a record store. Record
 * 1 holds the names and level, and records 2 to 11 hold one score row each. The constructor loads
 * immediately. On an empty store, load writes the current defaults, so later save calls can
 * overwrite existing record ids with setRecord.
 */
package Ixlavik;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreStore {
  String tag;
  String name1="EMPTY";
  String name2="EMPTY";
  String storeName;
  int level=0;
  /**
   * Ten rows of four ints; row i maps to record i+2.
   */
  int[][] scores={{0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0},
                  {0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0},
                  {0,0,0,0},{0,0,0,0}};
  
  public ScoreStore(String storeName) {
    this.storeName=storeName;
    load(storeName);

  }

  public void load(String name) {
    RecordStore rs=null;
    try {
      // Passing true creates the store when it is missing.
      rs=RecordStore.openRecordStore(name,true);
      // Any record present is taken to mean all eleven exist; a missing one throws, the exception
      // is only printed, and the remaining rows keep their previous values.
      if (rs.getNumRecords()>0) {
        System.out.println("MULTI!!!");
        byte[] bytes=rs.getRecord(1);
        DataInputStream dataStream=new DataInputStream(
          new ByteArrayInputStream(bytes, 0,bytes.length));
        // The read order must match the write order: a UTF name1, a UTF name2, then an int level.
        name1=dataStream.readUTF();
        name2=dataStream.readUTF();
        level=dataStream.readInt();
        System.out.println("!!!="+name1+" "+name2);
        for (int i=0;i<10;i++) {
          bytes=rs.getRecord(i+2);
          dataStream=new DataInputStream(new ByteArrayInputStream(bytes,0,bytes.length));
          scores[i][0]=dataStream.readInt();
          scores[i][1]=dataStream.readInt();
          scores[i][2]=dataStream.readInt();
          scores[i][3]=dataStream.readInt();
          System.out.println(scores[i][0]+" "+scores[i][1]+" "+scores[i][2]+" "+scores[i][3]);
        } 
      } else {
        // Seeds the store with defaults; on an empty store, addRecord assigns ids 1 to 11 in this
        // order, matching the ids that load and save use.
        try {
          // 12 is only the starting buffer size; the stream grows as needed.
          ByteArrayOutputStream bo=new ByteArrayOutputStream(12);
          DataOutputStream dout=new DataOutputStream(bo);
          dout.writeUTF(name1);
          dout.writeUTF(name2);
          dout.writeInt(level);
          dout.flush();
          dout.close();
          byte[] bytes=bo.toByteArray();
          rs.addRecord(bytes,0,bytes.length);
          for (int i=0;i<10;i++) {
              bo=new ByteArrayOutputStream(12);
              dout=new DataOutputStream(bo);
              dout.writeInt(scores[i][0]);
              dout.writeInt(scores[i][1]);
              dout.writeInt(scores[i][2]);
              dout.writeInt(scores[i][3]);
              dout.flush();
              dout.close();
              bytes=bo.toByteArray();
              rs.addRecord(bytes,0,bytes.length);
          }      
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (rs !=null) {
              try {
                  rs.closeRecordStore();
              } catch (Exception e) {
              }
      }
    }
  }

  /**
   * Replaces the fields with the arguments, keeping the caller's array itself rather than a copy,
   * then rewrites all eleven records; scores needs at least ten rows of four.
   */
  public void save(String name1,String name2,int[][] scores,int level) {
    this.name1=name1;
    this.name2=name2;
    this.scores=scores;
    this.level=level;
    RecordStore rs=null;
    try {
      rs=RecordStore.openRecordStore(storeName,true);
      ByteArrayOutputStream bo=new ByteArrayOutputStream(12);
      DataOutputStream dout=new DataOutputStream(bo);
      dout.writeUTF(name1);
      dout.writeUTF(name2);
      dout.writeInt(level);
      dout.flush();dout.close();
      byte[] bytes=bo.toByteArray();

      // setRecord requires the record to exist already, which the constructor's load ensures for a
      // new store.
      rs.setRecord(1,bytes,0,bytes.length);

      for (int i=0;i<10;i++) {
        bo=new ByteArrayOutputStream(12);
        dout=new DataOutputStream(bo);
        dout.writeInt(scores[i][0]);
        dout.writeInt(scores[i][1]);
        dout.writeInt(scores[i][2]);
        dout.writeInt(scores[i][3]);
        dout.flush();
        dout.close();
        bytes=bo.toByteArray();
        rs.setRecord(i+2,bytes,0,bytes.length);
      }
    }catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The store is closed on every path, and errors from closing are ignored.
      if (rs !=null) {
              try {
                  rs.closeRecordStore();
              } catch (Exception e) {
              }
      }
    }
  }
}
