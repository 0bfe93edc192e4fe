package unnamed;

import game.Main;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends InputCanvas
  implements Runnable {

  public boolean dirty2;
  public static int mode;
  public ItemList defaultBag;

  private static boolean confirmMerge;

  public static Item[] items;
  public static ItemList inventory;
  public static ItemList activeMember;

  public static int tab;

  public static Item2[] itemTypes;
  public static ItemList bag2;
  public static ItemList storeBag;

  public static boolean busy3;
  public static boolean confirmingMerge;
  public static boolean confirmingBuy;
  public static boolean confirmingUse;

  public static boolean craftAllowFail;
  public static boolean finishMerge;
  public static boolean canAutoMerge;

  public static Mixture[] recipes;
  public DialogBox dialog;

  public final void openItemList(ItemList list) {
    idle = false;
    actionPending = true;
    activeMember = list;
    defaultBag = list;
    handleAction(32, 5, null);
  }

  private static final int menuRowHeight = 36;
  private void drawTradeItem(Graphics g, Renderer r, int rowY) {
    int index = activeMember.scroll + rowY;
    Item2 entry = activeMember.entries[index];
    // In mode 2 each unit costs half, rounded down by the shift; a price of 101 shows as 50.
    int price = mode == 2 ? entry.price >> 1 : entry.price;
    // Rows are 36 px apart from y=40, so visible row 2 starts at 112.
    int rowTop = 40 + menuRowHeight * rowY;
    g.drawImage(loadImage(43), 50, rowTop, 0);
    entry.drawIcon(r, 20, rowTop, 26);
    // This is the vertical text offset inside the 30 px row; with lineHeight 15 it is (30-15+3)/4
    // = 4.
    int textY = rowTop + (30 - lineHeight + 3) / 4;
    r.drawText(loadImage(59), String.valueOf(price),
        "1234567890/", 201, textY + 2, digitWidth,
        13, 24, 0, 0);
    if (entry.equipped)
      g.setColor(0x660000);
    else
      g.setColor(0xFFFFFF);
    g.drawString(entry.name, 65, textY, 20);

    // Only the selected row gets the frame, the scrolling description, the money readout and the
    // held count.
    if (activeMember.selected != index)
      return;
    int frameX = 20;
    int frameW = 196;
    int frameH = 30;
    // scrolls the description line to the left
    pendingAction -= 3;
    drawBox(g, frameX, rowTop, frameW, frameH);
    g.drawImage(loadImage(41), 120, 320, Graphics.BOTTOM | Graphics.HCENTER);

    if (entry.kind != 4) {
      StringBuffer stats = new StringBuffer();
      if (entry.hpBonus > 0)
        stats.append("\u8840+").append(entry.hpBonus).append(",");
      if (entry.attackBonus > 0)
        stats.append("\u529b+").append(entry.attackBonus).append(",");
      if (entry.defenseBonus > 0)
        stats.append("\u9632+").append(entry.defenseBonus).append(",");
      stats.append(entry.requiredLevel).append("\u7ea7\u53ef\u88c5\u5907,").append(entry.description);
      g.setColor(0xFF9900);
      g.drawString(stats.toString(), pendingAction, 240 + 53, 0);
      // Once the whole text has scrolled past the left edge it restarts from x=240, the right edge
      // of the screen.
      if (pendingAction + font.stringWidth(stats.toString()) < 0)
        pendingAction = 240;
    } else {
      g.setColor(0xFF9900);
      g.drawString(entry.description, pendingAction, 240 + 53, 0);
    }

    r.drawImage(loadImage(36), 123, 270, 0, 0);
    r.drawImage(loadImage(15), 143, 259, 0, 0);
    r.drawText(loadImage(59),
        String.valueOf(Player2.current.money),
        "1234567890/", 144 + (iconHalf << 1), 283,
        digitWidth, 13, 36, 0, 0);
    r.drawText(loadImage(68), "\u6301\u6709\u6570", "\u5408\u8ba1\u4ef7\u683c\u91d1\u94b1\u6301\u6709\u6570", 22, 288, iconHalf, 17,
        36, 0, 0);
    int inv;
    // This is the quantity already held in bag2, or 0 when the entry is not there.
    if ((inv = bag2.indexOf(entry.id)) != -1) {
      r.drawText(loadImage(59),
          String.valueOf(bag2.entries[inv].quantity),
          "1234567890/", 22 + iconHalf * 3 + 4, 285,
          digitWidth, 13, 36, 0, 0);
    } else
      r.drawText(loadImage(59),
          String.valueOf(0),
          "1234567890/", 22 + iconHalf * 3 + 4, 285,
          digitWidth, 13, 36, 0, 0);

  }

  private void promptMerge(Graphics g, Renderer r, int rowY) {
    // The prompt box sits 6 px below the top of the selected row.
    rowY = 40 + menuRowHeight * rowY + 6;
    int boxX = 60;
    int boxY = rowY;
    int boxW = 100;
    int boxH = 55;
    drawHighlightBar(g, boxX, boxY, boxW, boxH, 0x52524A);
    r.drawText(loadImage(68), "\u5408\u8ba1", "\u5408\u8ba1\u4ef7\u683c\u91d1\u94b1\u6301\u6709\u6570", boxX + 2, boxY + 2,
        iconHalf, 17, 0, 0, 0);
    r.drawText(loadImage(68), "\u4ef7\u683c", "\u5408\u8ba1\u4ef7\u683c\u91d1\u94b1\u6301\u6709\u6570", boxX + 2,
        boxY + 17 + 8, iconHalf, 17, 0, 0, 0);
    r.drawText(loadImage(59),
        String.valueOf(mergeCount),
        "1234567890/", boxX + 70, boxY + 2,
        digitWidth, 13, 17, 0, 0);
    int totalPrice = activeMember.selectedItem().price * mergeCount;
    // Halving happens per unit before multiplying, so price 25 times 3 gives 36, not 37.
    if (mode == 2)
      totalPrice = (activeMember.selectedItem().price >> 1) * mergeCount;
    r.drawText(loadImage(59),
        String.valueOf(totalPrice),
        "1234567890/", boxX + 70, boxY + 8 + 17,
        digitWidth, 13, 17, 0, 0);
    r.drawRegion(0, loadImage(1), boxX + 77, boxY + 2, 0, 0, 7, 4);
    r.drawRegion(0, loadImage(1), boxX + 77,
        boxY + 3 + 4, 1, 0, 7, 4);
  }

  private void showRecipePrompt(Graphics g, Renderer r) {
    int boxw = 180;
    int boxh = 4 * lineHeight + 2 * 2;
    // Subtraction binds tighter than the shift, so this is (240-180)/2 = 30, which centres the
    // box.
    int x = 240 - boxw >> 1;
    int y = 320 - (6 * lineHeight + 4) >> 1;
    drawHighlightBar(g, x, y, boxw, boxh, 0x5F3CBE);
    g.setColor(0xFF9900);
    Item2 selectedItem = activeMember.selectedItem();
    StringBuffer hintBuf = new StringBuffer();
    hintBuf.append("\u5408\u6210").append(selectedItem.name).append("\u9700\u8981");
    // Centring assumes every glyph is charWidth wide.
    g.drawString(hintBuf.toString(), 240 - hintBuf.length() * charWidth >> 1, y + 4, 0);

    // Every recipe whose product matches the selected name is drawn at the same positions.
    for (int i = 0; i < recipes.length; i++) {
      if (!selectedItem.name.equals(recipes[i].product))
        continue;
      g.setColor(0xFFFFFF);
      g.drawString(itemTypes[recipes[i].material1].name + " " + bag2.countOf(itemTypes[recipes[i].material1])
              + " /" + recipes[i].amount1,
          240 - (itemTypes[recipes[i].material1].name + " ").length() * charWidth
              - (bag2.countOf(itemTypes[recipes[i].material1]) + " /" + recipes[i].amount1)
              .length() * numberWidth >> 1,
          (320 - (4 * lineHeight + 2 * 2) >> 1) + 4, 0);
      g.drawString(itemTypes[recipes[i].material2].name + " " + bag2.countOf(itemTypes[recipes[i].material2])
              + " /" + recipes[i].amount2,
          240 - (itemTypes[recipes[i].material2].name + " ").length() * charWidth
              - (bag2.countOf(itemTypes[recipes[i].material2]) + " /" + recipes[i].amount2)
              .length() * numberWidth >> 1,
          (320 - (2 * lineHeight + 2 * 2) >> 1) + 4, 0);
      // A third material of -1 or 146 is left out of the list.
      if (recipes[i].material3 != -1 && recipes[i].material3 != 146) {
        g.drawString(itemTypes[recipes[i].material3].name + " " + bag2.countOf(itemTypes[recipes[i].material3])
                + " /" + recipes[i].amount3,
            240 - (itemTypes[recipes[i].material3].name + " ").length() * charWidth
                - (bag2.countOf(itemTypes[recipes[i].material3]) + " /" + recipes[i].amount3)
                .length() * numberWidth >> 1,
            164, 0);
      }
    }
  }

  private void showBuyPrompt(Graphics g) {
    int boxw = 180;
    int boxh = 4 * lineHeight + 4;
    int x = 240 - boxw >> 1;
    int y = 320 - (6 * lineHeight + 4) >> 1;
    drawHighlightBar(g, x, y, boxw, boxh, 0x5F3CBE);
    g.setColor(0xFF9900);
    String header = "\u662f\u5426\u8d2d\u4e70\u6df7\u5929\u7b26";
    x = 240 - header.length() * charWidth >> 1;
    g.drawString(header, x, y + 4, 0);
    g.setColor(0xFFFFFF);
    x = 34;
    y = 320 - (2 * lineHeight + 4) >> 1;
    // The option at index 0 is drawn red when chosen and the other white, and the reverse for 1.
    if (choice == 0) {
      g.setColor(0xFF0000);
      g.drawString("\u662f", x, y + 4, 0);
      g.setColor(0xFFFFFF);
      g.drawString("\u5426", 206 - 1 * charWidth, y + 4, 0);
    } else {
      g.setColor(0xFFFFFF);
      g.drawString("\u662f", x, y + 4, 0);
      g.setColor(0xFF0000);
      g.drawString("\u5426", 206 - 1 * charWidth, y + 4, 0);
    }

  }

  private void showUsePrompt(Graphics g) {
    int boxw = 180;
    int boxh = 4 * lineHeight + 4;
    int x = 240 - boxw >> 1;
    int y = 320 - (6 * lineHeight + 4) >> 1;
    drawHighlightBar(g, x, y, boxw, boxh, 0x5F3CBE);
    g.setColor(0xFF9900);
    String header = "\u662f\u5426\u4f7f\u7528\u6df7\u5929\u7b26";
    x = 240 - header.length() * charWidth >> 1;
    g.drawString(header, x, y + 4, 0);
    g.setColor(0xFFFFFF);
    x = 34;
    y = 320 - (2 * lineHeight + 4) >> 1;
    if (choice == 0) {
      g.setColor(0xFF0000);
      g.drawString("\u662f", x, y + 4, 0);
      g.setColor(0xFFFFFF);
      g.drawString("\u5426", 206 - 1 * charWidth, y + 4, 0);
    } else {
      g.setColor(0xFFFFFF);
      g.drawString("\u662f", x, y + 4, 0);
      g.setColor(0xFF0000);
      g.drawString("\u5426", 206 - 1 * charWidth, y + 4, 0);
    }

  }

  private static int blinkTick;
  private void paintScreen2(Renderer r, Graphics g) {
    // Nothing is painted until openItemList or resetState sets actionPending.
    if (!actionPending)
      return;
    r.drawImage(loadImage(11), 0, 0, 0, 0);
    switch (mode) {
      case 0:
        Renderer.drawHeader(17, 0, charWidth * 6, lineHeight + 4);
        // The cursor y of 100, 160 or 220 matches the three images drawn below for tabs 0 to 2.
        if (tab == 0)
          g.drawImage(loadImage(28), 66, 100, 0);
        else if (tab == 1)
          g.drawImage(loadImage(28), 66, 160, 0);
        else
          g.drawImage(loadImage(28), 66, 220, 0);
        g.setColor(0xFFFFFF);
        g.drawImage(loadImage(24), 120, 100, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(loadImage(16), 120, 160, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(loadImage(26), 120, 220, Graphics.TOP | Graphics.HCENTER);
        drawTopLeftIcon(r);
        drawBottomRightIcon(r);
        break;
      case 1:
      case 2:
      case 3:
        // An empty list draws no rows and only reacts to key mask 64, which goes back to mode 0.
        if (activeMember == null || activeMember.size == 0) {
          if (InputCanvas.isPressed(64)) {
            mode = 0;
            activeMember.selected = 0;
            activeMember.scroll = 0;
          }
          return;
        }
        int check = 0;
        int count = activeMember.size;
        // The loop stops at visibleRows or at the end of the list; check keeps the on-screen row
        // of the selection for promptMerge.
        for (int i = 0; i < activeMember.visibleRows && activeMember.scroll + i < count; i++) {
          drawTradeItem(g, r, i);
          if (activeMember.selected == activeMember.scroll + i) {
            check = i;
          }
        }

        if (confirmMerge) {
          promptMerge(g, r, check);
        }

        if (mode == 3) {
          if (confirmingMerge) {
            showRecipePrompt(g, r);
          } else if (confirmingBuy) {
            showBuyPrompt(g);
          } else if (confirmingUse) {
            showUsePrompt(g);
          }
        }

        if (mode == 3) {
          // blinkTick runs 0 to 20, so the two arrows shift 5 px inward for ten frames out of each
          // cycle.
          blinkTick++;
          if (blinkTick > 20)
            blinkTick = 0;
          if (blinkTick % 20 < 10) {
            r.drawImage(loadImage(49), 0, 240 - 20, 3, 6);
            r.drawImage(loadImage(49), 240, 240 - 20, 0, 10);
          } else {
            r.drawImage(loadImage(49), 5, 240 - 20, 3, 6);
            r.drawImage(loadImage(49), 240 - 5, 240 - 20, 0, 10);
          }
        }
        drawTopLeftIcon(r);
        drawBottomRightIcon(r);
        // The scroll bar appears only when the list has more entries than fit.
        if (activeMember.size > activeMember.visibleRows)
          drawScrollBar(g, 240 - 13, 40, 5,
              activeMember.visibleRows * menuRowHeight - 10,
              activeMember.scroll, activeMember.visibleRows, activeMember.size);
        break;
    }
  }

  private void handleInput() {
    if (closing)
      return;
    switch (mode) {
      case 0:
        // Mask 48 opens the list for the current tab: 0 uses defaultBag, 1 uses bag2, 2 uses a
        // fresh craftView of storeBag.
        if (InputCanvas.isPressed(48)) {
          if (tab == 0) {
            mode = 1;
            activeMember = defaultBag;
          } else if (tab == 1) {
            mode = 2;
            activeMember = bag2;
            activeMember.layout(0, 5, 40);
          } else {
            mode = 3;
            activeMember = storeBag.craftView();
            activeMember.layout(0, 5, 40);
          }
          // The description scroll restarts from mid-screen (x=120) whenever a list opens or the
          // selection moves.
          pendingAction = 240 / 2;
          return;
        }
        if (InputCanvas.isPressed(1 << 2)) {
          if (tab > 0)
            tab--;
          return;
        } else if (InputCanvas.isPressed(1 << 3)) {
          // three entries: indices 0 to 2
          if (tab < 2)
            tab++;
          return;
        }
        // Mask 64 leaves this screen; activate() clears the list and frees images before control
        // moves on.
        if (InputCanvas.isPressed(1 << 6)) {
          activate();
          if (canAutoMerge) {
            openStatusMenu();
          } else {
            handleAction(10, 0, null);
          }
          return;
        } else {
          return;
        }
      case 1:
      case 2:
        if (!confirmMerge) {
          if (activeMember.navigate()) {
            pendingAction = 240 / 2;
            return;
          }
          // The count prompt always opens at 1, with the hold counter cleared.
          if (InputCanvas.isPressed(48)) {
            holdTicks = 0;
            mergeCount = 1;
            confirmMerge = true;
            return;
          } else if (InputCanvas.isPressed(1 << 6)) {
            mode = 0;
            activeMember.selected = 0;
            activeMember.scroll = 0;
            return;
          }
        } else {
          // A press changes the count by one. Holding repeats every frame once holdTicks passes
          // 10. Tab 0 caps the count at 99, other tabs at the quantity held.
          if (InputCanvas.isPressed(1 << 2)) {
            if (tab == 0) {
              if (mergeCount < 99)
                mergeCount++;
            } else if (mergeCount < activeMember.selectedItem().quantity)
              mergeCount++;
            return;
          } else if (InputCanvas.isPressed(1 << 3)) {
            if (mergeCount > 1)
              mergeCount--;
            return;
          } else if (InputCanvas.isHeld(1 << 2)) {
            holdTicks++;
            if (holdTicks > 10) {
              if (tab == 0) {
                if (mergeCount < 99)
                  mergeCount++;
              } else if (mergeCount < activeMember.selectedItem().quantity)
                mergeCount++;
            }
            return;
          } else if (InputCanvas.isHeld(1 << 3)) {
            holdTicks++;
            if (holdTicks > 10) {
              if (mergeCount > 1)
                mergeCount--;
            }
            return;
          } else if (InputCanvas.isReleased(1 << 2 | 1 << 3)) {
            holdTicks = 0;
            return;
          } else if (InputCanvas.isPressed(48)) {
            int cost = activeMember.selectedItem().price * mergeCount;
            // On tab 0 the full cost is paid; otherwise half is credited, so price 7 times 3 gives
            // 10.
            int totalPrice = tab == 0 ? cost : cost >> 1;
            if (tab == 0) {
              // If money is short the prompt stays open and a message is shown.
              if (Player2.current.money >= totalPrice) {
                confirmMerge = false;
                Player2.current.money -= totalPrice;
                int i;
                for (i = 0; i < mergeCount; i++) {
                  bag2.add(activeMember.selectedItem().copy());
                }
                bag2.removeOne(bag2.findById(146));
              } else
                showMessage("\u91d1\u94b1\u4e0d\u8db3", true, false);
            } else {
              confirmMerge = false;
              Player2.current.money += totalPrice;
              // When all held units of an equipped item go, its inventory slot is replaced with an
              // empty Item2 and equipment is refreshed, before the units leave bag2.
              if (activeMember.selectedItem().equipped && activeMember.selectedItem().quantity <= mergeCount) {
                inventory.set(new Item2(), inventory.indexOf(activeMember.selectedItem().id));
                Player2.current.refreshEquipment(Player2.current.equipment);
              }
              for (int i = 0; i < mergeCount; i++) {
                bag2.removeOne(activeMember.selectedItem());
                activeMember = bag2;
              }
            }
            return;
          } else if (InputCanvas.isPressed(1 << 6)) {
            confirmMerge = false;
            return;
          }
        }
        break;
      case 3:
        // Mode 3 runs one prompt at a time: confirmingMerge, then confirmingUse, then
        // confirmingBuy if no item 146 is held, then finishMerge. Only one flag should be set at
        // once.
        if (!confirmingMerge && !confirmingBuy && !confirmingUse && !finishMerge) {
          if (activeMember.navigateRecipes()) {
            pendingAction = 240 / 2;
            return;
          }
          if (InputCanvas.isPressed(48)) {
            confirmingMerge = true;
            return;
          } else if (InputCanvas.isPressed(1 << 6)) {
            mode = 0;
            return;
          }
        } else {
          if (confirmingMerge && !confirmingBuy && !confirmingUse && !finishMerge) {
            // Masks 513 and 1026 move the choice to 0 or to 1; both only clamp, so repeated
            // presses change nothing.
            if (InputCanvas.isPressed(513)) {
              if (choice > 0)
                choice = 0;
            } else if (InputCanvas.isPressed(1026)) {
              if (choice <= 0)
                choice = 1;
            }
            if (InputCanvas.isPressed(48)) {
              if (choice == 0) {
                confirmingMerge = false;
                confirmingUse = true;
                return;
              }
              confirmingMerge = false;
              return;
            } else if (InputCanvas.isPressed(1 << 6)) {
              confirmingMerge = false;
              return;
            }
            break;
          }
          if (!confirmingMerge && confirmingBuy && !confirmingUse && !finishMerge) {
            if (InputCanvas.isPressed(513)) {
              if (choice > 0)
                choice = 0;
            } else if (InputCanvas.isPressed(1026)) {
              if (choice <= 0)
                choice = 1;
            }
            if (InputCanvas.isPressed(48)) {
              if (choice == 0) {
                // Yes shows the dialog and calls applyMenuChoice; no and back both return to the
                // use prompt.
                dialog.show(this, 1, 1, "", "\u5bb3\u6015\u8d35\u91cd\u7684\u6750\u6599\u5408\u6210\u5931\u8d25\uff1f\u4e00\u6b21\u8d2d\u4e703\u4e2a\u6df7\u5929\u7b26\u5c31\u518d\u9001\u4f602\u4e2a\uff0c5\u6b21\u5408\u6210\u5fc5\u5b9a\u6210\u529f\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2.00\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002");
                applyMenuChoice();
                return;
              }
              confirmingUse = true;
              confirmingBuy = false;
              return;
            } else if (InputCanvas.isPressed(1 << 6)) {
              confirmingUse = true;
              confirmingBuy = false;
              return;
            }
            break;
          }
          if (!confirmingMerge && !confirmingBuy && confirmingUse && !finishMerge) {
            if (InputCanvas.isPressed(513)) {
              if (choice > 0)
                choice = 0;
            } else if (InputCanvas.isPressed(1026)) {
              if (choice <= 0)
                choice = 1;
            }
            if (InputCanvas.isPressed(48)) {
              if (choice == 0) {
                // Yes without item 146 in bag2 goes to the buy prompt instead of crafting.
                if (bag2.indexOf(146) == -1) {
                  confirmingBuy = true;
                  confirmingUse = false;
                  return;
                }
                // craftAllowFail is true only after yes with item 146 held; every other exit
                // clears it.
                craftAllowFail = true;
                finishMerge = true;
                confirmingUse = false;
                return;
              }
              craftAllowFail = false;
              confirmingUse = false;
              finishMerge = true;
              return;
            } else if (InputCanvas.isPressed(1 << 6)) {
              craftAllowFail = false;
              confirmingUse = false;
              finishMerge = true;
              return;
            }
            break;
          }
          // finishMerge takes effect on the next input pass. The craft list is rebuilt and laid
          // out again because quantities may have changed.
          if (finishMerge) {
            tryCraft(activeMember.selectedItem());
            activeMember = storeBag.rebuild();
            activeMember.layout(0, 5, 40);
            finishMerge = false;
          }
        }
        break;
    }
    return;
  }

  public int[] slots = new int[4];
  private static void drawHighlightBar(
      Graphics g, int x, int y, int w, int h, int color) {
    g.setColor(color);
    g.fillRect(x, y, w, h);
    g.setColor(0xFFFFFF);
    g.drawLine(x + 1, y, x + 1, y + h);
    g.drawLine(x + 3, y, x + 3, y + h);
    g.drawLine(x + w - 2, y, x + w - 2, y + h);
    g.drawLine(x + w - 4, y, x + w - 4, y + h);
  }

  /**
   * This draws a 3 px three-colour frame just outside the given area, so the area itself stays
   * uncovered.
   */
  private static void drawBox(
      Graphics g, int x, int y, int w, int h) {
    g.setColor(0x9142D3);
    g.drawRect(x - 3, y - 3, w + 5, h + 5);
    g.setColor(0xECF5F4);
    g.drawRect(x - 2, y - 2, w + 3, h + 3);
    g.setColor(0x502AA6);
    g.drawRect(x - 1, y - 1, w + 1, h + 1);
  }

  public boolean closing;

  public int messageX;

  /**
   * This lays the list out for 4 rows and preloads the images used by the list screens.
   */
  private static void initResources() {
    activeMember.layout(0, 4, 40);
    mode = 0;
    holdTicks = 0;
    tab = 0;
    loadImage(68);
    loadImage(11);
    loadImage(59);
    loadImage(60);
    loadImage(1);
  }

  /**
   * This returns to idle and frees images 68, 11 and 1; images 59 and 60 stay loaded.
   */
  public static void activate() {
    idle = true;
    actionPending = false;
    activeMember = null;
    mergeCount = 1;
    releaseImage(68);
    releaseImage(11);
    releaseImage(1);
  }

  /**
   * This clears all four slots and preloads images 67, 68, 11, 59 and 60 before painting resumes.
   */
  private void resetState() {
    busy3 = false;
    idle = false;
    actionPending = true;
    screenIndex = 0;
    for (int i = 0; i < slots.length; i++)
      slots[i] = 0;
    loadImage(67);
    loadImage(68);
    loadImage(11);
    loadImage(59);
    loadImage(60);
  }

  private static void releaseAssets() {
    items = null;
    idle = true;
    actionPending = false;
  }

  public static boolean actionPending;
  public static int holdTicks;
  public static int mergeCount;
  public static boolean idle;

  public static final int charWidth;
  public static final int lineHeight;
  public static final int digitWidth;
  public static final int numberWidth;
  public static final int iconHalf;
  public static final int layoutSize;
  public static byte choice;
  public int screenIndex;

  public static int pendingAction;
  public static Font font;
  public Main main;

}
