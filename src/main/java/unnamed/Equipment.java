package unnamed;

/**
 * One item type of /Property.bin (GameScreen.itemTypes) or one stack of it in a list (itemBag,
 * a shop's stock, the worn slots). An empty worn slot is a plain new Equipment(), id -1.
 * Types: 0 weapon, 1 armour, 2 accessory (the three worn slots), 3 material, 4 consumable.
 */
public class Equipment {
   // Icon strips by type, frames of size x size (26) laid left to right.
   private static final int[] ICON_IMAGES = { 20, 47, 27, 21, 25 };

   // The item's index in GameScreen.itemTypes.
   public int id = -1;
   public String name = "";
   public String description = "";
   public int type;
   public int slot;
   public int price;
   public int requiredLevel;
   // Worn: the strength bonus; consumable: the attack boost. strength is the same value (the
   // list pages' name).
   public int attack;
   public int strength;
   // Worn: the defence bonus; consumable: the defence boost.
   public int defense;
   public int magicAttack;
   public int magicDefense;
   // Worn: the health bonus; consumable: the health restored.
   public int hp;
   // Consumable: the qi restored.
   public int maxMp;
   public int speed;
   public int evasion;
   public int frame;
   public int effectType;
   // Consumable: the levels it adds to the player's boost level.
   public int effectValue;
   public int effectChance;
   public int effectDuration;
   public int resistance;
   public int weight;
   // Units held; owned and count are the same value.
   public int quantity;
   public int owned;
   public int count;
   public boolean equipped;

   public Equipment() {
   }

   // A new stack of one unit of this type, not worn.
   public Equipment copy() {
      Equipment e = new Equipment();
      e.id = id;
      e.name = name;
      e.description = description;
      e.type = type;
      e.slot = slot;
      e.price = price;
      e.requiredLevel = requiredLevel;
      e.attack = e.strength = attack;
      e.defense = defense;
      e.magicAttack = magicAttack;
      e.magicDefense = magicDefense;
      e.hp = hp;
      e.maxMp = maxMp;
      e.speed = speed;
      e.evasion = evasion;
      e.frame = frame;
      e.effectType = effectType;
      e.effectValue = effectValue;
      e.effectChance = effectChance;
      e.effectDuration = effectDuration;
      e.resistance = resistance;
      e.weight = weight;
      e.setQuantity(1);
      return e;
   }

   final void setQuantity(int units) {
      quantity = owned = count = units;
   }

   public boolean isEquipment() {
      return type >= 0 && type <= 2;
   }

   public void drawIcon(SpriteBatch batch, int x, int y, int size) {
      if (id >= 0 && type >= 0 && type < ICON_IMAGES.length) {
         batch.drawFrame(frame, GameScreen.loadImage(ICON_IMAGES[type]), x, y, 0, 0, size, size);
      }
   }

   // The list pages' name for drawIcon.
   public void draw(SpriteBatch batch, int x, int y, int size) {
      drawIcon(batch, x, y, size);
   }
}
