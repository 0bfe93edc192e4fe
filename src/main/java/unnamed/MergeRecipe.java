package unnamed;

/**
 * A crafting recipe of /Mixture.bin: the product's item name, up to three materials (item ids,
 * -1 for none) with the units each needs, and the success rate in percent. A third material of
 * 146 (混天符) is optional: it is not required, and held it makes success certain.
 */
public class MergeRecipe {
   public String name = "";
   public int material1 = -1;
   public int count1;
   public int material2 = -1;
   public int count2;
   public int material3 = -1;
   public int count3;
   public int successRate;
}
