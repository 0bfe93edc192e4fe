package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// One thing in the world: the player, an enemy, an object of the location or an effect. Scene
// objects are read from the location's record of /c.bin (init(index)), effects come from the
// pool (init(index, animationId, state)). GameScreen updates and draws the active ones.
public class Actor {
   // kinds of scene objects; pool sprites are effects
   private static final int PLAYER = 0;
   private static final int ENEMY = 1;
   private static final int SAVE_POINT = 2;
   private static final int TALKER = 3;
   private static final int EXIT = 4;
   private static final int MERCHANT = 5;
   private static final int TEACHER = 6;
   private static final int EFFECT = 7;
   private static final int STORY = 8;
   // actions: 0 stand, 1 walk sideways, 2 walk up or down, 3 hurt, 6 chase, 10 and 11 strike, 26 dead
   private static final int STAND = 0;
   private static final int WALK = 1;
   private static final int WALK_VERTICAL = 2;
   private static final int HURT = 3;
   private static final int CHASE = 6;
   private static final int STRIKE = 10;
   private static final int DEAD = 26;
   // flag bits: 4 dead, 8 frozen, 16 hidden, 64 leaves the world (GameScreen then calls removeSprite)
   private static final int FLAG_DEAD = 4;
   private static final int FLAG_FROZEN = 8;
   private static final int FLAG_HIDDEN = 16;
   private static final int FLAG_GONE = 64;
   private static final int[] SLOT_KEYS = { 4096, 8192, 16384, 32768 };

   public static final int facingLeft = 1;
   public static final int facingRight = 2;
   public static final int facingUp = 4;
   public static final int facingDown = 8;
   public static Actor player;
   // The tutorial step that GameScreen.updateTutorial checks; -2 means no tutorial runs.
   public static int mode = -2;
   public static int nextState = -1;
   public static int currentState = -1;
   public static int stepCount;
   public static boolean pending;
   public static boolean inputLocked;
   // A new game's tutorial, step by step: the s.bin text of its instruction, then the mode and
   // the state that GameScreen.updateTutorial checks the player's input against (0 up, 1 down,
   // 4 left, 5 right, 10 a soft key; 12 方解石 in itemBag, 13 the save point's menu on to a trader
   // of 鬼集, 14 粗纸符_良 in itemBag). In the first step the right soft key skips the tutorial:
   // updateTutorial saves and goes on to location 5.
   private static final int[] TUTORIAL = { 4, 0, 10, 5, 1, 0, 6, 1, 1, 7, 1, 4, 8, 1, 5, 9, 1, 10, 10, 6, 12, 11, 7, 13, 12, 8, 14 };
   // where the next step starts in TUTORIAL; -1 when no tutorial runs
   private static int tutorialNext = -1;
   // set while a screen opened here holds the running step's marquee down (the merchant screen
   // takes it down too: in mode 7 that ends the step)
   private static boolean stepHidden;
   // True while the player is busy with an action and cannot start another.
   public static boolean blocked;
   public static String tickerText = "";
   // The last hit's damage, shown while tickFrames (counted by drawGame) is small.
   public static int pendingDamage;
   public static int tickFrames;
   public static int flashTicks;
   // The combo bar: filled cells (3 hits each) and the digits of the hit count.
   public static int barFill;
   public static int[] barValues = new int[0];
   public static int chapter;
   private static int combo;
   private static int comboTicks;
   private static Actor exitTaken;
   private static int regenTicks;

   public int index;
   public int slot = -1;
   public int animationId;
   public int kind = EFFECT;
   public int timer;
   public int posX;
   public int posY;
   public int posZ;
   public int baseY;
   public int depthFactor = 1;
   // where the actor was placed; reset() puts it back there
   public int anchorX;
   // the point it looks at, which the camera aims for
   public int targetX;
   public int targetY;
   public int targetZ;
   public Animation animation;
   public Image[] frameImages;
   // set for the dialog portrait, which is drawn outside the world's depth order
   public int priority;
   public Actor owner;
   public Actor target;
   public int faction;
   public boolean alerted;
   public boolean chasing;
   public int hp;
   public int maxHp;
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
   public int facing = facingRight;
   // the direction bits of the last move
   public int direction;
   public boolean walking;
   // the strike action last used (10 or 11), so strikes alternate
   public int animFrame = STRIKE;
   public boolean showBar;
   public boolean flashing;
   public Inventory equipment;
   // six ints a task: id, giver, 0, skill id, state (1 open, 2 done), reward
   public int[] taskTable = new int[0];

   private int value;
   private short[] params = new short[0];
   private final short[] box = new short[4];
   private int homeY;
   private int startAction;
   private int action;
   private int frame;
   private int frameTicks;
   private int actionTicks;
   private int delay;
   private int maxStamina;
   private int speedX;
   private int speedY;
   private boolean following;

   public static int getBarIcon(int value) {
      return value % 10;
   }

   // The camera follows this actor instead of the player; null gives it back.
   public static void setFocus(Actor actor) {
      GameScreen.focusUnit = actor;
   }

   // Object record: length short, kind byte, action byte, value int, animation short, x short,
   // y short, box (4 shorts, from the position), then parameter shorts.
   public Actor init(int index) {
      byte[] d = GameScreen.sceneData;
      int n = GameScreen.objectStarts[index];
      this.index = index;
      slot = index;
      kind = d[n + 2];
      startAction = d[n + 3];
      value = GameScreen.objectValues[index];
      bind((short) GameScreen.readBigEndian(d, n + 8, 2));
      anchorX = (short) GameScreen.readBigEndian(d, n + 10, 2);
      homeY = (short) GameScreen.readBigEndian(d, n + 12, 2);
      for (int i = 0; i < 4; i++) {
         box[i] = GameScreen.objectBounds[index * 4 + i];
      }
      params = new short[(GameScreen.readBigEndian(d, n, 2) - 16) / 2];
      for (int i = 0; i < params.length; i++) {
         params[i] = (short) GameScreen.readBigEndian(d, n + 22 + i * 2, 2);
      }
      depthFactor = 1;
      faction = kind == ENEMY ? 1 : 0;
      if (kind == ENEMY) {
         level = Math.max(1, value);
         maxHp = 20 + level * 15;
         attack = 4 + level * 3;
         defense = 1 + level * 2;
      } else if (kind == PLAYER) {
         enter();
      }
      return this;
   }

   public Actor init(int index, int animationId, int state) {
      this.index = index;
      slot = index;
      kind = EFFECT;
      bind(animationId);
      startAction = state;
      owner = null;
      target = null;
      following = false;
      timer = 0;
      return this;
   }

   private void bind(int id) {
      animationId = id;
      animation = GameScreen.animations[id];
      frameImages = new Image[animation.imageIds.length];
      for (int i = 0; i < frameImages.length; i++) {
         frameImages[i] = GameScreen.animationImages[animation.imageIds[i]];
      }
   }

   // Back to where and how the object was placed. The player keeps its health.
   public void reset() {
      posX = anchorX;
      posY = homeY;
      posZ = 0;
      flags = 0;
      alerted = false;
      chasing = false;
      target = null;
      delay = 0;
      if (kind != PLAYER) {
         hp = maxHp;
      }
      aim();
      setAction(startAction, true);
   }

   // A pool sprite starts its action.
   public void start() {
      flags = 0;
      depthFactor = 1000;
      setAction(startAction, true);
   }

   // A sprite moved back into the free part of the pool lets go of what it used.
   public void spawn() {
      slot = -1;
      animation = null;
      frameImages = null;
      owner = null;
      target = null;
   }

   // An effect that shows on the player for its timer's ticks.
   public void activate() {
      following = true;
      depthFactor = 1000;
      follow();
   }

   // A skill's effect flies from its owner in the owner's facing and hurts the enemies it meets.
   public void launch() {
      facing = owner.facing;
      speedX = stepX(facing) * 6;
      speedY = stepY(facing) * 6;
      posX = owner.posX + speedX * 3;
      posY = owner.posY + speedY * 3 + 1;
      posZ = 0;
      value = owner.attack * 2;
      timer = 12;
      aim();
   }

   public void update() {
      if (GameScreen.activeSprites[index] != this) {
         // removeSprite moved this sprite down the list; index must match its place again
         for (int i = 0; i < GameScreen.activeCount; i++) {
            if (GameScreen.activeSprites[i] == this) {
               index = i;
            }
         }
      }
      if (animation == null || hasFlag(FLAG_FROZEN)) {
         return;
      }
      updateFrame();
      switch (kind) {
         case PLAYER:
            updatePlayer();
            break;
         case ENEMY:
            updateEnemy();
            break;
         case EFFECT:
            updateEffect();
            break;
         case EXIT:
         case STORY:
            updateTrigger();
            break;
         default:
            break;
      }
      aim();
   }

   private void aim() {
      baseY = posY;
      targetX = posX + stepX(facing) * 24;
      targetY = posY;
      targetZ = posZ;
   }

   public void updateFrame() {
      actionTicks++;
      if (animation == null) {
         return;
      }
      byte[] a = actionData();
      if (++frameTicks >= a[0]) {
         frameTicks = 0;
         frame = (frame + 1) % (a.length - 1);
      }
   }

   private byte[] actionData() {
      return animation.actions[action < animation.actions.length ? action : 0];
   }

   public void draw(SpriteBatch batch, Graphics g) {
      Camera camera = GameScreen.camera;
      draw(batch, posX - camera.getX(), posY - posZ - camera.getY(), facing == facingLeft, false);
   }

   // Draws the current frame with its offset from (x, y), the actor's feet on the screen.
   public void draw(SpriteBatch batch, int x, int y, boolean mirror, boolean flip) {
      if (animation == null || frameImages == null || (animation.flags & 1) != 0) {
         return;
      }
      byte[] a = actionData();
      int f = a[1 + frame % (a.length - 1)] * 7;
      short[] fr = animation.frames;
      int dx = mirror ? -fr[f + 5] - fr[f + 3] : fr[f + 5];
      int transform = mirror ? Sprite.TRANS_MIRROR : flip ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
      batch.drawRegion(frameImages[fr[f]], fr[f + 1], fr[f + 2], fr[f + 3], fr[f + 4], transform, x + dx, y + fr[f + 6], 0);
   }

   public boolean hasFlag(int bits) {
      return (flags & bits) != 0;
   }

   public void setState(int bits, boolean on) {
      flags = on ? flags | bits : flags & ~bits;
   }

   public int getState() {
      return action;
   }

   public void setAction(int action) {
      setAction(action, false);
   }

   public void setAction(int action, boolean restart) {
      if (restart || action != this.action) {
         this.action = action;
         frame = 0;
         frameTicks = 0;
         actionTicks = 0;
      }
   }

   public void setDelay(int millis) {
      delay = millis / 40;
   }

   public void restoreHp() {
      hp = maxHp;
   }

   public void restoreMp() {
      stamina = maxStamina;
   }

   public void addHp(int amount) {
      hp = Math.max(0, Math.min(maxHp, hp + amount));
   }

   public void addMp(int amount) {
      stamina = Math.max(0, Math.min(maxStamina, stamina + amount));
   }

   // The player's stats at the given level (useItem passes the level plus its boost).
   public void applyLevel(int level) {
      strength = (short) (8 + level * 2);
      armor = (short) (4 + level);
      agility = (short) (5 + level);
      intelligence = (short) (5 + level);
      maxHp = 80 + level * 20;
      maxStamina = 30 + level * 10;
      nextExp = expFor(this.level);
      refreshEquipment(equipment);
   }

   // Sums the worn pieces' bonuses into attack and defense.
   public void refreshEquipment(Inventory worn) {
      equipAttack = 0;
      equipDefense = 0;
      for (int i = 0; worn != null && i < worn.items.length; i++) {
         Equipment piece = worn.items[i];
         if (piece != null && piece.id > -1) {
            equipAttack += piece.attack;
            equipDefense += piece.defense;
         }
      }
      attack = strength + equipAttack + boostAttack;
      defense = armor + equipDefense + boostDefense;
      hp = Math.min(hp, maxHp);
      stamina = Math.min(stamina, maxStamina);
   }

   // Experience needed for the level after the given one: 40, 120, 240, 400 ...
   private static int expFor(int level) {
      return 20 * level * (level + 1);
   }

   public void completeTask(int task) {
      taskTable[task * 6 + 4] = 2;
      money += taskTable[task * 6 + 5];
      ticker("任务完成 奖励" + taskTable[task * 6 + 5] + "金");
   }

   // The player enters a location: its stats come from the last location, the save or a new
   // game; the location's music, mini map cell and fade-in start.
   private void enter() {
      GameScreen screen = GameScreen.getInstance();
      Actor last = player;
      if (screen.newGame || screen.resumeSaved) {
         // a new game runs the tutorial from its first step, a continued one none
         tutorialNext = screen.newGame ? 0 : -1;
         mode = screen.newGame ? -1 : -2;
         stepCount = 1;
         inputLocked = false;
      }
      player = this;
      equipment = GameScreen.wornEquipment;
      if (screen.resumeSaved) {
         facing = GameScreen.cursorZ > 0 ? GameScreen.cursorZ : facingRight;
         exp = GameScreen.savedExp;
         money = GameScreen.savedGold;
         nextExp = GameScreen.savedNextExp;
         while (expFor(level) < nextExp) {
            level++;
         }
         applyLevel(level);
         maxHp = GameScreen.savedMaxHp;
         flags = GameScreen.savedFlags & ~(FLAG_DEAD | FLAG_FROZEN | FLAG_HIDDEN | FLAG_GONE);
         strength = GameScreen.savedStr;
         armor = GameScreen.savedArmor;
         agility = GameScreen.savedAgi;
         intelligence = GameScreen.savedInt;
         seed = GameScreen.savedSeed;
         refreshEquipment(equipment);
         restoreHp();
         restoreMp();
      } else if (last == null || screen.newGame) {
         money = 200;
         seed = RandomUtil.nextInt(0, 32767);
         applyLevel(1);
         restoreHp();
         restoreMp();
      } else {
         copyStats(last);
      }
      if (GameScreen.cursorX2 >= 0 && GameScreen.cursorY >= 0) {
         anchorX = GameScreen.cursorX2;
         homeY = GameScreen.cursorY;
      }
      GameScreen.cursorX2 = -1;
      GameScreen.cursorY = -1;
      GameScreen.cursorZ = -1;
      combo = 0;
      showBar = false;
      flashing = false;
      exitTaken = null;
      // location header: music, mini map file, map index, cell row, cell column, chapter
      byte[] t = GameScreen.sceneTable;
      chapter = t[5];
      if (t[0] >= 0) {
         GameScreen.restartMusic();
         GameScreen.playMusic(t[0], -1);
      }
      if (t[2] >= 0) {
         GameScreen.loadScrollMap(t[1], t[2]);
         GameScreen.setMapCell(t[2], t[3], t[4]);
      }
      GameScreen.startTransition(0);
   }

   private void copyStats(Actor a) {
      level = a.level;
      exp = a.exp;
      nextExp = a.nextExp;
      money = a.money;
      hp = a.hp;
      maxHp = a.maxHp;
      stamina = a.stamina;
      maxStamina = a.maxStamina;
      strength = a.strength;
      armor = a.armor;
      agility = a.agility;
      intelligence = a.intelligence;
      boostAttack = a.boostAttack;
      boostDefense = a.boostDefense;
      boostLevel = a.boostLevel;
      seed = a.seed;
      flags = a.flags;
      facing = a.facing;
      taskTable = a.taskTable;
      refreshEquipment(equipment);
   }

   private void updatePlayer() {
      tutorial();
      if (GameScreen.dialogShown && GameScreen.gameReady) {
         // the talk's last page handed the keys back; its key press ends here
         GameScreen.clearDialogMessage();
         return;
      }
      if (exitTaken != null) {
         // the fade-out has ended
         leave(exitTaken);
         return;
      }
      if (tickFrames > 20) {
         pendingDamage = 0;
      }
      if (comboTicks > 0 && --comboTicks == 0 && !flashing) {
         combo = 0;
         barFill = 0;
         showBar = false;
      }
      if (++regenTicks % 25 == 0) {
         addMp(1);
      }
      blocked = hasFlag(FLAG_DEAD) || action >= STRIKE || action == HURT;
      if (hasFlag(FLAG_DEAD)) {
         return;
      }
      if (action == STRIKE || action == STRIKE + 1) {
         strike();
         return;
      }
      if (action == HURT && actionTicks < 4) {
         return;
      }
      for (int i = 0; i < 4; i++) {
         if (BaseCanvas.isKeyPressed(SLOT_KEYS[i])) {
            Object entry = GameScreen.quickSlots.get(GameScreen.returnPage * 4 + i);
            if (entry instanceof Equipment) {
               GameScreen.useItem((Equipment) entry);
            } else if (entry instanceof ShopItem) {
               GameScreen.castSkill((ShopItem) entry);
            }
         }
      }
      if (BaseCanvas.isKeyPressed(524288)) {
         GameScreen.returnPage = 0;
      } else if (BaseCanvas.isKeyPressed(1048576)) {
         GameScreen.returnPage = 1;
      }
      if (BaseCanvas.isKeyPressed(16)) {
         Actor other = nearby();
         if (other != null) {
            interact(other);
         } else {
            animFrame = actionTicks < 10 && animFrame == STRIKE ? STRIKE + 1 : STRIKE;
            setAction(animFrame, true);
         }
         return;
      }
      int dx = BaseCanvas.isHeld(513) ? -3 : BaseCanvas.isHeld(1026) ? 3 : 0;
      int dy = BaseCanvas.isHeld(260) ? -3 : BaseCanvas.isHeld(2056) ? 3 : 0;
      direction = (dx < 0 ? facingLeft : dx > 0 ? facingRight : 0) | (dy < 0 ? facingUp : dy > 0 ? facingDown : 0);
      walking = direction != 0;
      if (walking) {
         facing = dx < 0 ? facingLeft : dx > 0 ? facingRight : dy < 0 ? facingUp : facingDown;
         move(dx, dy);
      }
      setAction(dx != 0 ? WALK : dy != 0 ? WALK_VERTICAL : STAND);
   }

   // Starts the tutorial's next step once updateTutorial has ended the last one (stepCount 1; the
   // steps of modes 6 and 7 go on in the world until inputLocked clears, which for mode 7 lasts
   // only while the merchant screen is open), and shows the running step again when a screen
   // that it does not drive took its marquee down.
   private static void tutorial() {
      boolean shown = GameScreen.marqueeActive;
      if (tutorialNext < 0) {
         return;
      }
      if (mode == -2 || mode == 0 && !shown) {
         // the last step ended it, or the first one skipped it
         tutorialNext = -1;
         mode = -2;
      } else if (stepCount == 1 && (!inputLocked || mode == 7 && !shown && !stepHidden) && tutorialNext < TUTORIAL.length) {
         mode = TUTORIAL[tutorialNext + 1];
         currentState = TUTORIAL[tutorialNext + 2];
         stepCount = 0;
         showStep(TUTORIAL[tutorialNext]);
         tutorialNext += 3;
      } else if (!shown) {
         showStep(TUTORIAL[tutorialNext - 3]);
      }
   }

   private static void showStep(int text) {
      // the merchant screen's tick counts actionCount up, and a step ends only while it is 0
      GameScreen.actionCount = 0;
      stepHidden = false;
      GameScreen.showMarquee(GameScreen.getText(text));
   }

   // A screen opened here takes the keys from the running step, which shows again afterwards.
   private static void hideStep() {
      stepHidden = true;
      GameScreen.clearMarquee();
   }

   // The closest talking figure, trader, teacher or save point within reach.
   private Actor nearby() {
      Actor best = null;
      int bestDistance = 40;
      for (int i = 0; i < GameScreen.activeCount; i++) {
         Actor a = GameScreen.activeSprites[i];
         int distance = Math.abs(a.posX - posX) + Math.abs(a.posY - posY);
         if (a.kind >= SAVE_POINT && a.kind <= TEACHER && a.kind != EXIT && a.slot > -1 && distance < bestDistance) {
            best = a;
            bestDistance = distance;
         }
      }
      return best;
   }

   private void interact(Actor other) {
      GameScreen screen = GameScreen.getInstance();
      setAction(STAND);
      if (other.kind == TEACHER || other.kind == TALKER || other.kind == SAVE_POINT && mode != 7 || other.kind == MERCHANT && mode < 7) {
         // no tutorial step drives this screen
         hideStep();
      }
      if (other.kind == SAVE_POINT) {
         screen.setAudioFlag(true);
      } else if (other.kind == TALKER) {
         // params: portrait, title string, and optionally a task: skill id, reward
         GameScreen.showMessage(other.params[0], GameScreen.getText(other.params[1]), GameScreen.getText(other.value));
         if (other.params.length > 3 && taskIndex(other.params[2]) < 0) {
            int[] tasks = new int[taskTable.length + 6];
            System.arraycopy(taskTable, 0, tasks, 0, taskTable.length);
            int[] task = { taskTable.length / 6, other.index, 0, other.params[2], 1, other.params[3] };
            System.arraycopy(task, 0, tasks, taskTable.length, 6);
            taskTable = tasks;
         }
      } else if (other.kind == MERCHANT) {
         Inventory stock = new Inventory();
         for (int i = 0; i < other.params.length; i++) {
            stock.addItem(other.params[i]);
         }
         screen.openItemList(stock);
      } else {
         // the teacher teaches the skills of /magic.bin
         GameScreen.shopItems = GameScreen.magicSpells;
         screen.switchState(36, 4, null);
      }
   }

   private int taskIndex(int skill) {
      for (int i = 0; i < taskTable.length / 6; i++) {
         if (taskTable[i * 6 + 3] == skill) {
            return i;
         }
      }
      return -1;
   }

   // The strike lands on its third tick on every enemy just in front.
   private void strike() {
      if (actionTicks == 3) {
         int hits = 0;
         for (int i = 0; i < GameScreen.activeCount; i++) {
            Actor a = GameScreen.activeSprites[i];
            int ahead = (a.posX - posX) * stepX(facing) + (a.posY - posY) * stepY(facing);
            int aside = stepX(facing) != 0 ? a.posY - posY : a.posX - posX;
            if (a.isEnemy() && ahead >= -4 && ahead <= 40 && Math.abs(aside) <= 16) {
               hurt(a, damage(this, a));
               hits++;
            }
         }
         if (hits > 0) {
            countHit(hits);
         }
      }
      if (actionTicks >= 7) {
         setAction(STAND);
         actionTicks = 0;
      }
   }

   private boolean isEnemy() {
      return kind == ENEMY && slot > -1 && !hasFlag(FLAG_DEAD | FLAG_FROZEN | FLAG_HIDDEN);
   }

   // Hits within 75 ticks of each other count as a combo; twelve set off the full-screen strike.
   private void countHit(int hits) {
      combo += hits;
      comboTicks = 75;
      showBar = true;
      if (combo >= 12) {
         combo = 0;
         flashing = true;
         flashTicks = 0;
         Camera camera = GameScreen.camera;
         camera.setMode(3, Camera.mode);
         for (int i = 0; i < GameScreen.activeCount; i++) {
            Actor a = GameScreen.activeSprites[i];
            int x = a.posX - camera.getX();
            int y = a.posY - camera.getY();
            if (a.isEnemy() && x >= 0 && x < camera.width && y >= 0 && y < camera.height) {
               hurt(a, attack * 3);
            }
         }
      }
      barFill = Math.min(4, combo / 3);
      String digits = String.valueOf(combo);
      barValues = new int[digits.length()];
      for (int i = 0; i < barValues.length; i++) {
         barValues[i] = digits.charAt(i) - '0';
      }
   }

   private static int damage(Actor by, Actor to) {
      return Math.max(1, by.attack - to.defense / 2 + RandomUtil.nextInt(0, by.attack / 4));
   }

   private static void hurt(Actor victim, int damage) {
      victim.hp -= damage;
      Actor spark = GameScreen.acquireSprite(22, 0);
      spark.posX = victim.posX;
      spark.posY = victim.posY + 1;
      spark.posZ = 20;
      spark.timer = 6;
      spark.aim();
      if (victim == player) {
         if (victim.hp <= 0) {
            victim.die();
         } else {
            victim.setAction(HURT, true);
         }
         return;
      }
      pendingDamage = damage;
      tickFrames = 0;
      victim.alerted = true;
      victim.chasing = true;
      victim.target = player;
      if (victim.hp <= 0 && victim.params.length > 1 && !GameScreen.storyFlagE) {
         // 阎王's undying body: he stays standing and the next tick offers request 7
         victim.hp = 1;
         GameScreen.payKind = 2;
      }
      if (victim.hp <= 0) {
         victim.die();
      }
   }

   // The player's death offers the revival; an enemy's gives experience, gold and a material.
   private void die() {
      hp = 0;
      setState(FLAG_DEAD, true);
      setAction(DEAD, true);
      timer = 10;
      if (this == player) {
         GameScreen.getInstance().dirty2 = true;
         // the revival offer and game over take the keys from a tutorial step
         hideStep();
         return;
      }
      Actor p = player;
      p.money += 5 + level * 5;
      p.exp += (GameScreen.upgradeUnlocked ? 2 : 1) * (10 + level * 8);
      Equipment drop = material(params.length > 0 ? params[0] : -1);
      if (drop != null) {
         GameScreen.itemBag.addItem(drop.id);
         ticker("获得" + drop.name);
      }
      while (p.exp >= p.nextExp) {
         p.level++;
         p.applyLevel(p.level);
         p.restoreHp();
         p.restoreMp();
         ticker("等级提升到" + p.level + "级");
      }
      if (params.length > 1) {
         // 阎王's ending: its text box, once closed, returns to the main menu
         GameScreen.getInstance().isVisible = true;
         GameScreen.openTextBox(GameScreen.getText(params[1]), true, null);
      }
   }

   // The item type with that id, or the material 方解石 for -1.
   private static Equipment material(int id) {
      for (int i = 0; GameScreen.itemTypes != null && i < GameScreen.itemTypes.length; i++) {
         Equipment type = GameScreen.itemTypes[i];
         if (type != null && (id < 0 ? "方解石".equals(type.name) : type.id == id)) {
            return type;
         }
      }
      return null;
   }

   private static void ticker(String text) {
      if (GameScreen.busy && tickerText.length() > 0) {
         tickerText = tickerText + "  " + text;
      } else {
         tickerText = text;
         GameScreen.scrollX = 240;
         GameScreen.busy = true;
      }
   }

   private void updateEnemy() {
      if (hasFlag(FLAG_DEAD)) {
         if (--timer <= 0) {
            setState(FLAG_GONE, true);
         }
         return;
      }
      Actor p = player;
      if (p == null || p.hasFlag(FLAG_DEAD)) {
         chasing = false;
         setAction(STAND);
         return;
      }
      int dx = p.posX - posX;
      int dy = p.posY - posY;
      if (!alerted && Math.abs(dx) + Math.abs(dy) < 110) {
         alerted = true;
         chasing = true;
         target = p;
         setDelay(600);
      }
      if (delay > 0) {
         delay--;
      }
      if (action == STRIKE) {
         if (actionTicks == 4 && Math.abs(dx) <= 30 && Math.abs(dy) <= 14) {
            hurt(p, damage(this, p));
         }
         if (actionTicks >= 8) {
            setAction(CHASE);
         }
         return;
      }
      if (action == HURT && actionTicks < 3 || !chasing || target == null) {
         return;
      }
      facing = dx < 0 ? facingLeft : facingRight;
      if (Math.abs(dx) <= 24 && Math.abs(dy) <= 8) {
         if (delay == 0) {
            setAction(STRIKE, true);
            setDelay(1200);
         } else {
            setAction(STAND);
         }
      } else {
         move(dx < -20 ? -2 : dx > 20 ? 2 : 0, dy < 0 ? -1 : dy > 0 ? 1 : 0);
         setAction(CHASE);
      }
   }

   private void updateEffect() {
      if (following) {
         follow();
      } else if (owner != null) {
         posX += speedX;
         posY += speedY;
         if (timer % 4 == 0) {
            for (int i = 0; i < GameScreen.activeCount; i++) {
               Actor a = GameScreen.activeSprites[i];
               if (a.isEnemy() && a.faction != faction && Math.abs(a.posX - posX) <= 24 && Math.abs(a.posY - posY) <= 20) {
                  hurt(a, damage(owner, a) + value / 4);
               }
            }
         }
      }
      if (--timer <= 0) {
         setState(FLAG_GONE, true);
      }
   }

   private void follow() {
      if (player != null) {
         posX = player.posX;
         posY = player.posY + 1;
      }
   }

   // Exits and story places act when the player steps into their box.
   private void updateTrigger() {
      Actor p = player;
      if (p == null || p.hasFlag(FLAG_DEAD) || p.posX < posX + box[0] || p.posX > posX + box[2]
            || p.posY < posY + box[1] || p.posY > posY + box[3]) {
         return;
      }
      if (kind == EXIT && exitTaken == null) {
         exitTaken = this;
         GameScreen.startTransition(1);
      } else if (kind == STORY && GameScreen.eventFlags[params[0]] == 0) {
         GameScreen.eventFlags[params[0]] = 1;
         hideStep();
         GameScreen.openTextBox(GameScreen.getText(value), true, null);
      }
   }

   // An exit's value is the location it leads to and its parameters the place there; -1 leads
   // back to where the save point's market trip started.
   private static void leave(Actor exit) {
      exitTaken = null;
      if (exit.value < 0) {
         GameScreen.locationId = GameScreen.savedPrevSlot;
         GameScreen.cursorX2 = GameScreen.returnX;
         GameScreen.cursorY = GameScreen.returnY;
      } else {
         GameScreen.locationId = exit.value;
         GameScreen.cursorX2 = exit.params[0];
         GameScreen.cursorY = exit.params[1];
      }
      GameScreen.getInstance().switchState(10, 15, null);
   }

   // Moves each axis on its own, so walls stop only the blocked axis.
   private void move(int dx, int dy) {
      if (dx != 0 && walkable(posX + dx, posY)) {
         posX += dx;
      }
      if (dy != 0 && walkable(posX, posY + dy)) {
         posY += dy;
      }
   }

   // Plane 2 is the collision plane: cell value 1 (read back as 0) is floor, anything else or off
   // the map stops.
   private static boolean walkable(int x, int y) {
      return GameScreen.getTileAt(x - 6, y, 2, false, false) == 0 && GameScreen.getTileAt(x + 6, y, 2, false, false) == 0;
   }

   private static int stepX(int facing) {
      return facing == facingLeft ? -1 : facing == facingRight ? 1 : 0;
   }

   private static int stepY(int facing) {
      return facing == facingUp ? -1 : facing == facingDown ? 1 : 0;
   }
}
