package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {
   public static final int facingLeft = 1;
   public static final int facingRight = 2;
   public static final int facingUp = 4;
   public static final int facingDown = 8;
   public static Actor player;
   public static int mode = -1;
   public static int nextState = -1;
   public static int currentState = -1;
   public static int stepCount;
   public static boolean pending;
   public static boolean inputLocked;
   public static boolean blocked;
   public static String tickerText = "";
   public static int pendingDamage;
   public static int tickFrames;
   public static int flashTicks;
   public static int barFill;
   public static int[] barValues = new int[0];
   public static int chapter;

   public int index;
   public int slot = -1;
   public int animationId;
   public int kind;
   public int timer;
   public int posX;
   public int posY;
   public int posZ;
   public int baseY;
   public int depthFactor = 1;
   public int anchorX;
   public int targetX;
   public int targetY;
   public int targetZ;
   public Animation animation;
   public Image[] frameImages;
   public int priority;
   public Actor owner;
   public Actor target;
   public int faction;
   public boolean alerted;
   public boolean chasing;
   public int hp = 1;
   public int maxHp = 1;
   public int stamina;
   public int level = 1;
   public int exp;
   public int nextExp;
   public int money;
   public int attack;
   public int defense;
   public int equipAttack;
   public int equipDefense;
   public int boostAttack;
   public int boostDefense;
   public int boostLevel;
   public short strength;
   public short armor;
   public short agility;
   public short intelligence;
   public int seed;
   public int flags;
   public int facing;
   public int direction;
   public boolean walking;
   public int animFrame;
   public boolean showBar;
   public boolean flashing;
   public Inventory equipment;
   public int[] taskTable = new int[0];

   public static int getBarIcon(int value) {
      return value;
   }

   public static void setFocus(Actor actor) {
      GameScreen.focusUnit = actor;
   }

   public Actor init(int index) {
      this.index = index;
      return this;
   }

   public Actor init(int index, int animationId, int state) {
      this.index = index;
      this.animationId = animationId;
      return this;
   }

   public void reset() {
   }

   public void activate() {
   }

   public void spawn() {
   }

   public void start() {
   }

   public void launch() {
   }

   public void update() {
   }

   public void updateFrame() {
   }

   public void draw(SpriteBatch batch, Graphics g) {
   }

   public void draw(SpriteBatch batch, int x, int y, boolean flipX, boolean flipY) {
   }

   public boolean hasFlag(int bits) {
      return (flags & bits) != 0;
   }

   public void setState(int bits, boolean on) {
      flags = on ? flags | bits : flags & ~bits;
   }

   public int getState() {
      return 0;
   }

   public void setAction(int action) {
   }

   public void setAction(int action, boolean restart) {
   }

   public void setDelay(int millis) {
   }

   public void restoreHp() {
      hp = maxHp;
   }

   public void restoreMp() {
   }

   public void addHp(int amount) {
      hp = Math.min(maxHp, hp + amount);
   }

   public void addMp(int amount) {
      stamina += amount;
   }

   public void applyLevel(int level) {
   }

   public void refreshEquipment(Inventory worn) {
   }

   public void completeTask(int task) {
   }
}
