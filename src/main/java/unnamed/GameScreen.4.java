package unnamed;

import game.Main;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that runs the shop, the menu, the status tabs, equipment and a one-line message box. Most
 * of its state is static and shared by these screens.
 */
public final class GameScreen extends InputCanvas implements Runnable {
  public Main main;
  public boolean needsRedraw2;
  public boolean busy4;
  public boolean dirty2;
  public static Font font;
  public static final int charWidth;
  public static final int numberWidth;
  public static final int lineHeight;
  public static final int digitWidth;
  public static final int iconHalf;
  private int gameState;
  public static int scrollX;
  public static boolean actionPending;
  public static int pendingAction;
  public static Item[] shopItems;
  public int screenIndex;
  public static boolean busy;
  public String message;
  public boolean timed;
  public boolean messageShown;
  public boolean closable;
  public int messageTimer;
  public int messageX;
  public int messageY;
  public static final String[] menuItems;
  public static final int modeTown;
  public static final int modeField;
  public static final int modeStore;
  public static int menuCursor;
  public static boolean menuOpen;
  public static int animFrame;
  public static int tabIndex;
  public static final String[] tabNames;
  public boolean hasType1 = false;
  public boolean hasType0 = false;
  public boolean hasType2 = false;
  public static ItemList equipSlots;
  public static ItemList currentPage;
  public static int selectedSlot;
  public static int shopScrollOffset;
  public static int marqueeX;
  public static ObjectList itemStore;
  public final int[] backgroundIds = {11};
  public static int pageOffset;
  public static Item[] skillBar;
  public static ObjectList ownedSkills;
  public static boolean refreshPending;
  public static ItemList bag;
  public static final int[][] slotPositions;
  public static boolean equipDirty;
  public static boolean confirmShown;
  public static boolean bagFromMenu;

  // The first press of key 48 opens the purchase prompt, the second one confirms it.
  private void updateShop() {
      switch (screenIndex) {
      case 0:
          if (actionPending) {
              if (InputCanvas.isKeyPressed(4)) {
                  if (selectedSlot > 0) {
                      confirmShown = false;
                      selectedSlot--;
                      // Four rows are shown from shopScrollOffset. Moving past either edge shifts
                      // the window by one, e.g. offset 2 shows slots 2–5, and selecting 6 makes
                      // the offset 3.
                      if (selectedSlot < shopScrollOffset) {
                          shopScrollOffset--;
                      }
                  }
                  // Restarting the marquee at 120 makes the newly selected name start mid-bar.
                  marqueeX = 120;
                  return;
              }
              if (InputCanvas.isKeyPressed(8)) {
                  if (selectedSlot < shopItems.length - 1) {
                      confirmShown = false;
                      selectedSlot++;
                      if (selectedSlot > shopScrollOffset + 4 - 1) {
                          shopScrollOffset++;
                      }
                  }
                  marqueeX = 120;
                  return;
              }
              if (InputCanvas.isKeyPressed(64)) {
                  handleAction(10, 2, null);
                  return;
              }
              if (InputCanvas.isKeyPressed(48)) {
                  if (!confirmShown) {
                      confirmShown = true;
                      return;
                  }
                  // Reached only on the second press. If ownedSkills is null or empty, nothing is
                  // bought and the prompt stays up, because confirmShown is not reset on that
                  // path.
                  if (confirmShown && ownedSkills != null && !ownedSkills.isEmpty() && shopItems != null) {
                      Item selectedItem = shopItems[selectedSlot];
                      boolean found = false;
                      // There is no break, so if several owned entries share the id, the last one
                      // wins.
                      for (int i = 0; i < ownedSkills.size; i++) {
                          if (((Item) ownedSkills.get(i)).id == selectedItem.id) {
                              selectedItem = (Item) ownedSkills.get(i);
                              found = true;
                          }
                      }
                      // For a skill already owned, the cost is charged and apply() is called on
                      // the owned copy. Otherwise the shop entry itself is added to ownedSkills.
                      if (found) {
                          // Gold is taken only when it covers the cost. Either way the prompt
                          // closes afterwards.
                          if (Player2.current.gold >= 0 &&
                              Player2.current.gold >= selectedItem.cost) {
                              Player2.current.gold -= selectedItem.cost;
                              selectedItem.apply();
                          }
                          confirmShown = false;
                          return;
                      }
                      if (Player2.current.gold >= 0 &&
                          Player2.current.gold >= selectedItem.cost) {
                          Player2.current.gold -= selectedItem.cost;
                          ownedSkills.add(selectedItem);
                      }
                      confirmShown = false;
                  }
              }
          }
          break;
      default:
          break;
      }
  }

  private void paintShop(Renderer renderer, Graphics graphics) {
      renderer.draw(loadImage(11), 0, 0, 0, 0);
      graphics.drawImage(loadImage(39), 120, 10, 17);

      switch (screenIndex) {
      case 0:
          {
              for (int i = 0; i < 3; i++) {
                  renderer.draw(loadImage(19), 30 + i * 64, 45, 0, 0);
                  renderer.drawFrame(i, loadImage(32), 30 + i * 64 + 8, 48, 0, 0, 37, 19);
              }

              int count = shopItems.length;

              int slot;
              for (int index = 0; index < 4 && (slot = shopScrollOffset + index) < count; index++) {
                  Item shopItem = shopItems[slot];
                  int rowY = 75 + index * 40;
                  // With lineHeight 16 this is rowY + (40 - 16 + 3) / 4 = rowY + 6.
                  int centerY = rowY + (40 - lineHeight + 3) / 4;

                  shopItem.draw(renderer, 35, rowY + 1);

                  // The matched owned copy replaces shopItem, so the count and name drawn below
                  // come from the owned values.
                  for (int matchIdx = 0; matchIdx < ownedSkills.size; matchIdx++) {
                      if (shopItem.id == ((Item) ownedSkills.get(matchIdx)).id) {
                          shopItem = (Item) ownedSkills.get(matchIdx);
                          // Level frames start at 0, so level 1 uses the first 26×26 frame.
                          renderer.drawFrame(shopItem.level - 1, loadImage(42), 108, rowY + 1, 0, 0, 26, 26);
                          // Centres the digits in a 54 px column from x 158. Two digits at
                          // digitWidth 9 start at 158 + (54 - 18) / 2 = 176.
                          renderer.drawNumber(loadImage(59), String.valueOf(shopItem.count), "1234567890/",
                                  158 + (54 - String.valueOf(shopItem.count).length() * digitWidth) / 2,
                                  centerY + 5, digitWidth, 13, 0, 0, 0);
                      }
                  }
                  renderer.drawNumber(loadImage(59), String.valueOf(shopItem.count), "1234567890/",
                          158 + (54 - String.valueOf(shopItem.count).length() * digitWidth) / 2,
                          centerY + 5, digitWidth, 13, 0, 0, 0);
                  if (selectedSlot == slot && actionPending) {
                      // The name of the selected skill scrolls along the bottom bar.
                      marqueeX -= 3;
                      if (marqueeX + font.stringWidth(shopItem.name) < 0) {
                          marqueeX = 240;
                      }
                      graphics.drawImage(loadImage(41), 120, 320, 33);
                      graphics.setColor(0xff9900);
                      graphics.drawString(shopItem.name, marqueeX, 293, 0);

                      // animFrame % 4 < 2 alternates the two cursor images every two frames.
                      if (animFrame % 4 < 2) {
                          graphics.drawImage(loadImage(45), 33, rowY + 1, 0);
                      } else {
                          graphics.drawImage(loadImage(46), 33, rowY + 1, 0);
                      }
                  }
                  if (confirmShown) {
                      // Shift binds looser than minus, so this is (320 - box height) >> 1.
                      // lineHeight 16 gives a 36 px box at y 142.
                      drawHighlightBar(graphics, 30, 320 - (2 * lineHeight + 4) >> 1, 180,
                              2 * lineHeight + 4, 0x5f3cbe);
                      graphics.setColor(0xff9900);

                      Item selectedShop = shopItems[selectedSlot];
                      for (int i3 = 0; i3 < ownedSkills.size; i3++) {
                          if (selectedShop.id == ((Item) ownedSkills.get(i3)).id) {
                              selectedShop = (Item) ownedSkills.get(i3);
                          }
                      }
                      // A skill not owned yet gets the buy prompt. An owned one gets the upgrade
                      // prompt or the reason it cannot be upgraded.
                      if (ownedSkills.indexOf(selectedShop) == -1) {
                          // Level 9 is the cap for buying or upgrading.
                          if (selectedShop.level < 9 &&
                                  Player2.current.gold >= selectedShop.cost) {
                              graphics.setColor(0xff9900);
                              graphics.drawString("是否购买", 240 - "是否升级".length() * charWidth >> 1,
                                      (320 - (2 * lineHeight + 4) >> 1) + 4, 0);
                              graphics.setColor(0xffffff);
                              graphics.drawString("花费" + selectedShop.cost, 240 - "花费".length() * charWidth -
                                      new StringBuffer().append("").append(selectedShop.cost).toString().length() *
                                      numberWidth >> 1,
                                      (320 - (2 * lineHeight + 4) >> 1) + 4 + lineHeight, 0);
                          } else if (Player2.current.gold < selectedShop.cost) {
                              graphics.setColor(0xff0000);
                              graphics.drawString("现金不够！", 240 - "现金不够！".length() * charWidth >> 1,
                                      (320 - (2 * lineHeight + 4) >> 1) + 4, 0);
                          }
                      } else if (selectedShop.level < 9 &&
                              Player2.current.gold >= selectedShop.cost) {
                          graphics.setColor(0xff9900);
                          graphics.drawString("是否升级", 240 - "是否升级".length() * charWidth >> 1,
                                  (320 - (2 * lineHeight + 4) >> 1) + 4, 0);
                          graphics.setColor(0xffffff);
                          graphics.drawString("花费" + selectedShop.cost, 240 - "花费".length() * charWidth -
                                  new StringBuffer().append("").append(selectedShop.cost).toString().length() *
                                  numberWidth >> 1,
                                  (320 - (2 * lineHeight + 4) >> 1) + 4 + lineHeight, 0);
                      } else if (selectedShop.level >= 9) {
                          graphics.setColor(0xff0000);
                          graphics.drawString("已经是最高级", 240 - "已经是最高级".length() * charWidth >> 1,
                                  (320 - (2 * lineHeight + 4) >> 1) + 4, 0);
                          graphics.drawString("无法升级", 240 - "无法升级".length() * charWidth >> 1,
                                  (320 - (2 * lineHeight + 4) >> 1) + 4 +
                                  lineHeight, 0);
                      } else if (Player2.current.gold < selectedShop.cost) {
                          graphics.setColor(0xff0000);
                          graphics.drawString("现金不够！", 240 - "现金不够！".length() * charWidth >> 1,
                                  (320 - (2 * lineHeight + 4) >> 1) + 4, 0);
                      }
                  }
              }
              // The scroll bar appears only when there are more items than the four visible rows.
              if (count > 4) {
                  drawScrollBar(graphics, 223, 75, 5, 146, shopScrollOffset, 4, count);
              }
              renderer.draw(loadImage(36), 123, 270, 0, 0);
              renderer.draw(loadImage(15), 143, 259, 0, 0);
              renderer.drawNumber(loadImage(59), String.valueOf(Player2.current.gold),
                      "1234567890/", 144 + (iconHalf << 1), 283, digitWidth, 13, 36, 0, 0);
              drawTopLeftIcon(renderer);
              drawBottomRightIcon(renderer);
              break;
          }
      default:
          break;
      }
  }

  public final void showMessage(String message, boolean closable, boolean timed) {
      this.closable = closable;
      messageShown = true;
      this.message = message;
      // Restarting the timer gives each new timed message its full 30 ticks.
      messageTimer = 0;
      this.timed = timed;
      // Centres a box 4 px wider than the text within 240 px. paintMessage draws the box at this
      // same width, with the text inset by 2.
      messageX = 240 - (font.stringWidth(this.message) + 4) >> 1;
      // In state 10 the box sits at a fixed y of 106 instead of being centred vertically.
      if (gameState == 10) {
          messageY = 106;
          return;
      }
      messageY = 320 - (lineHeight + 4) >> 1;
  }

  private void clearMessage() {
      message = null;
  }

  private void hideMessage() {
      messageShown = false;
      clearMessage();
  }

  // A timed message closes by itself after 30 ticks.
  private void tickMessage() {
      if (timed) {
          messageTimer++;
          // The test is > 30, so the message closes on the 31st tick.
          if (messageTimer > 30) {
              hideMessage();
          }
      }
  }

  private void checkMessageDismiss() {
      // Timed messages ignore key 16. Only closable, untimed ones close on it.
      if (closable && !timed && InputCanvas.isKeyPressed(16)) {
          hideMessage();
          InputCanvas.clearKeys();
      }
  }

  private void paintMessage(Renderer renderer, Graphics graphics) {
      // hideMessage resets this flag together with the text, so this check keeps a cleared message
      // from being measured or drawn.
      if (!messageShown) {
          return;
      }
      int width = font.stringWidth(message) + 4;
      int height = lineHeight + 4;
      graphics.setColor(0x111310);
      graphics.fillRect(messageX, messageY, width, height);
      graphics.setColor(0xffffff);
      graphics.drawRect(messageX, messageY, width, height);
      graphics.setColor(0xffffff);
      graphics.drawString(message, messageX + 2, messageY + 2, 0);
      if (closable) {
          drawTopLeftIcon(renderer);
          drawConfirmIcon(renderer);
      }
  }

  private static void openMenu() {
      menuOpen = true;
      menuCursor = 0;
      animFrame = 0;
  }

  private void openStatus() {
      bagFromMenu = false;
      tabIndex = 0;
      handleAction(20, 4, null);
  }

  private void closeMenu() {
      menuOpen = false;
      handleAction(10, 0, null);
  }

  private void paintMenu(Renderer renderer, Graphics graphics) {
      renderer.draw(loadImage(11), 0, 0, 0, 0);
      for (int i = 0; i < menuItems.length; i++) {
          // Image 13 is cut into equal bands, one per item, by integer division. Six items give 27
          // px bands out of 165.
          renderer.drawRegion(loadImage(13), 0, i * 165 / menuItems.length, 102, 165 / menuItems.length, 0, 69,
                  70 + i * (165 / menuItems.length) + 10, 0);
          if (i == menuCursor) {
              renderer.draw(loadImage(28), 44, 70 + i * (165 / menuItems.length) + 15, 0, 0);
          }
      }
      drawTopLeftIcon(renderer);
      drawBottomRightIcon(renderer);
  }

  private void updateMenu() {
      if (InputCanvas.isKeyPressed(4)) {
          if (menuCursor > 0) {
              menuCursor--;
              return;
          }
      } else if (InputCanvas.isKeyPressed(8)) {
          // The cursor stops at either end and does not wrap.
          if (menuCursor + 1 < menuItems.length) {
              menuCursor++;
              return;
          }
      } else {
          if (InputCanvas.isKeyPressed(48)) {
              switch (menuCursor) {
              case 0:
                  closeMenu();
                  return;
              case 1:
                  closeMenu();
                  resetGame();
                  handleAction(4, 15, null);
                  return;
              case 2:
                  openEquipment();
                  return;
              case 3:
                  openSettings();
                  return;
              case 4:
                  handleAction(7, 4, new Integer[] { new Integer(20) });
                  return;
              case 5:
                  // Only this entry sets bagFromMenu. openStatus clears it again.
                  bagFromMenu = true;
                  openList(bag);
                  break;
              default:
                  break;
              }
              return;
          }
          if (InputCanvas.isKeyPressed(64)) {
              closeMenu();
          }
      }
  }

  /**
   * Loads the same images that releaseStatusResources releases, so keep the two lists in step.
   */
  private void loadStatusResources() {
      tabIndex = 0;
      loadImage(67);
      loadImage(59);
      loadImage(60);
      loadImage(11);
      loadImage(37);
      loadImage(29);
      preloadImages(backgroundIds);
  }

  private void returnToStatus() {
      handleAction(20, 0, null);
  }

  private void releaseStatusResources() {
      releaseImage(67);
      releaseImage(59);
      releaseImage(60);
      releaseImage(11);
      releaseImage(37);
      releaseImage(29);
      releaseImage(29);
      releaseImages(backgroundIds);
  }

  private void switchTab(int tab) {
      // 0 opens equipment, 1 skills, 2 items and 3 tasks. Other values do nothing.
      switch (tab) {
      case 0:
          openEquipment();
          return;
      case 1:
          openSkillTab();
          return;
      case 2:
          openItemTab();
          return;
      case 3:
          openTaskTab();
          break;
      default:
          break;
      }
  }

  private void paintStatusFrame(Renderer renderer, Graphics graphics) {
      drawHeader(renderer);
      renderer.draw(loadImage(37), 14, 45, 0, 0);
      for (int i = 0; i < slotPositions.length; i++) {
          renderer.draw(loadImage(17), slotPositions[i][0], slotPositions[i][1], 0, 0);
          renderer.drawFrame(i, loadImage(48), 122, slotPositions[i][1] + 2, 0, 0, 23, 69 / slotPositions.length);
          renderer.draw(loadImage(14), 147, slotPositions[i][1], 0, 0);
      }
      renderer.draw(loadImage(38), 61, 190, 0, 0);
      for (int i = 0; i < 5; i++) {
          renderer.draw(loadImage(18), 61 + i * 36, 248, 0, 0);
      }
      drawBottomRightIcon(renderer);
  }

  private void updateTabs() {
      if (InputCanvas.isKeyPressed(1)) {
          // Tabs do not wrap at either end.
          if (tabIndex > 0) {
              tabIndex--;
              switchTab(tabIndex);
              return;
          }
      } else if (InputCanvas.isKeyPressed(2)) {
          if (tabIndex + 1 < tabNames.length) {
              tabIndex++;
              switchTab(tabIndex);
              return;
          }
      } else if (InputCanvas.isKeyPressed(64)) {
          returnToStatus();
      }
  }

  /**
   * This is the only place the three has-type flags are cleared. paintEquipment only ever sets
   * them.
   */
  private void resetEquipView() {
      ItemList selected = bag.getSelected();
      hasType1 = false;
      hasType0 = false;
      hasType2 = false;
      tabIndex = 0;
      selected.setLayout(0, 3, 36);
      selected.visible = true;
      equipDirty = false;
  }

  private void openEquipment() {
      handleAction(22, 4, null);
  }

  private void closeEquipment() {
      handleAction(20, 0, null);
  }

  private void paintEquipment(Renderer renderer, Graphics graphics) {
      // animFrame runs from 0 to 5 and then restarts at 0.
      if (animFrame++ > 4) {
          animFrame = 0;
      }
      clearScreen(graphics, 0);
      drawHeader(renderer);
      renderer.draw(loadImage(37), 14, 45, 0, 0);
      for (int i = 0; i < slotPositions.length; i++) {
          renderer.draw(loadImage(17), slotPositions[i][0], slotPositions[i][1], 0, 0);
          renderer.drawFrame(i, loadImage(48), 122, slotPositions[i][1] + 2, 0, 0, 23, 69 / slotPositions.length);
          renderer.draw(loadImage(15), 147, slotPositions[i][1], 0, 0);
      }
      renderer.draw(loadImage(38), 85, 190, 0, 0);
      renderer.draw(loadImage(8), 15, 190, 0, 0);
      graphics.setColor(0x6b3a8b);
      renderer.drawNumber(loadImage(59), String.valueOf(Player2.current.level), "1234567890/", 60, 195, digitWidth, 13, 20, 0, 0);
      renderer.drawNumber(loadImage(59), String.valueOf(Player2.current.attack), "1234567890/", 165, 190, digitWidth, 13, 20, 0, 0);
      renderer.drawNumber(loadImage(59), String.valueOf(Player2.current.experience), "1234567890/", 65, 285, digitWidth, 13, 20, 0, 0);
      renderer.drawNumber(loadImage(59), String.valueOf(Player2.current.defense), "1234567890/", 205, 225, digitWidth, 13, 20, 0, 0);
      renderer.drawNumber(loadImage(59), String.valueOf(Player2.current.stamina), "1234567890/", 55, 225, digitWidth, 13, 20, 0, 0);
      renderer.drawNumber(loadImage(59), String.valueOf(Player2.current.agility), "1234567890/", 190, 285, digitWidth, 13, 20, 0, 0);
      ItemList selected;
      InventoryItem[] entries = (selected = bag.getSelected()).items;
      int entryCount = selected.count;
      int cursor = equipSlots.cursor;
      // Type 0 goes in slot 0, type 1 in slot 1 and type 2 in slot 2. Other types are not drawn.
      // Each type found sets its flag, which stays set until resetEquipView.
      for (int i = 0; i < entryCount; i++) {
          graphics.setColor(0xffffff);
          if (entries[i].equipped) {
              if (entries[i].type == 2) {
                  renderer.drawFrame(entries[i].frame, loadImage(27), slotPositions[2][0] + 3, slotPositions[2][1] + 3, 0, 0, 26, 26);
                  graphics.drawString(entries[i].name, 155, slotPositions[2][1] + 3 + 3, 0);
                  hasType2 = true;
              } else if (entries[i].type == 0) {
                  renderer.drawFrame(entries[i].frame, loadImage(20), slotPositions[0][0] + 3, slotPositions[0][1] + 3, 0, 0, 26, 26);
                  graphics.drawString(entries[i].name, 155, slotPositions[0][1] + 3 + 3, 0);
                  hasType0 = true;
              } else if (entries[i].type == 1) {
                  renderer.drawFrame(entries[i].frame, loadImage(47), slotPositions[1][0] + 3, slotPositions[1][1] + 3, 0, 0, 26, 26);
                  graphics.drawString(entries[i].name, 155, slotPositions[1][1] + 3 + 3, 0);
                  hasType1 = true;
              }
          }
      }
      if (cursor == 0) {
          if (animFrame % 4 < 2) {
              graphics.drawImage(loadImage(45), slotPositions[0][0] + 1, slotPositions[0][1] + 1, 0);
          } else {
              graphics.drawImage(loadImage(46), slotPositions[0][0] + 1, slotPositions[0][1] + 1, 0);
          }
      } else if (cursor == 1) {
          if (animFrame % 4 < 2) {
              graphics.drawImage(loadImage(45), slotPositions[1][0] + 1, slotPositions[1][1] + 1, 0);
          } else {
              graphics.drawImage(loadImage(46), slotPositions[1][0] + 1, slotPositions[1][1] + 1, 0);
          }
      } else if (cursor == 2) {
          if (animFrame % 4 < 2) {
              graphics.drawImage(loadImage(45), slotPositions[2][0] + 1, slotPositions[2][1] + 1, 0);
          } else {
              graphics.drawImage(loadImage(46), slotPositions[2][0] + 1, slotPositions[2][1] + 1, 0);
          }
      }
      // "无" marks a slot with nothing of that type equipped.
      if (!hasType2) {
          graphics.drawString("无", 165, slotPositions[2][1] + 3 + 3, 0);
      }
      if (!hasType0) {
          graphics.drawString("无", 165, slotPositions[0][1] + 3 + 3, 0);
      }
      if (!hasType1) {
          graphics.drawString("无", 165, slotPositions[1][1] + 3 + 3, 0);
      }
      drawTopLeftIcon(renderer);
      drawBottomRightIcon(renderer);
  }

  private void updateEquipment() {
      // Select and back are ignored while the slot list is scrolling. The tab keys below are not.
      if (!equipSlots.isScrolling()) {
          if (InputCanvas.isKeyPressed(48)) {
              switch (equipSlots.cursor) {
              case 0:
                  openWeaponList();
                  break;
              case 1:
                  openArmorList();
                  break;
              case 2:
                  openAccessoryList();
                  break;
              default:
                  break;
              }
              InputCanvas.clearKeys();
          } else if (InputCanvas.isKeyPressed(64)) {
              // Hiding the list and resetting its cursor to 0 makes the next visit start on the
              // first slot.
              equipSlots.visible = false;
              equipSlots.cursor = 0;
              closeEquipment();
          }
      }
      if (InputCanvas.isKeyPressed(1)) {
          if (tabIndex > 0) {
              tabIndex--;
              switchTab(tabIndex);
              return;
          }
      } else if (InputCanvas.isKeyPressed(2) && tabIndex + 1 < tabNames.length) {
          tabIndex++;
          switchTab(tabIndex);
      }
  }

  // Puts the item into the given slot; what was worn there goes back into the bag.
  private static boolean equipAt(InventoryItem item, int slot) {
      InventoryItem worn = equipSlots.items[slot];
      // The level requirement is checked before the slot is touched, so a refused item changes
      // nothing.
      if (Player2.current.level < item.requiredLevel) {
          getInstance().showMessage("需要等级" + item.requiredLevel, true, false);
          return false;
      }
      // An id above -1 means the slot is taken. Only then is a duplicate refused: the same item id
      // anywhere in equipSlots blocks the swap.
      if (worn.id > -1) {
          if (equipSlots.indexOfId(item.id) > -1) {
              getInstance().showMessage("已经装备", true, false);
              return false;
          }
          worn.equipped = false;
          bag.add(worn);
          // The old piece's bonuses come off before recalcStats rebuilds the stats at the current
          // level.
          Player2.current.equipAttack -= worn.attackBonus;
          Player2.current.equipDefense -= worn.defenseBonus;
      }
      item.equipped = true;
      equipSlots.put(item, slot);
      Player2.current.recalcStats(Player2.current.level);
      return true;
  }

  public static boolean useItem(InventoryItem item) {
      if (item.isEquipment()) {
          // Equipment always goes to the slot under equipSlots.cursor, so that cursor must point
          // at the intended slot.
          return equipAt(item, equipSlots.cursor);
      }
      // Type 4 items are consumed.
      if (item.type == 4) {
          Player2.current.addHp(item.hpRestore);
          Player2.current.addMp(item.mpRestore);
          Player2.current.boostAttack += item.attackBonus;
          Player2.current.boostDefense += item.defenseBoost;
          Player2.current.boostLevel += item.levelBoost;
          // Boosts accumulate. Stats are rebuilt at base level plus boostLevel, e.g. level 10 with
          // boostLevel 2 gives 12.
          Player2.current.recalcStats(Player2.current.level + Player2.current.boostLevel);
          bag.remove(item);
      }
      // Items that are neither equipment nor type 4 stay in the bag and still report success.
      return true;
  }

  public static boolean castSkill(Item skill) {
      // Both checks run before anything is spent, so a refused cast leaves stamina unchanged.
      if (Player2.current.level < skill.requiredLevel) {
          getInstance().showMessage("等级不足", false, true);
          return false;
      }
      if (Player2.current.stamina < skill.strengthCost) {
          getInstance().showMessage("气力不足", false, true);
          return false;
      }
      Player2.current.stamina -= skill.strengthCost;
      // Multiplying before dividing keeps the percentage: healPercent 20 of maxHp 350 is 7000 /
      // 100 = 70.
      Player2.current.addHp(skill.healPercent * Player2.current.maxHp / 100);
      Player2.current.addMp(skill.mpGain);
      // Task entries are six ints long; [3] is the skill id and [4] == 1 marks a pending task.
      for (int i = 0; i < Player2.current.taskTable.length / 6; i++) {
          // Only the first pending task tied to this skill is completed.
          if (Player2.current.taskTable[i * 6 + 3] == skill.id && Player2.current.taskTable[i * 6 + 4] == 1) {
              Player2.current.completeTask(i);
              break;
          }
      }
      for (int i = 0; i < skill.effectCount; i++) {
          int variant = 0;
          // Levels 1–3 pick variant 0, 4–6 pick variant 2, and 7 and above pick variant 1. Skill 6
          // always uses 0. With effectId 30 at level 5 the effect id is 32.
          if (skill.level <= 3) {
              variant = 0;
          } else if (skill.level >= 4 && skill.level <= 6) {
              variant = 2;
          } else if (skill.level > 6) {
              variant = 1;
          }
          if (skill.id == 6) {
              variant = 0;
          }
          Player2 effect;
          (effect = spawnEffect(skill.effectId + variant, skill.effectParam)).owner = Player2.current;
          effect.faction = effect.owner.faction;
          effect.launch();
      }
      return true;
  }

  private static void openFirstPage() {
      currentPage = bag.getPage(0);
      currentPage.setLayout(0, 3, 36);
      scrollX = 240;
  }

  private void openWeaponList() {
      handleAction(24, 4, null);
  }

  private void backToEquipment() {
      handleAction(22, 0, null);
  }
}
