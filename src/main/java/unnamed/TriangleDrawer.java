/*
 * Draws a filled triangle from horizontal lines, each two pixels wider and one pixel further along
 * y; direction 2 grows upward, any other value downward.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TriangleDrawer {
   public static void drawArrow(Graphics g, int x, int y, int maxWidth, int maxHeight, int direction) {
      int dir = 1;
      int drawnW = 0;
      int drawnH = 0;
      if(direction == 2) {
         dir = -1;
      }

      while(drawnW <= maxWidth && drawnH <= maxHeight) {
         g.drawLine(x, y, x + drawnW, y);
         --x;
         drawnW += 2;
         y += dir;
         ++drawnH;
      }

   }
}
