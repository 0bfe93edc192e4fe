package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// One record of /a.bin: the images an animation uses, its frames and its actions.
public class Animation {
   // bit 0: no images (never drawn), bit 2: an enemy that the paid level-up alerts
   public int flags;
   public short[] imageIds;
   // 7 shorts a frame: image (index into imageIds), source x, y, width, height, offset x, y
   public short[] frames;
   // per action: ticks per frame, then the frame numbers
   public byte[][] actions;

   // Record: flags byte; image count byte, image ids (shorts); frame count byte, 7 shorts each;
   // action count byte, each a ticks byte, a length byte and that many frame bytes.
   public void load(DataInputStream in) throws IOException {
      flags = in.readUnsignedByte();
      imageIds = new short[in.readUnsignedByte()];
      for (int i = 0; i < imageIds.length; i++) {
         imageIds[i] = in.readShort();
      }
      frames = new short[in.readUnsignedByte() * 7];
      for (int i = 0; i < frames.length; i++) {
         frames[i] = in.readShort();
      }
      actions = new byte[in.readUnsignedByte()][];
      for (int i = 0; i < actions.length; i++) {
         byte ticks = in.readByte();
         actions[i] = new byte[in.readUnsignedByte() + 1];
         actions[i][0] = ticks;
         in.readFully(actions[i], 1, actions[i].length - 1);
      }
   }
}
