package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas implements Runnable {
    public boolean paused;
    public boolean needsRedraw2;
    public boolean dirty2;
    public DialogBox dialog;
    // 主要字体
    public static Font font;
    public static final int lineHeight;
    public static final int digitWidth;
    public static final int iconHalf;
    // 游戏流程状态
    private int gameState;
    public static int scrollX;
    // 玩家背包
    public static Inventory inventory;
    public static Equipment[] itemTypes;
    public static int currentMusicTrack;
    public static int currentLoopCount;
    public static short[] layerData;
    public static Animation[] animations;
    public static Actor[] effects;
    public static int entityCount;
    public static int pendingUnits;
    public static boolean dialogShown;
    public static String messageTitle;
    public static String[] menuItems3;
    public static int menuSelection2;
    public static int menuOffset;
    public static boolean gameReady;
    public static final int menuRowHeight;
    public static Camera camera;
    public static Inventory bag2;
    public static int locationId;
    public static boolean confirmingMerge;
    public static boolean confirmingBuy;
    public static boolean confirmingUse;
    public static boolean craftAllowFail;
    public static byte choice;
    public static MergeRecipe[] recipes;
    public static String[] textLines2;
    public static int lineHeight2;
    public static int textHeight;
    public static boolean menuReady;
    public static boolean gameOver;
    public static int textScroll;
    public static boolean clearBackground;
    public static Image logoImage;
    public static boolean autoAdvance;
    public static boolean blinkOn;
    public static String[] pauseMenuItems;
    public int menuCursor2;
    public static boolean upgradeUnlocked;
    public static boolean storyFlagB;
    public static boolean storyFlagC;
    public static boolean paidFlag;
    public static boolean storyFlagE;
    public static int payKind;
    public static boolean extraFlag;
    public static byte byteSetting;
    public static int intSetting;
    public long lastFpsTime = 0L;
    public int fpsCounter = 0;
    public long peakMemory = Runtime.getRuntime().totalMemory();

    private static boolean tryCraft(Equipment equipment) {
        boolean hasFirst = false;

        boolean hasSecond = false;

        boolean hasThird = false;

        int equippedSlot = -1;
        if (Actor.player.money < equipment.price) {
            getInstance().showMessage("金钱不足", true, false);
            return false;
        } else {
            for (int i = 0; i < recipes.length; i++) {
                if (equipment.name.equals(recipes[i].resultName)) {
                    if (recipes[i].material1 != -1) {
                        if (recipes[i].count1 > bag2.count(itemTypes[recipes[i].material1])) {
                            getInstance().showMessage("数量不足！无法合成！", true, false);
                            confirmingMerge = false;
                            confirmingUse = false;
                            confirmingBuy = false;
                            craftAllowFail = false;
                            choice = 0;
                            return false;
                        }
                        hasFirst = true;
                    }
                    if (recipes[i].material2 != -1) {
                        if (recipes[i].count2 > bag2.count(itemTypes[recipes[i].material2])) {
                            getInstance().showMessage("数量不足！无法合成！", true, false);
                            confirmingMerge = false;
                            confirmingUse = false;
                            confirmingBuy = false;
                            craftAllowFail = false;
                            choice = 0;
                            return false;
                        }
                        hasSecond = true;
                    }
                    if (recipes[i].material3 != -1 && recipes[i].material3 != 146) {
                        if (recipes[i].count3 > bag2.count(itemTypes[recipes[i].material3])) {
                            getInstance().showMessage("数量不足！无法合成！", true, false);
                            confirmingMerge = false;
                            confirmingUse = false;
                            confirmingBuy = false;
                            craftAllowFail = false;
                            choice = 0;
                            return false;
                        }
                        hasThird = true;
                    }
                    if (recipes[i].material3 == -1 || recipes[i].material3 == 146) {
                        hasThird = true;
                    }

                    if (hasFirst && hasSecond && hasThird && Actor.chapter == 8) {
                        Actor.player.money -= equipment.price;
                        // 若配方存在，消耗材料并创建物品
                        for (int j = 0; j < recipes[i].count1; j++) {
                            bag2.remove(itemTypes[recipes[i].material1]);
                        }
                        for (int k = 0; k < recipes[i].count2; k++) {
                            bag2.remove(itemTypes[recipes[i].material2]);
                        }
                        for (int l = 0; l < recipes[i].count3; l++) {
                            bag2.remove(itemTypes[recipes[i].material3]);
                        }
                        getInstance().showMessage("合成成功", true, false);
                        bag2.add(equipment);

                        confirmingMerge = false;
                        confirmingUse = false;
                        confirmingBuy = false;
                        craftAllowFail = false;
                        choice = 0;
                        return true;
                    }
                    else {
                        if (!craftAllowFail) {
                            if (hasFirst && hasSecond && hasThird && RandomUtil.nextInt(0, 100) <= recipes[i].successRate) {
                                // 合成成功
                                Actor.player.money -= equipment.price;
                                // 若配方存在，消耗材料并创建物品
                                for (int j = 0; j < recipes[i].count1; j++) {
                                    if (inventory.equippedId(itemTypes[recipes[i].material1]) == recipes[i].material1) {
                                        inventory.get(recipes[i].material1).equipped = false;
                                        Actor.player.equipAttack -= inventory.get(recipes[i].material1).attack;
                                        Actor.player.equipDefense -= inventory.get(recipes[i].material1).defense;
                                        Actor.player.attack -= inventory.get(recipes[i].material1).attack;
                                        Actor.player.defense -= inventory.get(recipes[i].material1).defense;
                                        Actor.player.applyLevel(Actor.player.level);
                                        equippedSlot = inventory.slotOf(recipes[i].material1);
                                    }
                                    bag2.remove(itemTypes[recipes[i].material1]);
                                }
                                for (int k = 0; k < recipes[i].count2; k++) {
                                    bag2.remove(itemTypes[recipes[i].material2]);
                                }
                                for (int l = 0; l < recipes[i].count3; l++) {
                                    bag2.remove(itemTypes[recipes[i].material3]);
                                }
                                getInstance().showMessage("合成成功", true, false);
                                bag2.add(equipment);
                                if (equippedSlot > -1) {
                                    inventory.equip(equipment, equippedSlot);
                                    equipment.equipped = true;
                                    bag2.get(equipment.id).equipped = true;
                                }

                                confirmingMerge = false;
                                confirmingUse = false;
                                confirmingBuy = false;
                                craftAllowFail = false;
                                choice = 0;
                                return true;
                            }
                            // 合成失败
                            Actor.player.money -= equipment.price;
                            for (int j = 0; j < recipes[i].count1; j++) {
                                if (inventory.equippedId(itemTypes[recipes[i].material1]) == recipes[i].material1) {
                                    inventory.get(recipes[i].material1).equipped = false;
                                    Actor.player.equipAttack -= inventory.get(recipes[i].material1).attack;
                                    Actor.player.equipDefense -= inventory.get(recipes[i].material1).defense;
                                    Actor.player.attack -= inventory.get(recipes[i].material1).attack;
                                    Actor.player.defense -= inventory.get(recipes[i].material1).defense;
                                    Actor.player.applyLevel(Actor.player.level);
                                }
                                bag2.remove(itemTypes[recipes[i].material1]);
                            }
                            for (int k = 0; k < recipes[i].count2; k++) {
                                bag2.remove(itemTypes[recipes[i].material2]);
                            }
                            for (int l = 0; l < recipes[i].count3; l++) {
                                bag2.remove(itemTypes[recipes[i].material3]);
                            }
                        }
                        else {
                            // 必定成功
                            if (hasFirst && hasSecond && hasThird) {
                                Actor.player.money -= equipment.price;
                                // 若配方存在，消耗材料并创建物品
                                for (int j = 0; j < recipes[i].count1; j++) {
                                    if (inventory.equippedId(itemTypes[recipes[i].material1]) == recipes[i].material1) {
                                        inventory.get(recipes[i].material1).equipped = false;
                                        Actor.player.equipAttack -= inventory.get(recipes[i].material1).attack;
                                        Actor.player.equipDefense -= inventory.get(recipes[i].material1).defense;
                                        Actor.player.attack -= inventory.get(recipes[i].material1).attack;
                                        Actor.player.defense -= inventory.get(recipes[i].material1).defense;
                                        Actor.player.applyLevel(Actor.player.level);
                                        equippedSlot = inventory.slotOf(recipes[i].material1);
                                    }
                                    bag2.remove(itemTypes[recipes[i].material1]);
                                }
                                for (int k = 0; k < recipes[i].count2; k++) {
                                    bag2.remove(itemTypes[recipes[i].material2]);
                                }
                                for (int l = 0; l < recipes[i].count3; l++) {
                                    bag2.remove(itemTypes[recipes[i].material3]);
                                }
                                getInstance().showMessage("合成成功", true, false);
                                bag2.add(equipment);
                                if (equippedSlot > -1) {
                                    inventory.equip(equipment, equippedSlot);
                                    equipment.equipped = true;
                                    bag2.get(equipment.id).equipped = true;
                                }

                                confirmingMerge = false;
                                confirmingUse = false;
                                confirmingBuy = false;
                                craftAllowFail = false;
                                choice = 0;
                                return true;
                            }
                        }
                    }
                }
            }

            confirmingMerge = false;
            confirmingUse = false;
            confirmingBuy = false;
            craftAllowFail = false;
            getInstance().showMessage("合成失败！", true, false);
            return false;
        }
    }
    
    private static void showText(final String text, final boolean b, final boolean b2, final Image image) {
        textLines2 = TextWrap.wrap(text, font, 240, '^');
        lineHeight2 = textLines2.length * lineHeight;
        textHeight = 320;
        menuReady = false;
        gameOver = true;
        blinkOn = false;
        textScroll = 0;
        GameScreen.clearBackground = b;
        logoImage = image;
        autoAdvance = b2;
    }
    
    private static void scrollText() {
        textHeight -= 2;
        if (textHeight + lineHeight2 < 288) {
            textHeight += 2;
            blinkOn = true;
            if (autoAdvance && textScroll++ > 40) {
                menuReady = true;
                finishText();
            }
        }
    }
    
    private static void finishText() {
        blinkOn = false;
        gameOver = false;
        textLines2 = null;
        menuReady = true;
        drawBackground(logoImage);
        loadSetting(50);
        if (logoImage != null) {
            loadAnimationImages(0);
            logoImage = null;
        }
        if (getInstance().isVisible) {
            getInstance().handleAction(4, 15, null);
            getInstance().isVisible = false;
            resetTransition();
        }
    }
    
    private static void drawInfo(final SpriteBatch spriteBatch, final Graphics graphics) {
        if (clearBackground) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        }
        if (logoImage != null) {
            spriteBatch.drawImage(logoImage, 120, 35, 0, 17);
            spriteBatch.drawImage(loadImage(50), 0, 0, 0, 0);
            graphics.setClip(0, 35 + logoImage.getHeight() + 10, 240, 320 - (35 + logoImage.getHeight() + 10));
        }
        for (int i = 0; i < textLines2.length; ++i) {
            graphics.setColor(3355443);
            graphics.drawString(textLines2[i], 121, i * lineHeight + textHeight + 1, 17);
            graphics.setColor(16777215);
            graphics.drawString(textLines2[i], 120, i * lineHeight + textHeight, 17);
        }
    }
    
    private void pauseGame() {
        this.paused = true;
        this.needsRedraw2 = true;
        restartMusic();
        BaseCanvas.clearKeys();
    }
    
    private void resumeGame() {
        this.paused = false;
        this.needsRedraw2 = false;
        playMusic(GameScreen.currentMusicTrack, GameScreen.currentLoopCount);
        BaseCanvas.clearKeys();
    }
    
    public static void drawOutlinedString(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int color, final int n4) {
        graphics.setFont(GameScreen.font);
        graphics.setColor(n3);
        graphics.drawString(s, n + 1, n2, n4);
        graphics.drawString(s, n - 1, n2, n4);
        graphics.drawString(s, n, n2 + 1, n4);
        graphics.drawString(s, n, n2 - 1, n4);
        graphics.drawString(s, n + 1, n2 + 1, n4);
        graphics.drawString(s, n - 1, n2 - 1, n4);
        graphics.drawString(s, n + 1, n2 - 1, n4);
        graphics.drawString(s, n - 1, n2 + 1, n4);
        graphics.setColor(color);
        graphics.drawString(s, n, n2, n4);
    }
    
    private void paintPaused(final SpriteBatch spriteBatch, final Graphics graphics) {
        graphics.setColor(0);
        graphics.drawString("暂停中", 121, 161, 17);
        graphics.setColor(16777215);
        graphics.drawString("暂停中", 120, 160, 17);
        drawFooter(spriteBatch);
    }
    
    private void paintMenu(final SpriteBatch spriteBatch, final Graphics graphics) {
        if (this.gameState == 10 && !gameOver) {
            this.drawGame(spriteBatch, graphics);
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(loadImage(11), 0, 0, 0);
        for (int i = 0; i < GameScreen.pauseMenuItems.length; ++i) {
            if (this.menuCursor2 == i) {
                graphics.setColor(16711680);
                drawOutlinedString(graphics, GameScreen.pauseMenuItems[i], 120, (320 - GameScreen.pauseMenuItems.length * (GameScreen.lineHeight + 4) >> 1) + this.menuCursor2 * (GameScreen.lineHeight + 2), 0, 16711680, 17);
            }
            else {
                graphics.setColor(16777215);
                drawOutlinedString(graphics, GameScreen.pauseMenuItems[i], 120, (320 - GameScreen.pauseMenuItems.length * (GameScreen.lineHeight + 4) >> 1) + i * (GameScreen.lineHeight + 2), 0, 16777215, 17);
            }
        }
        drawFooter(spriteBatch);
    }
    
    private void updateMenu() {
        // 向上
        if (BaseCanvas.isKeyPressed(4)) {
            --this.menuCursor2;
            if (this.menuCursor2 < 0) {
                this.menuCursor2 = 0;
            }
        }
        // 向下(暂停菜单选项)
        else if (BaseCanvas.isKeyPressed(8)) {
            ++this.menuCursor2;
            if (this.menuCursor2 + 1 > GameScreen.pauseMenuItems.length) {
                this.menuCursor2 = GameScreen.pauseMenuItems.length - 1;
            }
        }
        // 取消
        else if (BaseCanvas.isKeyPressed(64)) {
            this.resumeGame();
            BaseCanvas.clearKeys();
        }
        // 确认
        else if (BaseCanvas.isKeyPressed(48)) {
            switch (menuCursor2) {
                case 0: {
                    dialog.open(this, this.menuCursor2, 1, "", "金钱立刻增加！发送1条短信获得10000金币并额外获得我们馈赠的2000金币。2.00元/条，不含通信费。");
                    break;
                }
                case 1: {
                    dialog.open(this, this.menuCursor2, 1, "", "害怕贵重的材料合成失败？一次购买3个混天符就再送你2个，5次合成必定成功，发送1条短信，2.00元/条，不含通信费。");
                    break;
                }
                case 2: {
                    if (upgradeUnlocked) {
                        return;
                    }
                    dialog.open(this, this.menuCursor2, 1, "", "升级太辛苦了？立即发送短信，即可获得永久双倍经验。2.00元/条 ，不含通信费，需发送短信1条，2.00元/条。");
                    break;
                }
                case 3: {
                    dialog.open(this, this.menuCursor2, 1, "", "练级太麻烦？轻轻松松升1级。2.00元/次，不含通信费，付费1次升1级，需发送短信1条。");
                    break;
                }
                case 4: {
                    dialog.open(this, this.menuCursor2, 1, "", "血气全满");
                    break;
                }
                default: {
                    break;
                }
            }
            this.applyMenuChoice();
        }
    }
    
    private void updateBack() {
        if (BaseCanvas.isKeyPressed(64)) {
            this.resumeGame();
            BaseCanvas.clearKeys();
        }
    }
    
    private static void saveSettings() {
        RecordWriter writer = null;
        try {
            writer = new RecordWriter("jsctgsmssms");
            writer.writeBoolean(upgradeUnlocked);
            writer.writeBoolean(storyFlagB);
            writer.writeBoolean(storyFlagC);
            writer.writeBoolean(paidFlag);
            writer.writeBoolean(storyFlagE);
            writer.writeInt(intSetting);
            writer.writeInt(payKind);
            writer.writeBoolean(extraFlag);
            writer.writeByte(byteSetting);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                writer.close();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }
    
    private static void loadSettings() {
        RecordReader reader = null;
        try {
            reader = new RecordReader("jsctgsmssms");
            upgradeUnlocked = reader.readBoolean();
            storyFlagB = reader.readBoolean();
            storyFlagC = reader.readBoolean();
            paidFlag = reader.readBoolean();
            storyFlagE = reader.readBoolean();
            intSetting = reader.readInt();
            payKind = reader.readInt();
            extraFlag = reader.readBoolean();
            byteSetting = reader.readByte();
            return;
        }
        catch (Exception ex) {}
        finally {
            try {
                reader.close();
            }
            catch (Exception ex2) {}
        }
    }
    
    private void applyMenuChoice() {
        if (dialog.isAccepted()) {
            this.resumeGame();
            switch (dialog.requestId) {
                case 0: {
                    Actor.player.money += 12000;
                    saveGame();
                    break;
                }
                case 1: {
                    for (int i = 0; i < 5; ++i) {
                        bag2.addItem(146);
                    }
                    confirmingUse = true;
                    confirmingBuy = false;
                    choice = 0;
                    break;
                }
                case 2: {
                    upgradeUnlocked = true;
                    break;
                }
                case 3: {
                    Actor.player.level += 3;
                    Actor.player.applyLevel(Actor.player.level);
                    Actor.player.restoreHp();
                    Actor.player.restoreMp();
                    camera.setMode(3, Camera.mode);
                    Actor.setFocus(Actor.player);
                    for (int j = 0; j < entityCount; ++j) {
                        final Actor enemy;
                        if ((enemy = effects[j]) != null && enemy.profile != null && (enemy.profile.flags & 0x4) != 0x0 && enemy.kind != 0) {
                            enemy.alerted = true;
                            enemy.target = Actor.player;
                            enemy.chasing = true;
                            if (enemy.kind != 67) {
                                enemy.setAction(6);
                            }
                            else {
                                enemy.setAction(0);
                            }
                            enemy.setDelay(1000);
                        }
                    }
                    break;
                }
                case 4: {
                    Actor.player.restoreHp();
                    Actor.player.restoreMp();
                    break;
                }
                case 5: {
                    dirty2 = false;
                    Actor.player.setStatus(4, false);
                    Actor.player.setAction(0);
                    Actor.player.restoreHp();
                    Actor.player.restoreMp();
                    for (int k = 0; k < 10; ++k) {
                        bag2.addItem(17);
                        bag2.addItem(20);
                    }
                    dialog.open(this, 3, 1, "", "敌人是不是太厉害了？立即发送短信，人物级别飞涨3级，拥有无人匹敌的力量。2.00元/次，不含通信费，付费1次升3级，需发送短信1条。");
                    this.applyMenuChoice();
                    break;
                }
                case 6: {
                    extraFlag = true;
                    this.handleAction(10, 0, null);
                    break;
                }
                case 7: {
                    GameScreen.storyFlagE = true;
                    GameScreen.payKind = 1;
                    break;
                }
            }
            saveSettings();
            return;
        }
        this.resumeGame();
        switch (dialog.requestId) {
            case 3: {
                camera.setMode(3, Camera.mode);
                Actor.setFocus(Actor.player);
                for (int l = 0; l < entityCount; ++l) {
                    final Actor enemy;
                    if ((enemy = effects[l]) != null && enemy.profile != null && (enemy.profile.flags & 0x4) != 0x0 && enemy.kind != 0) {
                        enemy.alerted = true;
                        enemy.target = Actor.player;
                        enemy.chasing = true;
                        if (enemy.kind != 67) {
                            enemy.setAction(6);
                        }
                        else {
                            enemy.setAction(0);
                        }
                        enemy.setDelay(1000);
                    }
                }
                break;
            }
            case 1: {
                confirmingUse = true;
                confirmingBuy = false;
                choice = 0;
                break;
            }
            case 5: {
                getInstance().handleAction(34, 15, null);
                dirty2 = false;
                break;
            }
            case 6: {
                resetTransition();
                break;
            }
            case 7: {
                GameScreen.payKind = 0;
                break;
            }
        }
    }
    
    private void paintDebugInfo(final Graphics graphics) {
        if (System.currentTimeMillis() - this.lastFpsTime > 3000L) {
            this.lastFpsTime = System.currentTimeMillis();
            this.fpsCounter = 0;
        }
        ++this.fpsCounter;
        graphics.setClip(0, 0, 240, 320);
        if (Runtime.getRuntime().freeMemory() < this.peakMemory) {
            this.peakMemory = Runtime.getRuntime().freeMemory();
        }
        graphics.setColor(255);
        graphics.drawSubstring("-------------------------------------------------", 0, 0, 0, 0, 0);
        graphics.setColor(16711680);
        graphics.setFont(GameScreen.font);
        graphics.drawString(new StringBuffer().append("use").append(this.peakMemory / 1024L).append("KB").toString(), 0, 0, 0);
        graphics.drawString(new StringBuffer().append("free:").append(Runtime.getRuntime().freeMemory() / 1024L).append("KB").toString(), 0, 30, 0);
        graphics.drawString(new StringBuffer().append("map:").append(locationId).toString(), 0, 50, 0);
    }

}
