package unnamed;

// Writes failures with a short tag to standard error.
public final class Logger {
   public static void warn(Exception e, String tag) {
      System.err.println(tag + ": " + e);
   }
}
