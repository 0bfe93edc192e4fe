package unnamed;

/**
 * Stand-in for the operator's SMS billing service, which cannot be had here. It sends nothing and
 * answers unpaid; only a test's own call to setPaid makes it answer paid.
 */
public final class SmsBilling {
   private static boolean paid;

   public static void setPaid(boolean value) {
      paid = value;
   }

   // Asks for one billed message to be sent; true only when the service confirms it as paid.
   public static boolean send() {
      return paid;
   }
}
