package unnamed;

/**
 * A skill of /magic.bin (GameScreen.magicSpells), sold by the skill teacher and, once learned,
 * kept in GameScreen.learnedSkills with its level (1 to 9).
 */
public class ShopItem {
   public static final int MAX_LEVEL = 9;
   // Skill icons: frame id of this 26 x 26 strip.
   private static final int ICON_IMAGE = 40;

   public int id;
   public String name = "";
   public String description = "";
   public int category;
   public int price;
   public int targetType;
   public int element;
   // The qi gained by a cast.
   public int power;
   // The gold the teacher asks per level, and the qi (stamina) a cast spends.
   public int cost;
   public int accuracy;
   // How many effect actors a cast launches.
   public int hitCount;
   // The state the effect actors start in.
   public int effectType;
   // The percent of the player's maximum health a cast restores.
   public int effectChance;
   public int effectTurns;
   // The effect actors' animation: + 0 at levels 1 to 3, + 2 at 4 to 6, + 1 above.
   public int animationId;
   public int soundId;
   // The player level a cast needs.
   public int minValue;
   public int maxValue;
   public int attackBonus;
   public int defenseBonus;
   public int speedBonus;
   public int duration;
   public int cooldown;
   // The skill's level.
   public int level = 1;

   public ShopItem() {
   }

   // A learned skill at level 1, its data taken from GameScreen.magicSpells.
   public ShopItem(int id) {
      this.id = id;
      ShopItem[] spells = GameScreen.magicSpells;
      if (spells != null && id >= 0 && id < spells.length && spells[id] != null) {
         ShopItem s = spells[id];
         name = s.name;
         description = s.description;
         category = s.category;
         price = s.price;
         targetType = s.targetType;
         element = s.element;
         power = s.power;
         cost = s.cost;
         accuracy = s.accuracy;
         hitCount = s.hitCount;
         effectType = s.effectType;
         effectChance = s.effectChance;
         effectTurns = s.effectTurns;
         animationId = s.animationId;
         soundId = s.soundId;
         minValue = s.minValue;
         maxValue = s.maxValue;
         attackBonus = s.attackBonus;
         defenseBonus = s.defenseBonus;
         speedBonus = s.speedBonus;
         duration = s.duration;
         cooldown = s.cooldown;
      }
   }

   // Raises the level by one, up to MAX_LEVEL.
   public void apply() {
      if (level < MAX_LEVEL) {
         level++;
      }
   }

   // The save reader's name for apply.
   public void increment() {
      apply();
   }

   public void drawIcon(SpriteBatch batch, int x, int y) {
      batch.drawFrame(id, GameScreen.loadImage(ICON_IMAGE), x, y, 0, 0, 26, 26);
   }

   // The teacher's name for drawIcon.
   public void draw(SpriteBatch batch, int x, int y) {
      drawIcon(batch, x, y);
   }
}
