package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends BaseCanvas implements Runnable {
    public boolean started;
    public boolean paused;
    public static Font font;
    public static final int FONT_HEIGHT;
    public static final int DIGIT_WIDTH;
    public static int itemTickerX;
    public static int animFrame;
    public static int menuIndex;
    public static final String[] MENU_NAMES;
    public static Inventory activeMember;
    public static int cursorIndex;
    public static int lastAction;
    public static boolean cursorActive;
    public static int pendingCount;
    public static ObjectList equipSlots;
    public boolean inMainList;
    public static int selectedIndex;
    public static int pageOffset;
    public static int returnPage;
    public static boolean inSpellMode;
    public static Equipment[] itemTypes;
    public static ShopItem[] magicSpells;
    public static ObjectList bag;
    public static short[] eventFlags;
    public static Player[] musicPlayers;
    public static boolean musicEnabled;
    public static int currentMusicTrack;
    public static int currentLoopCount;
    public static long lastMusicTime;
    public static boolean musicMuted;
    public static byte[] sceneData;
    public static int sceneCount;
    public static byte[] sceneTable;
    public static int objectCount;
    public static int tileCount;
    public static short[] tileIds;
    public static int[] objectOffsets;
    public static int[] objectStarts;
    public static short[] objectBounds;
    public static int layerCount;
    public static short[] layerData;
    public static short[] collisionData;
    public static short[][] layerTiles;
    public static byte[][][] layerBytes;
    public static int mapId;
    public static int animationCount;
    public static int activeCount;
    public static Inventory inventory;
    public static boolean hidden;
    public static int musicTrackCount;
    public static final String[] equipMenuNames;
    public static int equipCursor;
    // set by the first confirm press, the second one uses the selected equipment
    public static boolean confirmPending;

    private void handleItemScreenInput() {
        if (GameScreen.activeMember.focused) {
            // The list handles its own navigation first, and any key it takes restarts the item
            // ticker at x 120.
            if (GameScreen.activeMember.handleInput()) {
                GameScreen.itemTickerX = 120;
                return;
            }
            // Only when confirm is not pressed are back and the tab keys checked. While the list
            // is in mode 3, the second confirm press only cancels.
            if (BaseCanvas.isKeyPressed(48)) {
                if (!GameScreen.confirmPending) {
                    GameScreen.confirmPending = true;
                    return;
                }
                if (GameScreen.confirmPending && GameScreen.activeMember.getMode() != 3) {
                    if (GameScreen.activeMember != null && !GameScreen.activeMember.isEmpty()) {
                        useEquipment(GameScreen.activeMember.getSelected());
                        // After a use, the list is rebuilt from inventory and row 0 is selected,
                        // so no selection carries over from the previous list.
                        GameScreen.activeMember = GameScreen.inventory.filterBySlot(4, 3);
                        GameScreen.activeMember.setLayout(0, 5, 36);
                        GameScreen.activeMember.focused = true;
                        GameScreen.activeMember.select(0);
                        GameScreen.confirmPending = false;
                        BaseCanvas.clearKeys();
                        return;
                    }
                }
                else if (GameScreen.confirmPending && GameScreen.activeMember.getMode() == 3) {
                    GameScreen.confirmPending = false;
                    BaseCanvas.clearKeys();
                    return;
                }
            }
            else {
                if (BaseCanvas.isKeyPressed(64)) {
                    // Back with a confirm pending only cancels the confirm. A further back press
                    // closes the screen.
                    if (GameScreen.confirmPending) {
                        GameScreen.confirmPending = false;
                        return;
                    }
                    GameScreen.confirmPending = false;
                    GameScreen.activeMember.focused = true;
                    GameScreen.activeMember.selected = 0;
                    closeItemScreen();
                    return;
                }
                // Keys 1 and 2 step menuIndex through MENU_NAMES, stopping at both ends.
                if (BaseCanvas.isKeyPressed(1)) {
                    if (GameScreen.menuIndex > 0) {
                        --GameScreen.menuIndex;
                        selectSubMenu(GameScreen.menuIndex);
                        return;
                    }
                }
                else if (BaseCanvas.isKeyPressed(2) && GameScreen.menuIndex + 1 < MENU_NAMES.length) {
                    ++GameScreen.menuIndex;
                    selectSubMenu(GameScreen.menuIndex);
                }
            }
        }
    }

    /**
     * Puts the cursor on the first entry, scrolls the list to the top, and starts the description
     * at x 0.
     */
    private static void resetCursor() {
        GameScreen.cursorIndex = 0;
        GameScreen.lastAction = 0;
        GameScreen.cursorActive = true;
        GameScreen.pendingCount = 0;
    }

    private void openItemScreen() {
        invokeActionDirect(28, 4, null);
    }

    private void enterPartyScreen() {
        invokeActionDirect(20, 0, null);
    }

    private void drawItemList(final SpriteBatch spriteBatch, final Graphics graphics) {
        fillScreen(graphics, 0);
        // animFrame cycles through 0..5, because it resets only when it reads 5 before the
        // increment. The %4 < 2 test below picks between the two cursor images.
        if (GameScreen.animFrame++ > 4) {
            GameScreen.animFrame = 0;
        }
        drawHeader(spriteBatch);
        for (int i = 0; i < 3; ++i) {
            spriteBatch.drawImage(getImage(19), 30 + i * 64, 45, 0, 0);
            spriteBatch.drawFrame(i, getImage(32), 30 + i * 64 + 8, 48, 0, 0, 37, 19);
        }
        final int count = GameScreen.bag.size;
        int index;
        for (int row = 0; row < 4 && (index = GameScreen.lastAction + row) < count; ++row) {
            final ShopItem shopItem = (ShopItem)GameScreen.bag.get(index);
            final int y = 75 + row * 40;
            // With a 16 px font, (40 - 16 + 3) / 4 = 6, so the text sits 6 px below the row top.
            final int textY = y + (40 - FONT_HEIGHT + 3) / 4;
            shopItem.drawIcon(spriteBatch, 35, y + 1);
            // Levels start at 1, so level 1 shows frame 0 of the 26x26 strip.
            spriteBatch.drawFrame(shopItem.level - 1, getImage(42), 108, y + 1, 0, 0, 26, 26);
            final StringBuilder append = new StringBuilder().append(shopItem.cost);
            // The cost is centered in a 54 px column starting at x 158. Three 8 px digits give 158
            // + (54 - 24) / 2 = 173.
            spriteBatch.drawBitmapText(getImage(59), append.toString(), "1234567890/", 158 + (54 - append.toString().length() * GameScreen.DIGIT_WIDTH) / 2, textY + 5, GameScreen.DIGIT_WIDTH, 13, 0, 0, 0);
            if (GameScreen.cursorIndex == index && GameScreen.cursorActive) {
                // pendingCount is the x position of the scrolling description. It moves left 3 px
                // per frame, and once the text's right end passes x 0 it restarts at 240.
                GameScreen.pendingCount -= 3;
                if (GameScreen.pendingCount + GameScreen.font.stringWidth(shopItem.description) < 0) {
                    GameScreen.pendingCount = 240;
                }
                // Anchor 33 is HCENTER | BOTTOM, so the box is centered at x 120 with its bottom
                // at y 320. The description is drawn inside it at y 293.
                graphics.drawImage(getImage(41), 120, 320, 33);
                graphics.setColor(16750848);
                graphics.drawString(shopItem.description, GameScreen.pendingCount, 293, 0);
                if (GameScreen.animFrame % 4 < 2) {
                    graphics.drawImage(getImage(45), 33, y + 1, 0);
                }
                else {
                    graphics.drawImage(getImage(46), 33, y + 1, 0);
                }
            }
        }
        // The scroll bar appears only when the bag holds more than the 4 visible rows. Its height
        // of 146 px is 4 * 40 - 14.
        if (count > 4) {
            drawScrollBar(graphics, 223, 75, 5, 146, GameScreen.lastAction, 4, count);
        }
        drawTopLeftIcon(spriteBatch);
        drawBottomRightIcon(spriteBatch);
    }

    private void handleItemInput() {
        if (GameScreen.cursorActive) {
            if (BaseCanvas.isKeyPressed(4)) {
                if (GameScreen.cursorIndex > 0) {
                    --GameScreen.cursorIndex;
                    // lastAction is the first visible row. Moving past either edge of the 4-row
                    // window scrolls by one. For example, lastAction 2 shows rows 2..5, and moving
                    // to 6 makes it 3.
                    if (GameScreen.cursorIndex < GameScreen.lastAction) {
                        --GameScreen.lastAction;
                    }
                }
                // Any up or down press, even at the end of the list, restarts the scrolling
                // description at x 120.
                GameScreen.pendingCount = 120;
                return;
            }
            if (BaseCanvas.isKeyPressed(8)) {
                // For an empty bag, bag.size - 1 is -1, so the cursor never moves.
                if (GameScreen.cursorIndex < GameScreen.bag.size - 1) {
                    ++GameScreen.cursorIndex;
                    if (GameScreen.cursorIndex > GameScreen.lastAction + 4 - 1) {
                        ++GameScreen.lastAction;
                    }
                }
                GameScreen.pendingCount = 120;
                return;
            }
            if (BaseCanvas.isKeyPressed(64)) {
                this.enterPartyScreen();
                GameScreen.cursorActive = true;
                GameScreen.pendingCount = 120;
                return;
            }
            if (BaseCanvas.isKeyPressed(1)) {
                if (GameScreen.menuIndex > 0) {
                    --GameScreen.menuIndex;
                    selectSubMenu(GameScreen.menuIndex);
                    return;
                }
            }
            else {
                if (BaseCanvas.isKeyPressed(2) && GameScreen.menuIndex + 1 < MENU_NAMES.length) {
                    ++GameScreen.menuIndex;
                    selectSubMenu(GameScreen.menuIndex);
                }
            }
        }
    }

    private void initEquipScreen() {
        GameScreen.selectedIndex = 0;
        GameScreen.equipCursor = 0;
        GameScreen.inSpellMode = false;
        this.inMainList = true;
        // The list is rebuilt from inventory category 4 and starts unfocused, with the spell
        // cursor and scroll reset.
        GameScreen.activeMember = GameScreen.inventory.filterByCategory(4);
        GameScreen.activeMember.setLayout(0, 5, 38);
        GameScreen.activeMember.focused = false;
        GameScreen.cursorIndex = 0;
        GameScreen.lastAction = 0;
    }

    private void openEquipMenu() {
        GameScreen.pageOffset = 0;
        invokeActionDirect(31, 4, null);
    }

    private void closeEquipScreen() {
        // Dropping the list and resetting state means the next open starts at the main list.
        GameScreen.activeMember = null;
        this.inMainList = true;
        GameScreen.selectedIndex = 0;
        GameScreen.inSpellMode = false;
        invokeActionDirect(20, 0, null);
    }

    /**
     * Returns the first slot whose entry equals the item, or -1 if there is none. Null slots are
     * skipped.
     */
    private static int indexOfItem(final Object item) {
        for (int i = 0; i < GameScreen.equipSlots.size; ++i) {
            final Object entry;
            if ((entry = GameScreen.equipSlots.get(i)) != null && entry.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    private void drawEquipScreen(final SpriteBatch spriteBatch, final Graphics graphics) {
        if (GameScreen.animFrame++ > 4) {
            GameScreen.animFrame = 0;
        }
        spriteBatch.drawImage(getImage(11), 120, 160, 0, 3);
        drawHeader(spriteBatch);
        if (this.inMainList) {
            // Only the first two entries get a label frame, and the arrow marks the row at
            // equipCursor.
            for (int i = 0; i < GameScreen.equipMenuNames.length; ++i) {
                spriteBatch.drawImage(getImage(15), 74, 61 + i * 32, 0, 0);
                if (i == 0) {
                    spriteBatch.drawRegion(getImage(32), 0, 57, 37, 19, 0, 101, 67 + i * 32, 0);
                }
                else if (i == 1) {
                    spriteBatch.drawRegion(getImage(32), 0, 0, 37, 19, 0, 101, 67 + i * 32, 0);
                }
                if (i == GameScreen.equipCursor) {
                    spriteBatch.drawImage(getImage(28), 59, 63 + i * 32, 0, 0);
                }
            }
        }
        else {
            // These are four slot boxes 36 px apart, which drawSlots fills.
            for (int j = 0; j < 4; ++j) {
                spriteBatch.drawImage(getImage(18), 50 + j * 36, 268, 0, 0);
                spriteBatch.drawFrame(j, getImage(31), 42 + j * 36, 294, 0, 36, 6, 9);
            }
            if (!GameScreen.inSpellMode) {
                final Equipment[] items = GameScreen.activeMember.items;
                final int scroll = GameScreen.activeMember.scroll;
                final int count = GameScreen.activeMember.count;
                final int selected = GameScreen.activeMember.selected;
                final int rows = GameScreen.activeMember.visibleRows;
                int index;
                for (int k = 0; k < rows && (index = scroll + k) < count; ++k) {
                    final int y = 50 + k * 40;
                    final int textY = y + (40 - FONT_HEIGHT + 3) / 4;
                    graphics.drawImage(getImage(43), 48, y + 1, 0);
                    items[index].drawIcon(spriteBatch, 18, y, 26);
                    graphics.setColor(16777215);
                    graphics.drawString(items[index].name, 66, textY, 20);
                    final StringBuilder append = new StringBuilder().append(items[index].quantity);
                    spriteBatch.drawBitmapText(getImage(59), append.toString(), "1234567890/", 192, textY + 5, GameScreen.DIGIT_WIDTH, 13, 24, 0, 0);
                    if (selected == index) {
                        if (GameScreen.animFrame % 4 < 2) {
                            graphics.drawImage(getImage(45), 16, y, 0);
                        }
                        else {
                            graphics.drawImage(getImage(46), 16, y, 0);
                        }
                    }
                }
                if (count > rows) {
                    drawScrollBar(graphics, 227, 50, 5, rows * 40 - 14, scroll, rows, count);
                }
            }
            else {
                final int count = GameScreen.bag.size;
                int index;
                for (int l = 0; l < 5 && (index = GameScreen.lastAction + l) < count; ++l) {
                    final ShopItem shopItem = (ShopItem)GameScreen.bag.get(index);
                    final int y = 50 + l * 40;
                    final int textY = y + (40 - FONT_HEIGHT + 3) / 4;
                    graphics.drawImage(getImage(43), 48, y + 1, 0);
                    shopItem.drawIcon(spriteBatch, 18, y);
                    graphics.setColor(16777215);
                    graphics.drawString(shopItem.name, 66, textY, 20);
                    final StringBuilder append2 = new StringBuilder().append(shopItem.level);
                    spriteBatch.drawBitmapText(getImage(59), append2.toString(), "1234567890/", 192, textY + 5, GameScreen.DIGIT_WIDTH, 13, 24, 0, 0);
                    if (GameScreen.cursorIndex == index) {
                        if (GameScreen.animFrame % 4 < 2) {
                            graphics.drawImage(getImage(45), 16, y, 0);
                        }
                        else {
                            graphics.drawImage(getImage(46), 16, y, 0);
                        }
                    }
                }
                // 186 px is 5 * 40 - 14, the same formula as the rows * 40 - 14 height above.
                if (count > 5) {
                    drawScrollBar(graphics, 227, 50, 5, 186, GameScreen.lastAction, 5, count);
                }
            }
            drawSlots(spriteBatch, graphics, 50, 267);
            if (GameScreen.selectedIndex == 1) {
                if (GameScreen.animFrame % 4 < 2) {
                    // The slot cursor sits 2 px left of the slot boxes, which are 36 px apart from
                    // x 50.
                    graphics.drawImage(getImage(45), 50 + GameScreen.pageOffset * 36 - 2, 266, 0);
                }
                else {
                    graphics.drawImage(getImage(46), 50 + GameScreen.pageOffset * 36 - 2, 266, 0);
                }
            }
        }
        drawTopLeftIcon(spriteBatch);
        drawBottomRightIcon(spriteBatch);
    }

    /**
     * In the main list, equipCursor picks the item list (0) or the spell list (1). selectedIndex 1
     * chooses a slot, and selectedIndex 2 picks an entry for it. Confirm or back in state 2 both
     * return to state 1.
     */
    private void handleEquipInput() {
        if (this.inMainList) {
            if (BaseCanvas.isKeyPressed(4)) {
                if (GameScreen.equipCursor > 0) {
                    --GameScreen.equipCursor;
                }
                return;
            }
            if (BaseCanvas.isKeyPressed(8)) {
                if (GameScreen.equipCursor < GameScreen.equipMenuNames.length - 1) {
                    ++GameScreen.equipCursor;
                }
                return;
            }
            if (BaseCanvas.isKeyPressed(1)) {
                if (GameScreen.menuIndex > 0) {
                    --GameScreen.menuIndex;
                    selectSubMenu(GameScreen.menuIndex);
                }
                return;
            }
            if (BaseCanvas.isKeyPressed(2)) {
                if (GameScreen.menuIndex + 1 < MENU_NAMES.length) {
                    ++GameScreen.menuIndex;
                    selectSubMenu(GameScreen.menuIndex);
                }
                return;
            }
            if (BaseCanvas.isKeyPressed(48)) {
                switch (GameScreen.equipCursor) {
                    case 0: {
                        this.inMainList = false;
                        GameScreen.selectedIndex = 1;
                        GameScreen.inSpellMode = false;
                        break;
                    }
                    case 1: {
                        this.inMainList = false;
                        GameScreen.selectedIndex = 1;
                        GameScreen.inSpellMode = true;
                        break;
                    }
                }
                return;
            }
            if (BaseCanvas.isKeyPressed(64)) {
                this.closeEquipScreen();
                BaseCanvas.clearKeys();
            }
        }
        else if (GameScreen.selectedIndex == 1) {
            // equipSlots.cursor and pageOffset move together, and each is clamped to 0..3, the
            // four slots shown on a page.
            if (BaseCanvas.isKeyPressed(1)) {
                --GameScreen.equipSlots.cursor;
                if (GameScreen.equipSlots.cursor < 0) {
                    GameScreen.equipSlots.cursor = 0;
                }
                --GameScreen.pageOffset;
                if (GameScreen.pageOffset < 0) {
                    GameScreen.pageOffset = 0;
                }
                return;
            }
            if (BaseCanvas.isKeyPressed(2)) {
                ++GameScreen.equipSlots.cursor;
                if (GameScreen.equipSlots.cursor > 3) {
                    GameScreen.equipSlots.cursor = 3;
                }
                ++GameScreen.pageOffset;
                if (GameScreen.pageOffset > 3) {
                    GameScreen.pageOffset = 3;
                }
                return;
            }
            if (BaseCanvas.isKeyPressed(48)) {
                GameScreen.selectedIndex = 2;
                return;
            }
            if (BaseCanvas.isKeyPressed(64)) {
                this.inMainList = true;
                GameScreen.selectedIndex = 0;
                GameScreen.inSpellMode = false;
                return;
            }
            // Keys 524288 and 1048576 switch between slot page 0 and page 1. These are the only
            // values returnPage is given here.
            if (BaseCanvas.isKeyPressed(524288)) {
                GameScreen.returnPage = 0;
                return;
            }
            if (BaseCanvas.isKeyPressed(1048576)) {
                GameScreen.returnPage = 1;
            }
        }
        else if (GameScreen.selectedIndex == 2) {
            if (GameScreen.inSpellMode) {
                if (BaseCanvas.isKeyPressed(4)) {
                    if (GameScreen.cursorIndex > 0) {
                        --GameScreen.cursorIndex;
                        if (GameScreen.cursorIndex < GameScreen.lastAction) {
                            --GameScreen.lastAction;
                        }
                    }
                }
                else if (BaseCanvas.isKeyPressed(8)) {
                    if (GameScreen.cursorIndex < GameScreen.bag.size - 1) {
                        ++GameScreen.cursorIndex;
                        // Five rows fit in this list, so the top row follows once the cursor
                        // passes lastAction + 4.
                        if (GameScreen.cursorIndex > GameScreen.lastAction + 5 - 1) {
                            ++GameScreen.lastAction;
                        }
                    }
                }
                else if (BaseCanvas.isKeyPressed(64)) {
                    --GameScreen.selectedIndex;
                }
                else if (BaseCanvas.isKeyPressed(48)) {
                    // With an empty bag, confirm assigns nothing but still returns to slot choice.
                    if (!GameScreen.bag.isEmpty()) {
                        final ShopItem shopItem = (ShopItem)GameScreen.bag.get(GameScreen.cursorIndex);
                        final int indexOfItem;
                        // an entry can occupy only one slot: clear its previous slot first
                        if ((indexOfItem = indexOfItem(shopItem)) != -1) {
                            GameScreen.equipSlots.set(null, indexOfItem);
                        }
                        // The slot index is returnPage * 4 + pageOffset. Pages 0 and 1 with
                        // offsets 0..3 cover slots 0..7; for example, page 1 with offset 2 is slot
                        // 6.
                        GameScreen.equipSlots.set(shopItem, GameScreen.returnPage * 4 + GameScreen.pageOffset);
                    }
                    --GameScreen.selectedIndex;
                }
            }
            else {
                // The list handles its own navigation keys. Back and confirm are checked only when
                // it reports that nothing was handled.
                if (GameScreen.activeMember.handleInput()) {
                    return;
                }
                if (BaseCanvas.isKeyPressed(64)) {
                    --GameScreen.selectedIndex;
                }
                else if (BaseCanvas.isKeyPressed(48)) {
                    if (!GameScreen.activeMember.isEmpty()) {
                        final int indexOfItem2;
                        // This follows the same one-slot rule as spells: equipment already placed
                        // in another slot is removed from that slot first.
                        if ((indexOfItem2 = indexOfItem(GameScreen.activeMember.getSelected())) != -1) {
                            GameScreen.equipSlots.set(null, indexOfItem2);
                        }
                        GameScreen.equipSlots.set(GameScreen.activeMember.getSelected(), GameScreen.returnPage * 4 + GameScreen.pageOffset);
                    }
                    --GameScreen.selectedIndex;
                }
            }
        }
    }

    private static void drawSlots(final SpriteBatch spriteBatch, final Graphics graphics, final int x, final int y) {
        for (int i = 0; i < 4; ++i) {
            final int slot = GameScreen.returnPage * 4 + i;
            // returnPage is 0 or 1, so the page arrow shows frame 1 on page 0 and frame 0 on page
            // 1.
            if (GameScreen.returnPage % 2 == 0) {
                spriteBatch.drawFrame(1, getImage(30), 238, y + 26 + 4, 0, 40, 11, 12);
            }
            else if (GameScreen.returnPage % 2 == 1) {
                spriteBatch.drawFrame(0, getImage(30), 238, y + 26 + 4, 0, 40, 11, 12);
            }
            final Object entry;
            // A slot holds Equipment, drawn with its quantity, or a ShopItem, drawn as an icon
            // only. Null slots are skipped.
            if ((entry = GameScreen.equipSlots.get(slot)) != null) {
                if (entry instanceof Equipment) {
                    final Equipment equipment = (Equipment)entry;
                    equipment.drawIcon(spriteBatch, x + i * 36, y, 26);
                    final StringBuilder append = new StringBuilder().append(equipment.quantity);
                    spriteBatch.drawBitmapText(getImage(59), append.toString(), "1234567890/", x + i * 36 + 2, y, GameScreen.DIGIT_WIDTH, 13, 0, 0, 0);
                }
                else {
                    ((ShopItem)entry).drawIcon(spriteBatch, x + i * 36, y);
                }
            }
        }
    }

    private static void drawHeader(final SpriteBatch spriteBatch) {
        spriteBatch.drawImage(getImage(11), 120, 160, 0, 3);
        spriteBatch.drawImage(getImage(23), 28, 8, 0, 0);
        spriteBatch.drawFrame(GameScreen.menuIndex, getImage(22), 28 + GameScreen.menuIndex * 50, 8, 0, 0, 32, 16);
    }

    private static void loadItemProperties() {
        try {
            final DataInputStream openResource = openResource("/Property.bin");
            // skip the header bytes
            for (int i = 0, n = openResource.readUnsignedByte(); i < n; ++i) {
                openResource.readByte();
            }
            // The record count follows the header. Records have no length prefix, so the reads
            // below must follow the file's field order exactly.
            int remaining = openResource.readUnsignedShort();
            GameScreen.itemTypes = new Equipment[remaining];
            int index = 0;
            while (remaining > 0) {
                final Equipment equipment;
                (equipment = new Equipment()).id = index;
                equipment.name = openResource.readUTF();
                equipment.description = openResource.readUTF();
                equipment.category = openResource.readByte();
                equipment.slot = openResource.readByte();
                equipment.price = openResource.readShort();
                equipment.requiredLevel = openResource.readByte();
                equipment.attack = openResource.readShort();
                equipment.defense = openResource.readShort();
                equipment.magicAttack = openResource.readShort();
                equipment.magicDefense = openResource.readShort();
                equipment.maxHp = openResource.readShort();
                equipment.maxMp = openResource.readShort();
                equipment.speed = openResource.readShort();
                equipment.evasion = openResource.readShort();
                equipment.iconFrame = openResource.readByte();
                equipment.effectType = openResource.readByte();
                equipment.effectValue = openResource.readShort();
                equipment.effectChance = openResource.readShort();
                equipment.effectDuration = openResource.readShort();
                equipment.resistance = openResource.readShort();
                equipment.weight = openResource.readShort();
                GameScreen.itemTypes[index] = equipment;
                ++index;
                --remaining;
            }
            closeStream(openResource);
        }
        catch (Exception ex) {
            // After a read error, entries not yet read stay null.
            ex.printStackTrace();
        }
    }

    private static void loadMagicSpells() {
        try {
            final DataInputStream openResource = openResource("/magic.bin");
            // skip the header bytes
            for (int i = 0, n = openResource.readUnsignedByte(); i < n; ++i) {
                openResource.readByte();
            }
            // The record count follows the header, and the field reads below must match the file's
            // order exactly.
            int remaining = openResource.readUnsignedShort();
            GameScreen.magicSpells = new ShopItem[remaining];
            int index = 0;
            while (remaining > 0) {
                final ShopItem shopItem;
                (shopItem = new ShopItem()).id = index;
                shopItem.name = openResource.readUTF();
                shopItem.description = openResource.readUTF();
                shopItem.category = openResource.readByte();
                shopItem.price = openResource.readShort();
                shopItem.targetType = openResource.readByte();
                shopItem.element = openResource.readByte();
                shopItem.power = openResource.readShort();
                shopItem.cost = openResource.readShort();
                shopItem.accuracy = openResource.readShort();
                shopItem.hitCount = openResource.readShort();
                shopItem.effectType = openResource.readByte();
                shopItem.effectChance = openResource.readByte();
                shopItem.effectTurns = openResource.readByte();
                shopItem.animationId = openResource.readShort();
                shopItem.soundId = openResource.readShort();
                shopItem.minValue = openResource.readShort();
                shopItem.maxValue = openResource.readShort();
                shopItem.attackBonus = openResource.readShort();
                shopItem.defenseBonus = openResource.readShort();
                shopItem.speedBonus = openResource.readShort();
                shopItem.duration = openResource.readShort();
                shopItem.cooldown = openResource.readShort();
                GameScreen.magicSpells[index] = shopItem;
                ++index;
                --remaining;
            }
            closeStream(openResource);
        }
        catch (Exception ex) {
            // After a read error, spells not yet read stay null.
            ex.printStackTrace();
        }
    }

    private static void clearSceneFlags() {
        // Flags 0 and 1 start at 1 and all others at 0. eventFlags needs at least 4 entries.
        GameScreen.eventFlags[0] = 1;
        GameScreen.eventFlags[1] = 1;
        GameScreen.eventFlags[2] = 0;
        GameScreen.eventFlags[3] = 0;
        for (int i = 4; i < GameScreen.eventFlags.length; i++) {
            GameScreen.eventFlags[i] = 0;
        }
    }

    private static void loadMusicTrack(final int n) {
        // Each track is built once and cached until stopMusic(n, true) closes and clears it.
        // lastMusicTime is updated even when creation fails.
        if (GameScreen.musicPlayers[n] == null) {
            try {
                final DataInputStream openResourceAt = openResourceAt("/sd.bin", n);
                final byte[] array = new byte[getRecordLength(n)];
                openResourceAt.readFully(array);
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
                GameScreen.musicPlayers[n] = Manager.createPlayer(byteArrayInputStream, "audio/midi");
                GameScreen.musicPlayers[n].realize();
                ((VolumeControl)((Controllable)GameScreen.musicPlayers[n]).getControl("VolumeControl")).setLevel(80);
                byteArrayInputStream.close();
                closeStream(openResourceAt);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            GameScreen.lastMusicTime = System.currentTimeMillis();
        }
    }

    public static void playMusic(final int currentMusicTrack, final int currentLoopCount) {
        if (currentMusicTrack < 0) {
            return;
        }
        // Track and loop count are stored before the enabled, hidden and muted check, so they hold
        // the last request even when nothing plays.
        GameScreen.currentLoopCount = currentLoopCount;
        GameScreen.currentMusicTrack = currentMusicTrack;
        if (GameScreen.musicEnabled && !GameScreen.hidden && !GameScreen.musicMuted) {
            // The player array is created once, on the first call that passes the check. Record 0
            // of /sd.bin is opened before the array is sized from musicTrackCount.
            if (GameScreen.musicPlayers == null) {
                try {
                    openResourceAt("/sd.bin", 0).close();
                    GameScreen.musicPlayers = new Player[GameScreen.musicTrackCount];
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            loadMusicTrack(currentMusicTrack);
            // 400 is Player.STARTED
            if (GameScreen.musicPlayers[currentMusicTrack] == null || GameScreen.musicPlayers[currentMusicTrack].getState() == 400) {
                restartMusic();
            }
            try {
                // Player operations are kept at least 100 ms apart, measured from lastMusicTime,
                // which loading and stopping update.
                if (System.currentTimeMillis() - GameScreen.lastMusicTime < 100L) {
                    Thread.sleep(100L);
                }
                GameScreen.currentLoopCount = currentLoopCount;
                GameScreen.currentMusicTrack = currentMusicTrack;
                GameScreen.musicPlayers[currentMusicTrack].setLoopCount(currentLoopCount);
                GameScreen.musicPlayers[currentMusicTrack].start();
            }
            catch (Exception ex2) {}
            return;
        }
    }

    private static void stopMusic(final int n, final boolean b) {
        if (n < 0 || GameScreen.musicPlayers == null || GameScreen.musicPlayers[n] == null) {
            return;
        }
        try {
            GameScreen.musicPlayers[n].stop();
            // Passing true also closes and forgets the player, so the next playMusic of this track
            // rebuilds it from /sd.bin. Passing false only stops it.
            if (b) {
                GameScreen.musicPlayers[n].close();
                GameScreen.musicPlayers[n] = null;
                System.gc();
            }
            GameScreen.lastMusicTime = System.currentTimeMillis();
        }
        catch (Exception ex) {}
    }

    /**
     * Only stops the current track without releasing it, so a later playMusic call can start the
     * same player again.
     */
    public static void restartMusic() {
        stopMusic(GameScreen.currentMusicTrack, false);
    }

    /**
     * Loads s.bin file and returns selected record
     */
    public static String getText(int n) {
        String utf = "";
        try {
            final DataInputStream stream;
            (stream = new DataInputStream("".getClass().getResourceAsStream("/s.bin"))).readUnsignedShort();
            // The leading unsigned short is skipped, and the n strings before the wanted one are
            // read and discarded. Each call reopens s.bin and costs time linear in n. An n past
            // the last string reaches end of stream and is logged. An n of 0 or less returns the
            // first string.
            for (int i = 0; i < n; ++i) {
                stream.readUTF();
            }
            utf = stream.readUTF();
            closeStream(stream);
        }
        catch (Exception ex) {
            Logger.logError(ex, "s");
        }
        return utf;
    }

    private static void loadSceneData(final int n) {
        try {
            final DataInputStream openResourceAt = openResourceAt("/c.bin", n);
            // The buffer is sized by getRecordLength(n) for record n of /c.bin and filled
            // completely.
            sceneData = new byte[getRecordLength(n)];
            openResourceAt.readFully(sceneData, 0, sceneData.length);
            closeStream(openResourceAt);
        }
        catch (Exception ex) {
            Logger.logError(ex, "scene");
        }
    }

    private static void decodeScene() {
        int n = 0;
        // sceneData must already hold the record read by loadSceneData, and reading starts at
        // offset 0.
        GameScreen.sceneCount = readByte2(GameScreen.sceneData, 0);
        ++n;
        GameScreen.sceneTable = new byte[GameScreen.sceneCount];
        for (int i = 0; i < GameScreen.sceneCount; ++i) {
            GameScreen.sceneTable[i] = readByte2(GameScreen.sceneData, n);
            ++n;
        }
        // The record so far is 1 count byte and that many table bytes, then a 2-byte big-endian
        // tile count and the 2-byte tile ids. With 3 table entries the tile count sits at offset
        // 4.
        GameScreen.tileCount = readBigEndian(GameScreen.sceneData, n, 2);
        n += 2;
        GameScreen.tileIds = new short[GameScreen.tileCount];
        for (int j = 0; j < GameScreen.tileCount; ++j) {
            GameScreen.tileIds[j] = (short)readBigEndian(GameScreen.sceneData, n, 2);
            n += 2;
        }
        GameScreen.objectCount = readBigEndian(GameScreen.sceneData, n, 2);
        n += 2;
        GameScreen.objectStarts = new int[GameScreen.objectCount];
        GameScreen.objectBounds = new short[GameScreen.objectCount * 4];
        GameScreen.objectOffsets = new int[GameScreen.objectCount];
        for (int k = 0; k < GameScreen.objectCount; ++k) {
            GameScreen.objectStarts[k] = n;
            // Each object record starts with a 2-byte length at n, then has a 4-byte value at n+4
            // and four 2-byte bounds at n+14, n+16, n+18 and n+20. For example, an object at 100
            // reads its value from 104..107 and its bounds from 114..121.
            GameScreen.objectOffsets[k] = readBigEndian(GameScreen.sceneData, n + 4, 4);
            GameScreen.objectBounds[k * 4] = (short)readBigEndian(GameScreen.sceneData, n + 10 + 3 + 1, 2);
            GameScreen.objectBounds[k * 4 + 1] = (short)readBigEndian(GameScreen.sceneData, n + 12 + 3 + 1, 2);
            GameScreen.objectBounds[k * 4 + 2] = (short)readBigEndian(GameScreen.sceneData, n + 14 + 3 + 1, 2);
            GameScreen.objectBounds[k * 4 + 3] = (short)readBigEndian(GameScreen.sceneData, n + 16 + 3 + 1, 2);
            // each object record is its 2-byte length plus 6 header bytes
            n += 6 + readBigEndian(GameScreen.sceneData, n, 2);
        }
        // mapId holds the offset just past the last object record. For example, objects at 100
        // (length 30) and 136 (length 10) end at 152.
        GameScreen.mapId = n;
        GameScreen.activeCount = GameScreen.objectCount;
    }

    private static void clearSceneData() {
        // This releases only the decoded tables; sceneData, mapId and activeCount keep their
        // values.
        GameScreen.sceneCount = 0;
        GameScreen.sceneTable = null;
        GameScreen.objectCount = 0;
        GameScreen.tileCount = 0;
        GameScreen.tileIds = null;
        GameScreen.objectOffsets = null;
        GameScreen.objectStarts = null;
        GameScreen.objectBounds = null;
    }

    private static void clearSceneRefs() {
        GameScreen.layerCount = 0;
        GameScreen.layerData = null;
        GameScreen.collisionData = null;
        GameScreen.layerTiles = (short[][])null;
        GameScreen.layerBytes = (byte[][][])null;
    }
}
