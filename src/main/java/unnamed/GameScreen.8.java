package unnamed;

import game.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends BaseCanvas
  implements Runnable
{
  public Main main;
  public boolean exitRequested;
  public boolean busy4;
  public boolean dirty2;
  public static Font font;
  public static final int charWidth;
  private int menuIndex3;
  public static Inventory inventory;
  public static ObjectList equipSlots;
  public static ObjectList bag;
  public static short[] eventFlags;
  public static int mapId;
  public static boolean battleActive;
  public static boolean inShop;
  public static boolean inDialog;
  public static Image[] animationImages;
  public static Animation[] animations;
  public static int animationCount;
  public static int[] animationSizes;
  public static Viewport camera;
  public static boolean[][][] fogMap;
  public static Inventory bag2;
  public static int locationId;
  public static int currentSlot;
  public static int cursorX2;
  public static int cursorY;
  public static int cursorZ;
  public static int savedExp;
  public static int savedGold;
  public static int savedExp2;
  public static int savedMaxHp;
  public static int savedFlags;
  public static short savedStr;
  public static short savedArmor;
  public static short savedAgi;
  public static short savedInt;
  public static int savedSeed;
  public static int savedHpMax;
  public static int savedMpMax;
  public static int savedPrevSlot;
  public static int tileShiftX;
  public static int tileShiftY;
  public static boolean useTileImage;
  /**
   * Indexed [layer][row][column].
   */
  public static short[][][] mapData;
  public static Image[] tiles;
  public static byte[] planeImageLoaded;
  public static boolean needsRedraw;
  public static Image bufferImage;
  public static Graphics bufferGraphics;
  public static SpriteBatch currentPainter;
  public static int tileSheetWidth;
  public static int tileSheetHeight;
  public static int mapRows2;
  public static int mapCols;
  public static int tileWidth;
  public static int tileHeight;
  public static int viewRows;
  public static int viewCols;
  public static int clipLeft;
  public static int clipRight;
  public static int clipTop;
  public static int clipBottom;
  public static int altMapHeight;
  public static int altMapWidth;
  public static int cellWidth;
  public static int cellHeight;
  public static int menuTimer;
  public static boolean menuDone;
  public static int saveState;
  public static int menuIndex2;
  public static int menuPage;
  public static String[] menuItems4;
  public static final Image[] imageCache;
  public static boolean gameOver;

  private void drawBackground(SpriteBatch painter, Graphics graphics)
  {
    int i1 = graphics.getClipWidth();
    int i2 = graphics.getClipHeight();

    int i3 = camera.getX();
    int i4 = camera.getY();
    int i5 = camera.width;
    int i6 = camera.height;
    
    // Visible tile range; the start is clamped only at 0 and the end only at the map size, so both
    // ends stay inside mapData.
    int i9 = i4 / tileHeight;
    int i7 = i3 >> tileShiftX;
    int i8 = i3 + i5 >> tileShiftX;
    int i10 = i4 + i6 >> tileShiftY;

    i9 = i9 < 0 ? 0 : i9;
    i10 = i10 >= mapRows2 ? mapRows2 - 1 : i10;

    i7 = i7 < 0 ? 0 : i7;
    i8 = i8 >= mapCols ? mapCols - 1 : i8;
    		
    if (gameOver)
    {
      return;
    }
    else
    {
      if (useTileImage)
      {
        currentPainter = createPainter(bufferGraphics);
        if (needsRedraw)
        {
          clipLeft = i7;
          clipRight = i8;
          clipTop = i9;
          clipBottom = i10;

          drawTiles(currentPainter, bufferGraphics, clipLeft, clipTop, clipRight, clipBottom, true, 0, 0);
          needsRedraw = false;
        }
        else
        {
          // only the newly exposed columns and rows are drawn into the wrapping buffer
          if ((i7 != clipLeft) || (i8 != clipRight))
          {
            // A scroll reveals tiles on one side only, so just that strip is drawn before the
            // remembered range is updated.
            if (i8 > clipRight) {
              drawTiles(currentPainter, bufferGraphics, clipRight + 1, i9, i8, i10, true, 0, 0);
            }
            else {
              drawTiles(currentPainter, bufferGraphics, i7, i9, clipLeft - 1, i10, true, 0, 0);
            }
            clipLeft = i7;
            clipRight = i8;
          }
          if ((i9 != clipTop) || (i10 != clipBottom))
          {
            if (i10 > clipBottom) {
              drawTiles(currentPainter, bufferGraphics, i7, clipBottom + 1, i8, i10, true, 0, 0);
            }
            else {
              drawTiles(currentPainter, bufferGraphics, i7, i9, i8, clipTop - 1, true, 0, 0);
            }
            clipTop = i9;
            clipBottom = i10;
          }
        }
        // Camera position modulo the buffer size gives where the view starts and ends inside the
        // wrapping buffer; an end at or before the start means that axis wraps.
        int i11 = i3 % tileSheetWidth;
        int i12 = i4 % tileSheetHeight;

        int i13 = (i3 + i5) % tileSheetWidth;
        int i14 = (i4 + i6) % tileSheetHeight;

        int i15 = 0;
        int i16 = 0;

        // the buffer wraps around, so the view may need up to four pieces
        if (i13 > i11)
        {
          if (i14 > i12)
          {
            painter.drawRegion(bufferImage, i11, i12, i5, i6, i15, i16, 0, i16);
          }
          else
          {
            painter.drawRegion(bufferImage, i11, i12, i5, i6 - i14, i15, i16, i15, i16);
            painter.drawRegion(bufferImage, i11, i15, i5, i14, i15, i16, i16 + i6 - i14, i16);
          }
        }
        else if (i14 > i12)
        {
          painter.drawRegion(bufferImage, i11, i12, i5 - i13, i6, i15, i16, i15, i16);
          painter.drawRegion(bufferImage, i15, i12, i13, i6, i15, i16 + i5 - i13, i15, i16);
        }
        else
        {
          painter.drawRegion(bufferImage, i11, i12, i5 - i13, i6 - i14, i15, i16, i15, i16);

          painter.drawRegion(bufferImage, i11, i15, i5 - i13, i14, i15, i16, i16 + i6 - i14, i16);

          painter.drawRegion(bufferImage, i15, i12, i13, i6 - i14, i15, i16 + i5 - i13, i15, i16);
  
          painter.drawRegion(bufferImage, i15, i15, i13, i14, i15, i16 + i5 - i13, i16 + i6 - i14, i16);
        }
      }
      else
      {
        if (tiles.length > 1)
        {
          if (tiles[1] != null) {
            painter.drawImage(tiles[1], 0, 32, 0, 0);
          }
        }
        drawTiles(painter, graphics, i7, i9, i8, i10, false, i3, i4);
      }
    }

    // Restores a clip at the origin with the size captured on entry.
    graphics.setClip(0, 0, i1, i2);
  }

  private static void drawTiles(SpriteBatch painter, Graphics graphics, int fromX, int fromY, int toX, int toY, boolean wrap, int camX, int camY)
  {
    int i9 = 0;

    int i12 = 0;
    int i13 = 0;
    int i10 = 0;
    int i11 = 0;
    int i5 = 0;
    int i4 = 0;

    graphics.setColor(0);
    if (wrap)
    {
      for (int i1 = fromY; i1 <= toY; i1++)
      {
        for (int i2 = fromX; i2 <= toX; i2++)
        {
          // low 12 bits: tile index + 1, high 4 bits: transform
          short s1;
          // An empty cell stores 0, giving -1, and is skipped below.
          int i3 = (s1 = mapData[0][i1][i2]) & 0xFFF;
          i3--;
          int i8 = (s1 & 0xF000) >> 12;

          // In wrap mode a map tile lands at its position modulo the view size inside the buffer,
          // so the buffer never needs scrolling.
          int i7 = i2 % viewCols;
          int i6 = i1 % viewRows;
          i7 <<= tileShiftX;
          i6 <<= tileShiftY;

          // planeImageLoaded[0] is the number of tiles per sheet row and must be nonzero even for
          // empty cells. With 8 per row, index 19 is sheet column 3, row 2.
          i5 = i3 % planeImageLoaded[0];
          i4 = i3 / planeImageLoaded[0];

          // The shifts assume tile width and height equal 1 << tileShiftX and 1 << tileShiftY.
          i5 <<= tileShiftX;
          i4 <<= tileShiftY;

          if (i3 >= 0)
          {
            i9 = i8;

            i12 = i7;
            i13 = i6;

            i10 = i5;
            i11 = i4;

            painter.drawRegion(tiles[0], i10, i11, tileWidth, tileHeight, i9, i12, i13, 0);

          }

        }

      }

    }
    else
    {
      for (int row = fromY; row <= toY; row++)
      {
        for (int col = fromX; col <= toX; col++)
        {
          short s0;
          int i6 = (s0 = mapData[0][row][col]) & 0xFFF;
          i6--;
          int transform = (s0 & 0xF000) >> 12;

          int drawX = col * tileWidth - camX;
          int drawY = row * tileHeight - camY;

          int i8 = i6 % planeImageLoaded[0];
          int i7 = i6 / planeImageLoaded[0];

          i8 <<= tileShiftX;
          i7 <<= tileShiftY;

          if (i6 >= 0)
          {
            i9 = transform;

            i12 = drawX;
            i13 = drawY;

            i10 = i8;
            i11 = i7;

            painter.drawRegion(tiles[0], i10, i11, tileWidth, tileHeight, i9, i12, i13, 0);

          }

        }

      }

    }

  }

  public final void setAudioFlag(boolean flag)
  {
    handleAction(33, 4, null);
    if (flag)
    {
      saveState = 1;
    }
    else
    {
      saveState = 0;

    }

  }

  private void openMenu()
  {
    handleAction(menuIndex3, 2, null);
  }

  /**
   * Back to the first entry on the first page with the timer cleared, which updateSaveWait relies
   * on to count from 0.
   */
  private static void resetMenuState()
  {
    menuTimer = 0;
    saveState = 0;
    menuIndex2 = 0;
    menuPage = 0;
    menuDone = false;
  }

  private void updateMenu2()
  {
    if (BaseCanvas.isKeyPressed(260))if (menuIndex2 > 0) {
        menuIndex2 -= 1;
      }
    if (BaseCanvas.isKeyPressed(2056)) if (menuIndex2 < menuItems4.length - 1) {
        menuIndex2 += 1;
      }
    if (menuIndex2 == 0)
    {
      if (BaseCanvas.isKeyPressed(48))
      {
        openMenu();
        menuDone = true;
      }
      else if (BaseCanvas.isKeyPressed(64)) {
        openMenu();
        menuDone = true;
      }
    }
    else if (menuIndex2 == 1)
    {
      if (menuPage == 0)
      {
        if (BaseCanvas.isKeyPressed(48)) {
          menuPage = 1;
        }
        else if (BaseCanvas.isKeyPressed(64)) {
          openMenu();
          menuDone = true;
        }
      }
      else if (menuPage == 1) {
        // Key 48 sets saveState to 0, which makes updateSaveWait count down to the save.
        if (saveState == 1) {
          if (BaseCanvas.isKeyPressed(48)) {
            saveState = 0;
          }
          else if (BaseCanvas.isKeyPressed(64)) {
            menuPage = 0;
          }
        }
        else if (saveState == 2) {
          if (BaseCanvas.isKeyPressed(48)) {
            menuPage = 0;
          }
          else if (BaseCanvas.isKeyPressed(64)) {
            menuPage = 0;
          }
        }
      }
    }
    else
    {
      // Entries from index 2 remember the current location and player position, then switch to
      // currentSlot; saveGame writes these stored values while still there.
      if (BaseCanvas.isKeyPressed(48))
      {
        savedPrevSlot = locationId;

        locationId = currentSlot;

        cursorZ = Actor.player.facing;

        savedHpMax = Actor.player.posX;
        savedMpMax = Actor.player.posY;

        loadSounds();

        menuDone = true;

        handleAction(10, 15, null);
      }
      else if (BaseCanvas.isKeyPressed(64)) {
        openMenu();
        menuDone = true;
      }
    }
  }

  /**
   * Waits 5 ticks after confirmation before the blocking save so the "saving" text is drawn first.
   * Since the timer continues from 5, the success text stays until tick 21, 16 more ticks.
   */
  private void updateSaveWait()
  {
    if (menuIndex2 == 1)
    {
      if (saveState == 0)
      {
        menuTimer += 1;
        if (menuTimer == 5)
        {
          saveGame();

          saveState = 2;
        }
      }
      else if (saveState == 2)
      {
        menuTimer += 1;
        if (menuTimer > 20)
        {
          menuPage = 0;
          menuTimer = 0;
          saveState = 1;
          menuDone = true;
        }
      }
    }
  }

  /**
   * Each entry takes an equal horizontal strip of image 35 and an equal share of 240 pixels; with
   * 3 entries they sit 80 pixels apart from y 80, and the cursor offset is |33 - 17| / 2 = 8.
   */
  private void drawSaveMenu(SpriteBatch painter, Graphics graphics)
  {
    painter.drawImage(loadImage(11), 120, 160, 0, 3);
    if (menuPage == 0)
    {
      for (int i1 = 0; i1 < menuItems4.length; i1++)
      {
        painter.drawRegion(loadImage(35), 0, 
          i1 * (loadImage(35).getHeight() / menuItems4.length), 
          loadImage(35).getWidth(), 
          loadImage(35).getHeight() / menuItems4.length, 0, 
          120, 80 + i1 * (240 / menuItems4.length), 17);

        painter.drawImage(loadImage(28), 54, 80 + Math.abs(99 / menuItems4.length - 17) / 2 + menuIndex2 * (240 / menuItems4.length), 0, 0);
      }
    }
    else if (menuPage == 1) {
      if (saveState == 1) {
        drawTextCentered(painter, graphics, "是否保存游戏", 16777215);
      }
      else if (saveState == 0) {
        drawTextCentered(painter, graphics, "正在保存游戏", 16777215);
      }
      else if (saveState == 2) {
        drawTextCentered(painter, graphics, "游戏保存成功", 16777215);
      }
    }

    drawTopLeftIcon(painter);

    drawBottomRightIcon(painter);
  }

  /**
   * Record layout, read back field by field in loadGame, so any change to order or width here must
   * be mirrored there. All counts and ids are shorts; per-entry counts and fog dimensions are
   * single bytes, so only values up to 127 read back as positive.
   */
  private static void saveGame()
  {
    try
    {
      RecordStore rs = RecordStore.openRecordStore("jsctgsms", true);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      // When the player is in the location entered from the menu, the location and position stored
      // at that moment are saved instead of the current ones.
      if (locationId == currentSlot)
      {
        dos.writeInt(savedPrevSlot);
        dos.writeInt(savedHpMax);
        dos.writeInt(savedMpMax);
      }
      else
      {
        dos.writeInt(locationId);
        dos.writeInt(Actor.player.posX);
        dos.writeInt(Actor.player.baseY);
      }

      dos.writeInt(Actor.player.facing);
      dos.writeInt(Actor.player.exp);
      dos.writeInt(Actor.player.gold);
      dos.writeInt(Actor.player.nextExp);
      dos.writeInt(Actor.player.maxHp);
      dos.writeInt(Actor.player.flags);
      dos.writeShort(Actor.player.strength);
      dos.writeShort(Actor.player.armor);
      dos.writeShort(Actor.player.agility);
      dos.writeShort(Actor.player.intelligence);
      dos.writeInt(Actor.player.seed);

      dos.writeShort(bag2.count);
      for (int i1 = 0; i1 < bag2.count; i1++)
      {
        Equipment equipment = bag2.items[i1];
        dos.writeShort(equipment.id);
        // The count is written as one byte; loadGame adds nothing for a count that reads back zero
        // or negative.
        dos.writeByte(equipment.count);
      }

      dos.writeShort(inventory.count);
      for (int i2 = 0; i2 < inventory.count; i2++) {
        // Only ids are stored; loadGame resolves each id through bag2, so an equipped item must
        // also be present in bag2.
        dos.writeShort(inventory.items[i2].id);
      }
      dos.writeShort(bag.size);
      for (int i3 = 0; i3 < bag.size; i3++)
      {
        ShopItem item = (ShopItem)bag.get(i3);
        dos.writeShort(item.id);
        dos.writeByte(item.count);
      }

      // each slot: kind (-1 empty, 0 equipment, 1 item) and id
      for (int i4 = 0; i4 < 8; i4++)
      {
        Object obj;
        if ((obj = equipSlots.get(i4)) == null)
        {
          dos.writeByte(-1);
          dos.writeShort(-1);
        }
        else
        {
          if ((obj instanceof Equipment)) {
            dos.writeByte(0);
            Equipment equipment = (Equipment)obj;
            dos.writeShort(equipment.id);
          }
          else
          {
            dos.writeByte(1);
            ShopItem item = (ShopItem)obj;
            dos.writeShort(item.id);
          }
        }

      }

      dos.writeShort(eventFlags.length);
      for (int i5 = 0; i5 < eventFlags.length; i5++) {
        dos.writeShort(eventFlags[i5]);
      }
      if (fogMap != null)
      {
        dos.writeByte(fogMap.length);

        for (int i6 = 0; i6 < fogMap.length; i6++)
        {
          if (fogMap[i6] == null)
          {
            dos.writeByte(0);
          }
          else
          {
            dos.writeByte(fogMap[i6].length);
            for (int i7 = 0; i7 < fogMap[i6].length; i7++)
            {
              if (fogMap[i6][i7] == null)
              {
                dos.writeByte(0);
              }
              else
              {
                dos.writeByte(fogMap[i6][i7].length);
                for (int i8 = 0; i8 < fogMap[i6][i7].length; i8++)
                {
                  dos.writeBoolean(fogMap[i6][i7][i8]);
                }
              }
            }
          }
        }
      }
      else
      {
        dos.writeByte(0);
      }

      byte[] data = baos.toByteArray();

      // The save always lives in record 1: it is overwritten when any record exists and added
      // otherwise.
      if (rs.getNumRecords() > 0)
        rs.setRecord(1, data, 0, data.length);
      else {
        rs.addRecord(data, 0, data.length);
      }

      rs.closeRecordStore();
      dos.close();
    }
    catch (Exception localException)
    {
      Logger.log(localException, "!!!save ");
    }
  }

  /**
   * Reads the layout written by saveGame. Stats go into the saved* fields, not onto the player.
   * Any exception is logged and leaves the state partly loaded.
   */
  private static void loadGame()
  {
    try {
      RecordStore rs = RecordStore.openRecordStore("jsctgsms", false);

      byte[] data = rs.getRecord(1);

      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(bais);
      locationId = dis.readInt();
      cursorX2 = dis.readInt();
      cursorY = dis.readInt();
      cursorZ = dis.readInt();
      savedExp = dis.readInt();
      savedGold = dis.readInt();
      savedExp2 = dis.readInt();
      savedMaxHp = dis.readInt();
      savedFlags = dis.readInt();
      savedStr = dis.readShort();
      savedArmor = dis.readShort();
      savedAgi = dis.readShort();
      savedInt = dis.readShort();
      savedSeed = dis.readInt();

      // The old inventory is emptied before being replaced, so other holders of it see it empty.
      bag2.clear();
      bag2 = new Inventory();
      short c0 = dis.readShort();
      for (int i1 = 0; i1 < c0; i1++)
      {
        short c1 = dis.readShort();
        byte n0 = dis.readByte();
        for (int i2 = 0; i2 < n0; i2++) {
          bag2.add(c1);
        }
      }

      inventory.clear();
      inventory = new Inventory(8);
      c0 = dis.readShort();
      for (int i3 = 0; i3 < c0; i3++)
      {
        short c1;
        if ((c1 = dis.readShort()) != -1)
        {
          // The id must exist in bag2, which is why bag2 is rebuilt first.
          Equipment equipment = bag2.find(c1);
          equipment.equipped = true;
          inventory.set(equipment, i3);
        }
        else {
          inventory.set(new Equipment(), i3);
        }
      }

      bag.clear();
      c0 = dis.readShort();
      for (int i4 = 0; i4 < c0; i4++)
      {
        ShopItem item = new ShopItem(dis.readShort());
        byte n0 = dis.readByte();
        // Starting at 1 calls increment count - 1 times on the new item.
        for (int i5 = 1; i5 < n0; i5++) {
          item.increment();
        }
        bag.add(item);
      }

      equipSlots.clear();

      equipSlots.resize(8);
      for (int i6 = 0; i6 < 8; i6++)
      {
        byte n0 = dis.readByte();
        c0 = dis.readShort();
        if (n0 == 0)
        {
          for (int i7 = 0; i7 < bag2.count; i7++)
          {
            Equipment equipment = bag2.items[i7];
            if (c0 == equipment.id)
            {
              equipSlots.set(equipment, i6);
              break;
            }

          }

        }
        else if (n0 == 1)
        {
          for (int i8 = 0; i8 < bag.size; i8++)
          {
            ShopItem item = (ShopItem)bag.get(i8);

            if (c0 == item.id)
            {
              equipSlots.set(item, i6);
              break;
            }

          }

        }
        else {
          equipSlots.set(null, i6);
        }
      }

      // Flags are read into the existing array, so a saved length above eventFlags.length throws
      // and aborts the rest of the load.
      c0 = dis.readShort();
      for (int i9 = 0; i9 < c0; i9++) {
        eventFlags[i9] = dis.readShort();
      }
      byte n0;
      // A zero length leaves fogMap or that sub-array as it is, matching the zero saveGame writes
      // for null.
      if ((n0 = dis.readByte()) > 0)
      {
        fogMap = new boolean[n0][][];
        for (int i10 = 0; i10 < n0; i10++)
        {
          byte n1;
          if ((n1 = dis.readByte()) > 0)
          {
            fogMap[i10] = new boolean[n1][];
            for (int i11 = 0; i11 < n1; i11++)
            {
              byte n2;
              if ((n2 = dis.readByte()) > 0)
              {
                fogMap[i10][i11] = new boolean[n2];
                for (int i12 = 0; i12 < n2; i12++) {
                  fogMap[i10][i11][i12] = dis.readBoolean();
                }
              }
            }
          }
        }
      }
      rs.closeRecordStore();
      closeStream(dis);
      return;
    } catch (Exception localException) {
      Logger.log(localException, "!!!lod");
    }
  }

  /**
   * True when the save store exists and holds a record; opening with create set to false throws
   * when it is missing, which gives false.
   */
  private static boolean checkStageClear()
  {
    try
    {
      RecordStore rs = RecordStore.openRecordStore("jsctgsms", false);
      if (rs.getNumRecords() > 0) {
        return true;
      }
      return false;
    }
    catch (Exception e)
    {
    } return false;
  }

  // maps a point to a cell of the diamond grid, packed as column << 16 | row
  private static int addValues(int paramInt1, int paramInt2)
  {
    int i1 = 0;
    int i2 = 0;

    int i6 = paramInt1 / cellWidth * cellWidth + cellWidth / 2;
    int i7 = paramInt2 / cellHeight * cellHeight + cellHeight / 2;

    int i8 = (paramInt1 - i6) * cellHeight / 2;
    int i9 = (paramInt2 - i7) * cellWidth / 2;
    int i10;
    int i11;
    // Manhattan distance, scaled so both axes compare in the same units, tests whether the point
    // lies inside the diamond centred in this cell.
    if (Math.abs(i8) + Math.abs(i9) <= cellWidth * cellHeight / 4)
    {
      i10 = paramInt1 / cellWidth;
      i11 = paramInt2 / cellHeight * 2;
    }
    else
    {
      int i3 = paramInt1 - cellWidth / 2;
      int i4 = paramInt2 - cellHeight / 2;
      i10 = i3 / cellWidth;
      i11 = i4 / cellHeight * 2 + 1;
    }

    return i10 << 16 | i11;
  }

  // maps a point to a tile, packed as column << 16 | row
  private static int subtractValues(int paramInt1, int paramInt2)
  {
    paramInt1 /= tileWidth;
    paramInt2 /= tileHeight;

    return paramInt1 << 16 | paramInt2;
  }

  /**
   * The first argument is compared with the column count and indexes columns, the second indexes
   * rows. Off-map yields -1; the stored value minus one is returned with its transform bits kept.
   */
  public static int getTileAt(int row, int col, int layer, boolean paramBoolean, boolean paramBoolean2)
  {
    if (paramBoolean2)
    {
      if ((row < 0) || (col < 0) || (row >= mapCols) || (col >= mapRows2))
      {
        return -1;
      }
      return mapData[layer][col][row] - 1;
    }

    if (layer == 2)
    {
      // Layer 2 uses its own dimensions and, with paramBoolean set, the diamond grid.
      int i1 = subtractValues(row, col);
      if (paramBoolean) {
        i1 = addValues(row, col);
      }
      // A negative column or row makes the packed value negative, so the unpacked column is
      // negative and rejected below.
      int i2 = (i1 & 0xFFFF0000) >> 16;
      int i3 = i1 & 0xFFFF;
      if ((i2 < 0) || (i3 < 0) || (i2 >= altMapWidth) || (i3 >= altMapHeight))
      {
        return -1;
      }
      return mapData[layer][i3][i2] - 1;
    }

    int i1 = subtractValues(row, col);

    int i2 = (i1 & 0xFFFF0000) >> 16;
    int i3 = i1 & 0xFFFF;
    if ((i2 < 0) || (i3 < 0) || (i2 >= mapCols) || (i3 >= mapRows2))
    {
      return -1;
    }
    return mapData[layer][i3][i2] - 1;
  }
  /**
   * Merge sort by baseY * depthFactor, ascending. isSmaller uses <=, so equal keys keep their
   * original order.
   */
  private void sortSprites(Actor[] actors, int count) {			
    if (count > 1) 
    {
      Actor[] oa1 = new Actor[count >> 1];
      Actor[] oa2 = new Actor[count - (count >> 1)];

      for (int i0 = 0; i0 < count >> 1; i0++) {
        oa1[i0] = actors[i0];
      }

      for (int i1 = count >> 1; i1 < count; i1++) {
        oa2[i1 - (count >> 1)] = actors[i1];
      }

      sortSprites(oa1, count >> 1);
      sortSprites(oa2, count - (count >> 1));

      mergeSprites(actors, oa1, oa2, count >> 1, count - (count >> 1));
    }
  }

  private void mergeSprites(Actor[] actors, Actor[] oa1, Actor[] oa2, int size1, int size2)
  {
    int i0 = 0;
    int i1 = 0;

    for (int i2 = 0; i2 < size1 + size2; i2++)
    {
      // Once one half is used up, the remaining entries come from the other half.
      if ((i0 < size1) && (i1 < size2) && (isSmaller(oa1[i0], oa2[i1])))
      {
        actors[i2] = oa1[i0];

        i0++; continue;
      }if ((i0 < size1) && (i1 < size2) && (!isSmaller(oa1[i0], oa2[i1])))
      {
        actors[i2] = oa2[i1];

        i1++; continue;
      }if (i0 >= size1)
      {
        actors[i2] = oa2[i1];

        i1++; continue;
      }if (i1 >= size2)
      {
        actors[i2] = oa1[i0];
        i0++;
      }
    }
  }
  private static boolean isSmaller(Actor first, Actor second)
  {
    if (first.baseY * first.depthFactor <= second.baseY * second.depthFactor) {
      return true;
    }

    return false;
  }

  /**
   * Big-endian signed short. Bytes 0x01, 0x2C give 300; 0xFF, 0xFF give -256 + 255 = -1.
   */
  public static short readShort2(byte[] buffer, int index)
  {
    int v = buffer[index] << 8;
    v += (buffer[(index + 1)] & 0xFF);

    return (short)v;
  }

  public static byte readByte2(byte[] data, int offset)
  {
    return data[offset];
  }
  
  private static byte[] copyBytes(byte[] src, int srcOffset, byte[] dst)
  {
    // Fills all of dst, so src needs dst.length bytes from srcOffset.
    System.arraycopy(src, srcOffset, dst, 0, dst.length);

    return dst;
  }

  /**
   * Images are loaded once per id and cached. A failed load is logged, returns null and is retried
   * on the next call.
   */
  public static Image loadImage(int id)
  {
    if (imageCache[id] == null) {
      try {
        imageCache[id] = Image.createImage(Resources.paths[id]);
      }
      catch (IOException exception) {
        Logger.log(exception, "!!! " + Resources.paths[id]);
      }
    }
    return imageCache[id];
  }

  private static void preloadImages(int[] indices) {
    for (int i = 0; i < indices.length; i++) {
      loadImage(indices[i]);
    }
  }

  /**
   * Dropping the references lets the images be collected; loadImage reloads them on demand.
   */
  private static void releaseImages(int[] indices) {
    for (int i = 0; i < indices.length; i++) {
      imageCache[indices[i]] = null;
    }
  }
}
