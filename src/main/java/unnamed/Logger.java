package unnamed;

// Writes failures with a short tag to standard error.
public final class Logger {
   public static void log(Exception e, String tag) {
      System.err.println(tag + ": " + e);
   }

   public static void logError(Exception e, String tag) {
      log(e, tag);
   }
}
