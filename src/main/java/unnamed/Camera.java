package unnamed;

// The view on the map. It centres on the target point but keeps the focus point inside a zone
// around the view's centre, and never leaves the bounds.
public class Camera {
   // 0 follows; 3 shakes for a while, then returns to the mode given with it
   public static int mode;
   private static int afterShake;
   public int width;
   public int height;
   private int x;
   private int y;
   private final int zoneWidth;
   private final int zoneHeight;
   private int left;
   private int top;
   private int right;
   private int bottom;
   private int focusX;
   private int focusY;
   private int targetX;
   private int targetY;
   private int shakeTicks;

   public Camera(int x, int y, int width, int height, int zoneWidth, int zoneHeight) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.zoneWidth = zoneWidth;
      this.zoneHeight = zoneHeight;
      this.right = x + width;
      this.bottom = y + height;
      mode = 0;
   }

   public void setBounds(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
      x = clamp(x, left, right - width);
      y = clamp(y, top, bottom - height);
   }

   // z lifts the point off the ground; snap places the view at once.
   public void setFocus(int x, int y, int z, boolean snap) {
      focusX = x;
      focusY = y - z;
      if (snap) {
         place();
      }
   }

   public void setTarget(int x, int y, int z, boolean snap) {
      targetX = x;
      targetY = y - z;
      if (snap) {
         place();
      }
   }

   private void place() {
      x = aimX();
      y = aimY();
   }

   private int aimX() {
      return clamp(clamp(targetX, focusX - zoneWidth / 2, focusX + zoneWidth / 2) - width / 2, left, right - width);
   }

   private int aimY() {
      return clamp(clamp(targetY, focusY - zoneHeight / 2, focusY + zoneHeight / 2) - height / 2, top, bottom - height);
   }

   private static int clamp(int value, int min, int max) {
      return max < min ? min : value < min ? min : value > max ? max : value;
   }

   // Moves a quarter of the way (at least a pixel) toward the aim; true when the view changed.
   public boolean update() {
      int oldX = x;
      int oldY = y;
      x += step(aimX() - x);
      y += step(aimY() - y);
      if (shakeTicks > 0 && --shakeTicks == 0) {
         mode = afterShake;
         return true;
      }
      return shakeTicks > 0 || x != oldX || y != oldY;
   }

   private static int step(int distance) {
      return distance / 4 != 0 ? distance / 4 : distance > 0 ? 1 : distance < 0 ? -1 : 0;
   }

   public int getX() {
      return x + (shakeTicks > 0 ? (shakeTicks % 2 * 8 - 4) : 0);
   }

   public int getY() {
      return y + (shakeTicks > 0 ? (shakeTicks / 2 % 2 * 6 - 3) : 0);
   }

   public void setMode(int newMode, int returnMode) {
      mode = newMode;
      if (returnMode != 3) {
         afterShake = returnMode;
      }
      shakeTicks = newMode == 3 ? 16 : 0;
   }
}
