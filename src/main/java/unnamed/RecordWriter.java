/*
 * Buffers everything written in memory; the record store is touched only by close, which turns the
 * bytes into the store's single record, creating the store when it does not exist yet.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

// Writes one record store as a data stream; close stores it as the store's single record.
public final class RecordWriter extends DataOutputStream {
   private final String name;

   public RecordWriter(String name) {
      super(new ByteArrayOutputStream());
      this.name = name;
   }

   public final void close() throws IOException {
      this.flush();
      byte[] data = ((ByteArrayOutputStream) this.out).toByteArray();
      try {
         RecordStore store = RecordStore.openRecordStore(this.name, true);
         // A new or empty store gets its first record added; otherwise record 1, the one
         // RecordReader reads, is overwritten.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }
         store.closeRecordStore();
      } catch (Exception e) {
         // Record store failures come out as IOException, so callers handle them like any stream
         // error.
         throw new IOException(e.toString());
      }
   }
}
