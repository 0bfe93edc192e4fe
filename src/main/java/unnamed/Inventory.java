package unnamed;

/**
 * A list of Equipment: GameScreen.itemBag (the items held, in stacks with a quantity), a shop's stock, the worn
 * slots (GameScreen.wornEquipment, fixed slots, an empty one has id -1), the crafting list, and the
 * typed views the list screens open. A list keeps the screen's cursor and scroll window.
 *
 * The screens call some members by two names: count = size, cursor = selected, offset = scroll.
 */
public class Inventory {
   private static final int UP = 4 | 256;
   private static final int DOWN = 8 | 2048;
   private static final int LEFT = 1 | 512;
   private static final int RIGHT = 2 | 1024;

   public Equipment[] items = new Equipment[8];
   public int count;
   public int size;
   public int cursor;
   public int selected;
   public int offset;
   public int scroll;
   public int rowsPerPage = 5;
   public boolean detailShown = true;
   public boolean visible;
   // The values last written to cursor/selected and offset/scroll, to see which name a screen set.
   private int lastCursor;
   private int lastOffset;

   public Inventory() {
   }

   // Fixed slots, each an empty Equipment.
   public Inventory(int slots) {
      for (int i = 0; i < slots; i++) {
         append(new Equipment());
      }
   }

   private void append(Equipment e) {
      if (count == items.length) {
         Equipment[] grown = new Equipment[count * 2 + 4];
         System.arraycopy(items, 0, grown, 0, count);
         items = grown;
      }
      items[count] = e;
      size = ++count;
   }

   private void removeAt(int index) {
      System.arraycopy(items, index + 1, items, index, count - index - 1);
      items[--count] = null;
      size = count;
      sync();
      moveTo(cursor);
   }

   // Takes whichever of the two names a screen changed, then keeps both equal.
   private void sync() {
      if (selected != lastCursor) {
         cursor = selected;
      }
      if (scroll != lastOffset) {
         offset = scroll;
      }
      selected = lastCursor = cursor;
      scroll = lastOffset = offset;
   }

   // Puts the cursor on index (kept inside the list) and scrolls the window to show it.
   private void moveTo(int index) {
      if (index > count - 1) {
         index = count - 1;
      }
      if (index < 0) {
         index = 0;
      }
      if (index < offset) {
         offset = index;
      } else if (index >= offset + rowsPerPage) {
         offset = index - rowsPerPage + 1;
      }
      if (offset > Math.max(0, count - rowsPerPage)) {
         offset = Math.max(0, count - rowsPerPage);
      }
      selected = lastCursor = cursor = index;
      scroll = lastOffset = offset;
   }

   // The cursor starts on first; rows entries show at a time (rowHeight px each, the caller draws).
   public void layout(int first, int rows, int rowHeight) {
      rowsPerPage = Math.max(1, rows);
      offset = scroll = 0;
      detailShown = true;
      moveTo(first);
   }

   public void setLayout(int first, int rows, int rowHeight) {
      layout(first, rows, rowHeight);
   }

   public void init(int first, int rows, int rowHeight) {
      layout(first, rows, rowHeight);
   }

   public void select(int index) {
      sync();
      moveTo(index);
   }

   // Up and down (arrows, 2 and 8) move the cursor; true when one of them was pressed.
   public boolean handleInput() {
      sync();
      if (BaseCanvas.isKeyPressed(UP)) {
         moveTo(cursor - 1);
         return true;
      }
      if (BaseCanvas.isKeyPressed(DOWN)) {
         moveTo(cursor + 1);
         return true;
      }
      return false;
   }

   public boolean navigate() {
      return handleInput();
   }

   // The worn slots' cursor: up and down move it over the slots shown (rowsPerPage), while shown.
   public boolean isScrolling() {
      if (!visible) {
         return false;
      }
      sync();
      int last = Math.min(count, rowsPerPage) - 1;
      if (BaseCanvas.isKeyPressed(UP)) {
         moveTo(Math.max(0, cursor - 1));
         return true;
      }
      if (BaseCanvas.isKeyPressed(DOWN)) {
         moveTo(Math.min(last, cursor + 1));
         return true;
      }
      return false;
   }

   // As handleInput, and left and right (arrows, 4 and 6) turn a page.
   public boolean navigateRecipes() {
      if (handleInput()) {
         return true;
      }
      if (BaseCanvas.isKeyPressed(LEFT)) {
         moveTo(cursor - rowsPerPage);
         return true;
      }
      if (BaseCanvas.isKeyPressed(RIGHT)) {
         moveTo(cursor + rowsPerPage);
         return true;
      }
      return false;
   }

   public boolean isEmpty() {
      return count == 0;
   }

   // The entry under the cursor, or null.
   public Equipment selectedEntry() {
      sync();
      return cursor >= 0 && cursor < count ? items[cursor] : null;
   }

   // The use state of the entry under the cursor: its type (3, a material, cannot be used).
   public int selectedType() {
      Equipment e = selectedEntry();
      return e == null ? -1 : e.type;
   }

   public void clear() {
      for (int i = 0; i < count; i++) {
         items[i] = null;
      }
      count = size = 0;
      offset = scroll = cursor = selected = lastCursor = lastOffset = 0;
   }

   public int indexOf(int id) {
      for (int i = 0; i < count; i++) {
         if (items[i].id == id) {
            return i;
         }
      }
      return -1;
   }

   public int slotOf(int id) {
      return indexOf(id);
   }

   // The entry with this item id, or null.
   public Equipment get(int id) {
      int i = indexOf(id);
      return i < 0 ? null : items[i];
   }

   public Equipment find(int id) {
      return get(id);
   }

   public Equipment findById(int id) {
      return get(id);
   }

   // The id of item when a slot of this list holds that item, else -1.
   public int equippedId(Equipment item) {
      return item != null && indexOf(item.id) >= 0 ? item.id : -1;
   }

   // Units held of item's id.
   public int count(Equipment item) {
      int units = 0;
      for (int i = 0; item != null && i < count; i++) {
         if (items[i].id == item.id) {
            units += items[i].quantity;
         }
      }
      return units;
   }

   public int countOf(Equipment item) {
      return count(item);
   }

   // One unit: an entry already in the list stays as it is, a held id gains a unit, any other
   // item is added as a new stack of one.
   public void add(Equipment item) {
      if (item == null || item.id < 0) {
         return;
      }
      for (int i = 0; i < count; i++) {
         if (items[i] == item) {
            return;
         }
      }
      int i = indexOf(item.id);
      if (i >= 0) {
         items[i].setQuantity(items[i].quantity + 1);
      } else {
         append(item.copy());
      }
   }

   // One unit of the item type id.
   public void addItem(int id) {
      Equipment[] types = GameScreen.itemTypes;
      if (types != null && id >= 0 && id < types.length && types[id] != null) {
         add(types[id]);
      }
   }

   public void add(int id) {
      addItem(id);
   }

   // Takes one unit of item's id; a stack left empty leaves the list, and the quick slots.
   public void removeUnit(Equipment item) {
      int i = item == null ? -1 : indexOf(item.id);
      if (i < 0) {
         return;
      }
      Equipment e = items[i];
      e.setQuantity(e.quantity - 1);
      if (e.quantity <= 0) {
         removeAt(i);
         ObjectList slots = GameScreen.quickSlots;
         for (int s = 0; this == GameScreen.itemBag && slots != null && s < slots.size; s++) {
            if (slots.get(s) == e) {
               slots.set(null, s);
            }
         }
      }
   }

   // Drops the entry from this list only (a view); itemBag keeps its units.
   public void removeItem(Equipment item) {
      for (int i = 0; i < count; i++) {
         if (items[i] == item) {
            removeAt(i);
            return;
         }
      }
   }

   // Puts item in a slot of a slot list.
   public void set(Equipment item, int slot) {
      while (count <= slot) {
         append(new Equipment());
      }
      items[slot] = item;
   }

   public void equip(Equipment item, int slot) {
      set(item, slot);
   }

   // A view of the entries of one type (the same objects).
   public Inventory openSub(int type) {
      return openTypedSub(type, type);
   }

   // A view of the entries of either type.
   public Inventory openTypedSub(int type, int otherType) {
      Inventory view = new Inventory();
      for (int i = 0; i < count; i++) {
         if (items[i].type == type || items[i].type == otherType) {
            view.append(items[i]);
         }
      }
      return view;
   }

   // Refills this list with the products of GameScreen.recipes, one per product name, in
   // recipe order; a product's price is its crafting fee.
   public Inventory craftView() {
      clear();
      MergeRecipe[] recipes = GameScreen.recipes;
      Equipment[] types = GameScreen.itemTypes;
      for (int r = 0; recipes != null && types != null && r < recipes.length; r++) {
         for (int t = 0; recipes[r] != null && t < types.length; t++) {
            if (types[t] != null && types[t].name.equals(recipes[r].name) && indexOf(types[t].id) < 0) {
               append(types[t].copy());
               break;
            }
         }
      }
      return this;
   }

   public Inventory rebuild() {
      return craftView();
   }
}
