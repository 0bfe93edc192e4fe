package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

// Reads the single record of a record store as a data stream.
public final class RecordReader extends DataInputStream {
   public RecordReader(String name) throws Exception {
      super(new ByteArrayInputStream(read(name)));
   }

   private static byte[] read(String name) throws Exception {
      RecordStore store = RecordStore.openRecordStore(name, false);
      try {
         return store.getRecord(1);
      } finally {
         store.closeRecordStore();
      }
   }
}
