package unnamed;

// Image paths by id: loadImage(id) reads entries[id].
public final class ImageList {
   public static final String[] entries = new String[70];

   static {
      for (int i = 0; i < entries.length; i++) {
         entries[i] = "/" + i + ".png";
      }
   }
}
