package unnamed;

import java.util.Vector;

/**
 * A list of objects: the eight quick slots (GameScreen.quickSlots: Equipment, ShopItem or null
 * per slot, cursor on the shortcut screen) and the learned skills (GameScreen.learnedSkills, ShopItems).
 */
public class ObjectList {
   private final Vector objects = new Vector();
   public int size;
   public int cursor;

   public ObjectList() {
   }

   // Empty (null) slots.
   public ObjectList(int slots) {
      resize(slots);
   }

   private void changed() {
      size = objects.size();
   }

   public void add(Object o) {
      objects.addElement(o);
      changed();
   }

   public void clear() {
      objects.removeAllElements();
      cursor = 0;
      changed();
   }

   // Grows with empty slots or shrinks to n.
   public void resize(int n) {
      objects.setSize(n);
      changed();
   }

   // The object at index, or null past the end.
   public Object get(int index) {
      return index >= 0 && index < objects.size() ? objects.elementAt(index) : null;
   }

   // Fills slot index, growing the list when needed.
   public void set(Object o, int index) {
      if (index >= objects.size()) {
         resize(index + 1);
      }
      objects.setElementAt(o, index);
   }

   // The index of this very object, or -1.
   public int indexOf(Object o) {
      for (int i = 0; i < objects.size(); i++) {
         if (objects.elementAt(i) == o) {
            return i;
         }
      }
      return -1;
   }

   public boolean isEmpty() {
      return objects.isEmpty();
   }
}
