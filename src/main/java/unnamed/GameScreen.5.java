package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the item-list pages. activeMember, scrollX and animFrame are static and shared by
 * every page here, so each create method must reset them before its page draws.
 */
public final class GameScreen extends InputCanvas implements Runnable {
    public static int selectedIndex;
    public static int pageOffset;
    public static int returnPage;
    public final int[] backgroundIds = {11};
    public boolean inMainList;
    public static ImageCache equipSlots;
    public static int scrollX;
    public static int animFrame;
    public static ItemList activeMember;
    public static ItemList previousList;

    public static boolean dialogOpen;
    public static boolean globalFlag = false;
    public static boolean pendingFlag;

    public static Item2[] itemTypes;
    public static ItemList bag2;
    public boolean isFirstRun = false;
    public static Font font;
    public static final int charWidth;
    public static final int lineHeight;
    public static final int digitWidth;
    public static final int iconHalf;
    public boolean exitRequested;
    public boolean busy;
    public boolean isVisible;
    public boolean dirty;
    public static int menuIndex;
    public static int menuOffset;
    public static int menuState;

    /**
     * Draws the page for the list opened by createEquipPage: one row per visible item, plus a stat
     * panel and a scrolling description for the row under the cursor.
     */
    private void drawEquipPage(Renderer renderer, Graphics g) {
        Image cursorImage;
        Item2[] items;
        int scrollOffset;
        int total;
        int produceIndex;
        int row;
        int row1;
        // The check reads the value before the increment, so animFrame runs 0,1,2,3,4,5 and then
        // back to 0. That is a six-frame cycle, not five.
        if (animFrame++ > 4) {
            animFrame = 0;
        }

        clearScreen(g, 0);
        drawHeader(renderer);

        items = activeMember.items;
        scrollOffset = activeMember.offset;
        total = activeMember.count;
        produceIndex = activeMember.cursor;
        row1 = activeMember.pageSize;

        // Stops at pageSize rows or at the end of the list, whichever comes first. row is assigned
        // inside the condition, so the body always sees a valid index below total.
        for (int i = 0; i < row1 && (row = scrollOffset + i) < total; i++) {
            int rowY = 50 + i * 40;
            items[row].draw(renderer, 18, rowY, 26);
            if (produceIndex == row) {
                if (animFrame % 4 < 2) {
                    cursorImage = loadImage(46);
                } else {
                    cursorImage = loadImage(46);
                }
                g.drawImage(cursorImage, 16, rowY, 0);

                Image nameBar = loadImage(12);
                g.drawImage(nameBar, 63, 50, 0);
                // Equipped items get their name in dark red (0x660000); all others in orange
                // (0xFF9900).
                if (items[row].equipped) {
                    g.setColor(6684672);
                } else {
                    g.setColor(16750848);
                }
                g.drawString(items[row].name, 73, 54, 20);
                // The cell width is 289 divided by the 17-character charset length, which gives 17
                // px. That matches the cell height of 17 passed next to it.
                renderer.drawText(loadImage(67), "防",
                        "力防灵体躲闪暴击护武经验气血等级金",
                        72, 74, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                // The digit charset starts at '1', so '0' is at index 9 and '/' at index 10. Image
                // 59 must follow that order.
                renderer.drawText(loadImage(59),
                        String.valueOf(items[row].defense), "1234567890/", 109, 77, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(67), "体",
                        "力防灵体躲闪暴击护武经验气血等级金",
                        72, 98, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59),
                        String.valueOf(items[row].hp), "1234567890/", 109, 100, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(67), "力",
                        "力防灵体躲闪暴击护武经验气血等级金",
                        72, 123, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59),
                        String.valueOf(items[row].strength), "1234567890/", 109, 125, digitWidth, 13, 20, 0, 0);
                // The width still comes from the 17-character string rather than this 9-character
                // one. Both strips therefore use 17 px cells.
                renderer.drawText(loadImage(68), "持有", "合计价格金钱持有数",
                        72, 148, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59), ""
                        + items[row].owned, "1234567890/", 109, 150, digitWidth, 13, 20, 0, 0);

                // scrolling description line at the bottom of the screen
                scrollX -= 3;
                cursorImage = loadImage(41);
                // Anchor 33 is HCENTER|BOTTOM, so image 41 sits centred at x 120 with its bottom
                // edge at y 320.
                g.drawImage(cursorImage, 120, 320, 33);
                int typeIndex = items[row].typeIndex;
                Item2 iType = itemTypes[typeIndex];
                StringBuffer sb2 = new StringBuffer();
                // Only positive stats are listed, in the order hp, strength, defense. For example,
                // hp 5 and defense 2 give "体+5,防+2," followed by the level and the description.
                if (items[row].hp > 0) {
                    sb2.append("体+" + items[row].hp + ",");
                }
                if (items[row].strength > 0) {
                    sb2.append("力+" + items[row].strength + ",");
                }
                if (items[row].defense > 0) {
                    sb2.append("防+" + items[row].defense + ",");
                }
                sb2.append(iType.level + "级可装备,"
                        + iType.description);
                g.setColor(16750848);
                g.drawString(sb2.toString(), scrollX, 293, 0);
                // The text moves 3 px left per frame. Once its right end passes x 0 it restarts at
                // x 240, the screen width used for centring elsewhere in this class.
                if (scrollX + font.stringWidth(sb2.toString()) < 0) {
                    scrollX = 240;
                }
            }
        }
        // A scroll bar appears only when the list holds more items than one page. Its height is
        // pageSize*40-14, so 3 rows give 106 px.
        if (total > row1) {
            drawScrollBar(g, 227, 50, 5, row1 * 40 - 14, scrollOffset, row1, total);
        }
        if (total <= 0) {
            String noItemText = "没有装备";
            // Minus binds tighter than >>, so this is (320 - lineHeight) / 2. With lineHeight 16
            // that is 152. The next line is at (324 + 16) / 2 = 170, one line height plus 2 px
            // lower.
            drawOutlinedString(g, noItemText, 120, 320 - lineHeight >> 1, 0, 16777215, 17);
            noItemText = "(按返回键回到上一层)";
            drawOutlinedString(g, noItemText, 120, 324 + lineHeight >> 1, 0, 16777215, 17);
        }
        drawTopLeftIcon(renderer);
        drawBottomRightIcon(renderer);
    }

    /**
     * With an empty list no key is handled and the marquee restarts at x 240. Otherwise only keys
     * 64 and 48 are acted on.
     */
    private void updateEquipInput() {
        if (activeMember.isEmpty()) {
            scrollX = 240;
            return;
        }
        if (InputCanvas.isKeyPressed(64)) {
            goBack();
        } else if (InputCanvas.isKeyPressed(48)) {
            // The item is removed only when handleUse returns true. getSelected is read again
            // after goBack returns, so the removal sees the list state as it is after the page
            // switch.
            if (activeMember.count > 0
                    && handleUse(activeMember.getSelected())) {
                goBack();
                activeMember.removeItem(activeMember.getSelected());
            }
        } else {
            // Any other key returns without clearKeys, so its state stays for the next update.
            return;
        }
        InputCanvas.clearKeys();
    }

    /**
     * Opens sub-list 2 of bag2 and restarts the marquee at x 240 so it does not continue from the
     * previous page's position.
     */
    private static void createEquipPage() {
        activeMember = bag2.openSub(2);
        activeMember.init(0, 3, 36);
        scrollX = 240;
    }

    private void openPage25() {
        handleAction(25, 4, null);
    }

    private void returnToMenu() {
        handleAction(22, 0, null);
    }

    /**
     * Same layout as drawEquipPage, for the list opened by createInventoryPage. Here the cursor
     * alternates between images 45 and 46.
     */
    private void drawInventoryPage(Renderer renderer, Graphics g) {
        clearScreen(g, 0);
        if (animFrame++ > 4) {
            animFrame = 0;
        }

        drawHeader(renderer);
        Item2[] items2 = activeMember.items;
        int offset2 = activeMember.offset;
        int count2 = activeMember.count;
        int cursor2 = activeMember.cursor;
        int pageSize2 = activeMember.pageSize;
        int row;

        for (int i = 0; i < pageSize2 && (row = offset2 + i) < count2; i++) {
            int itemY = 50 + i * 40;
            items2[row].draw(renderer, 18, itemY, 26);

            if (cursor2 == row) {
                if (animFrame % 4 < 2) {
                    // With the six-frame cycle, frames 0, 1, 4 and 5 show image 45 and frames 2
                    // and 3 show image 46.
                    g.drawImage(loadImage(45), 16, itemY, 0);
                } else {
                    g.drawImage(loadImage(46), 16, itemY, 0);
                }

                g.drawImage(loadImage(12), 63, 50, 0);
                if (items2[row].equipped) {
                    g.setColor(6684672);
                } else {
                    g.setColor(16750848);
                }

                g.drawString(items2[row].name, 73, 54, 20);
                renderer.drawText(loadImage(67), "防", "力防灵体躲闪暴击护武经验气血等级金", 72,
                        74, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59),
                        String.valueOf(items2[row].defense), "1234567890/", 109, 77, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(67), "体", "力防灵体躲闪暴击护武经验气血等级金", 72,
                        98, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59),
                        String.valueOf(items2[row].hp), "1234567890/", 109, 100, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(67), "力", "力防灵体躲闪暴击护武经验气血等级金", 72,
                        123, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59), items2[row].strength + "", "1234567890/",
                        109, 125, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(68), "持有", "合计价格金钱持有数", 72,
                        148, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59), ""
                        + items2[row].owned, "1234567890/", 109, 150, digitWidth, 13, 20, 0, 0);
                scrollX -= 3;

                g.drawImage(loadImage(41), 120, 320, 33);
                int itemIdx = items2[row].typeIndex;
                Item2 item2 = itemTypes[itemIdx];
                StringBuffer strBuf = new StringBuffer();
                if (items2[row].hp > 0) {
                    strBuf.append("体+" + items2[row].hp + ",");
                }
                if (items2[row].strength > 0) {
                    strBuf.append("力+" + items2[row].strength + ",");
                }

                if (items2[row].defense > 0) {
                    strBuf.append("防+" + items2[row].defense + ",");
                }

                strBuf.append(item2.level + "级可装备,"
                        + item2.description);
                g.setColor(16750848);
                g.drawString(strBuf.toString(), scrollX, 293, 0);

                if (scrollX + font.stringWidth(strBuf.toString()) < 0) {
                    scrollX = 240;
                }
            }
        }

        if (count2 > pageSize2) {
            drawScrollBar(g, 227, 50, 5, pageSize2 * 40 - 14, offset2, pageSize2, count2);
        }

        if (count2 <= 0) {
            String emptyText = "没有装备";
            drawOutlinedString(g, emptyText, 120, 320 - lineHeight >> 1, 0, 16777215, 17);
            emptyText = "(按返回键回到上一层)";
            drawOutlinedString(g, emptyText, 120, 324 + lineHeight >> 1, 0, 16777215, 17);
        }

        drawTopLeftIcon(renderer);
        drawBottomRightIcon(renderer);
    }


    /**
     * Same key handling as updateEquipInput, but back and a successful use both go through
     * returnToMenu.
     */
    private void updateInventoryInput() {
        if (activeMember.isEmpty()) {
            scrollX = 240;
            return;
        }

        if (InputCanvas.isKeyPressed(64)) {
            returnToMenu();
        } else if (InputCanvas.isKeyPressed(48)) {
            if (activeMember.count > 0
                    && this.handleUse(activeMember.getSelected())) {
                returnToMenu();
                activeMember.removeItem(activeMember.getSelected());
            }
        } else {
            return;
        }
        InputCanvas.clearKeys();
    }

    /**
     * Opens sub-list 1 of bag2 and restarts the marquee at x 240.
     */
    private static void createInventoryPage() {
        activeMember = bag2.openSub(1);
        activeMember.init(0, 3, 36);
        scrollX = 240;
    }

    private void openPage27() {
        handleAction(27, 4, null);
    }

    private void returnToMenuFromShop() {
        handleAction(22, 0, null);
    }

    /**
     * Same layout as drawInventoryPage, written as a while loop that breaks at the end of the
     * list.
     */
    private void drawShopPage(Renderer renderer, Graphics graphics) {
        clearScreen(graphics, 0);
        if (animFrame++ > 4) {
            animFrame = 0;
        }

        drawHeader(renderer);

        Item2[] items = activeMember.items;
        int firstIndex = activeMember.offset;
        int count = activeMember.count;
        int selected = activeMember.cursor;
        int pageSize = activeMember.pageSize;
        int i = 0;
        while (i < pageSize) {
            int itemIndex = firstIndex + i;
            if (itemIndex >= count) {
                break;
            }
            int rowY = 50 + i * 40;
            items[itemIndex].draw(renderer, 18, rowY, 26);
            if (selected == itemIndex) {
                Image cursorImg;
                if (animFrame % 4 < 2) {
                    cursorImg = loadImage(45);
                } else {
                    cursorImg = loadImage(46);
                }
                graphics.drawImage(cursorImg, 16, rowY, 0);
                graphics.drawImage(loadImage(12), 63, 50, 0);

                if (items[itemIndex].equipped) {
                    graphics.setColor(6684672);
                } else {
                    graphics.setColor(16750848);
                }
                graphics.drawString(items[itemIndex].name, 73, 54, 20);
                renderer.drawText(loadImage(67), "防", "力防灵体躲闪暴击护武经验气血等级金", 72,
                        74, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59), String.valueOf(items[itemIndex].defense), "1234567890/", 109, 77, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(67), "体",
                        "力防灵体躲闪暴击护武经验气血等级金",
                        72, 98, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59),
                        String.valueOf(items[itemIndex].hp), "1234567890/", 109, 100, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(67), "力",
                        "力防灵体躲闪暴击护武经验气血等级金",
                        72, 123, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59),
                        String.valueOf(items[itemIndex].strength), "1234567890/", 109, 125, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(68), "持有", "合计价格金钱持有数",
                        72, 148, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59), ""
                        + items[itemIndex].owned, "1234567890/", 109, 150, digitWidth, 13, 20, 0, 0);

                scrollX -= 3;
                graphics.drawImage(loadImage(41), 120, 320, 33);
                int typeIndex = items[itemIndex].typeIndex;
                Item2 item2 = itemTypes[typeIndex];
                StringBuffer sb = new StringBuffer();
                if (items[itemIndex].hp > 0) {
                    sb.append("体+" + items[itemIndex].hp + ",");
                }
                if (items[itemIndex].strength > 0) {
                    sb.append("力+" + items[itemIndex].strength + ",");
                }
                if (items[itemIndex].defense > 0) {
                    sb.append("防+" + items[itemIndex].defense + ",");
                }
                sb.append(item2.level + "级可装备," + item2.description);
                graphics.setColor(16750848);
                graphics.drawString(sb.toString(), scrollX, 293, 0);
                if (scrollX + font.stringWidth(sb.toString()) < 0) {
                    scrollX = 240;
                }
            }
            i++;
        }
        if (count > pageSize) {
            drawScrollBar(graphics, 227, 50, 5, pageSize * 40 - 14, firstIndex, pageSize, count);
        }
        if (count <= 0) {
            drawOutlinedString(graphics, "没有装备", 120, 320 - lineHeight >> 1, 0, 16777215, 17);
            drawOutlinedString(graphics, "(按返回键回到上一层)", 120, 324 + lineHeight >> 1, 0, 16777215, 17);
        }
        drawTopLeftIcon(renderer);
        drawBottomRightIcon(renderer);
    }

    /**
     * On an empty list the marquee restarts at x 120 here, not at 240 as on the other pages.
     */
    private void updateShopInput() {
        if (activeMember.isEmpty()) {
            scrollX = 120;
            return;
        }
        if (InputCanvas.isKeyPressed(64)) {
            returnToMenuFromShop();
        } else if (InputCanvas.isKeyPressed(48)) {
            if (activeMember.count > 0
                    && this.handleUse(activeMember.getSelected())) {
                returnToMenuFromShop();
                activeMember.removeItem(activeMember.getSelected());
            }
        } else {
            return;
        }
        InputCanvas.clearKeys();
    }

    /**
     * showDetail lets drawUsePrompt show the description marquee and the cursor. dialogOpen is
     * cleared so the page opens with no prompt showing.
     */
    private static void createShopPage() {
        activeMember = bag2.openTypedSub(4, 3);
        activeMember.init(0, 5, 36);
        activeMember.showDetail = true;
        dialogOpen = false;
    }

    private void openPage30() {
        handleAction(30, 4, null);
    }


    /**
     * activeMember is null until a new list is opened. The draw and update methods here
     * dereference it, so none of them may run before that.
     */
    private void clearAndOpenPage20() {
        activeMember = null;
        handleAction(20, 0, null);
    }


    /**
     * Draws the list with names and owned counts, the player's gold, and a prompt box while
     * dialogOpen is set.
     */
    private void drawUsePrompt(Renderer renderer, Graphics g) {
        clearScreen(g, 0);
        drawHeader(renderer);

        if (animFrame++ > 4) {
            animFrame = 0;
        }
        Item2[] items2 = activeMember.items;
        int offset2 = activeMember.offset;
        int count2 = activeMember.count;
        int cursor2 = activeMember.cursor;
        int pageSize2 = activeMember.pageSize;

        for (int i = 0; i < pageSize2; i++) {
            int row = offset2 + i;
            if (row >= count2) {
                break;
            }

            int y1 = 50 + i * 40;
            // Moves the text down by (40 - lineHeight) / 4, rounded up. With lineHeight 16 that is
            // (24 + 3) / 4 = 6 px.
            int y2 = y1 + ((40 - lineHeight + 3) / 4);
            g.drawImage(loadImage(43), 48, y1 + 1, 0);
            items2[row].draw(renderer, 18, y1, 26);
            g.setColor(16777215);
            g.drawString(items2[row].name, 66, y2, 20);

            renderer.drawText(loadImage(59),
                    String.valueOf(items2[row].owned), "1234567890/", 192,
                    y2 + 5, digitWidth, 13, 24, 0, 0);
            // Unlike the other pages, the wrap check runs before drawing, so the text is never
            // drawn fully off-screen.
            if (cursor2 == row && activeMember.showDetail) {
                scrollX -= 3;
                if (scrollX + font.stringWidth(items2[row].description) < 0) {
                    scrollX = 240;
                }

                Image cursorImage;
                g.drawImage(loadImage(41), 120, 320, 33);
                g.setColor(16750848);
                g.drawString(items2[row].description, scrollX, 293, 0);
                if (animFrame % 4 < 2) {
                    cursorImage = loadImage(45);
                } else {
                    cursorImage = loadImage(46);
                }
                g.drawImage(cursorImage, 16, y1, 0);
            }
        }
        renderer.drawIcon(loadImage(36), 123, 270, 0, 0);
        renderer.drawIcon(loadImage(15), 143, 259, 0, 0);
        // The gold digits start at 144 + 2*iconHalf, to the right of the icon drawn at x 143.
        renderer.drawText(loadImage(59),
                String.valueOf(Player2.player.gold), "1234567890/", 144
                + (iconHalf << 1), 279 + 4, digitWidth, 13, 36, 0, 0);
        if (count2 > pageSize2) {
            drawScrollBar(g, 227, 50, 5, pageSize2 * 40 - 14, offset2, pageSize2, count2);
        }

        String text;
        // Use state 3 shows "cannot use" in red (0xFF0000). Any other state shows the "use?"
        // question in orange.
        if (dialogOpen && activeMember.getUseState() != 3) {
            // The box is two lines plus 4 px tall, centred vertically: height 2*lineHeight+4, top
            // (320 - height) / 2. With lineHeight 16 that gives height 36 at y 142.
            drawHighlightBar(g, 30, 320 - ((1 << 1) * lineHeight + 4) >> 1, 180,
                    (1 << 1) * lineHeight + 4, 6241470);
            g.setColor(16750848);
            text = "是否使用";
            // Centring assumes every character is charWidth wide: x = (240 - length*charWidth) /
            // 2.
            g.drawString(text,
                    240 - text.length() * charWidth >> 1,
                    (320 - ((1 << 1) * lineHeight + 4) >> 1) + 4, 0);
        } else if (dialogOpen && activeMember.getUseState() == 3) {
            drawHighlightBar(g, 30, 320 - ((1 << 1) * lineHeight + 4) >> 1, 180,
                    (1 << 1) * lineHeight + 4, 6241470);
            g.setColor(16711680);
            text = "不能使用";
            g.drawString(text,
                    240 - text.length() * charWidth >> 1,
                    (320 - ((1 << 1) * lineHeight + 4) >> 1) + 4, 0);
        }

        drawTopLeftIcon(renderer);
        drawBottomRightIcon(renderer);
    }
}
