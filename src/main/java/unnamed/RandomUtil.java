package unnamed;

import java.util.Random;

public final class RandomUtil {
   private static final Random random = new Random();

   // A number from min to max, both included.
   public static int nextInt(int min, int max) {
      return min + (random.nextInt() & 0x7fffffff) % (max - min + 1);
   }
}
