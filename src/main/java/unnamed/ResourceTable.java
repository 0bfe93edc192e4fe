package unnamed;

// Image files of the animations (by image id) and of the tiles, and each location's tile images.
public class ResourceTable {
   public static final String[] animationImageNames = {
      "a0.png", "a1.png", "a2.png", "a3.png", "a4.png", "a5.png", "a6.png", "a7.png",
      "a8.png", "a9.png", "a10.png", "a11.png", "a12.png", "a13.png", "a14.png" };
   public static final String[] tileImageNames = { "t0.png", "t1.png", "t2.png" };
   // Indexed by location id (0..87, as /c.bin and /p0.bin); a location not listed uses sheet 0.
   public static final short[][] locationTileIndexes = new short[88][];

   static {
      for (int i = 0; i < locationTileIndexes.length; i++) {
         locationTileIndexes[i] = new short[] { 0 };
      }
      locationTileIndexes[4] = new short[] { 1 };
      locationTileIndexes[87] = new short[] { 2 };
   }
}
