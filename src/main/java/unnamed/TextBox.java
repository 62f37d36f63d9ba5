/*
 * Lays out a string into lines that fit a box and draws the visible window of them, with optional
 * centring and a scroll bar. setText runs layoutText, which measures characters with
 * BaseScene.charWidth and stores a start and end offset for each line. paint then draws
 * visibleLines lines from firstLine on, 18 pixels plus lineSpacing apart. handleKey moves
 * firstLine one line at a time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class TextBox {
   private int scrollBarWidth = 4;
   private int trackHeight;
   private int thumbMargin = 7;
   private int arrowWidth;
   private int arrowHeight;
   public String text;
   private int textColor;
   private int originX;
   private int originY;
   private int width;
   private int maxLineWidth;
   private int height;
   private int topPadding;
   private boolean showScrollBar;
   /**
    * Flag 1 centres horizontally, flag 2 sizes the vertical centring to the real line count, flag
    * 4 starts lines at originX.
    */
   private int alignFlags;
   private int lineSpacing;
   private int firstLine;
   private int lineCount;
   private int visibleLines;
   // start and end index of each line, two entries per line
   private int[] lineOffsets;
   private int trackColor;
   private int thumbColor;

   public TextBox() {
      // With the default widths the arrows are 2 wide and 5 high.
      this.arrowWidth = this.scrollBarWidth - 2;
      this.arrowHeight = this.thumbMargin - 2;
      this.text = null;
      this.topPadding = 0;
      this.showScrollBar = false;
      this.alignFlags = 0;
      this.visibleLines = 0;
      this.lineOffsets = null;
      this.trackColor = 16777215;
      this.thumbColor = 16711680;
   }

   private void scrollBy(boolean up) {
      if(up) {
         if(this.firstLine > 0) {
            --this.firstLine;
         }
      } else if(this.firstLine + this.visibleLines < this.lineCount) {
         ++this.firstLine;
      }

   }

   public final void handleKey(int action) {
      // Actions 1 and 6 are the Canvas UP and DOWN values; others are ignored.
      if(action == 1) {
         this.scrollBy(true);
      } else if(action == 6) {
         this.scrollBy(false);
      }

   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setColor(this.textColor);
      int lineY = this.originY + this.topPadding;
      // Without flag 1 or 4, text starts at x 5 whatever originX is.
      int lineX = 5;
      if((this.alignFlags & 1) != 0) {
         lineX = this.originX + (this.width - this.maxLineWidth) / 2;
      }

      if((this.alignFlags & 4) != 0) {
         lineX = this.originX;
      }

      String line = null;

      int lineIndex;
      // each line is 18 pixels high plus the line spacing
      for(lineIndex = this.firstLine; lineIndex < this.firstLine + this.visibleLines && lineIndex < this.lineCount; lineY += 18 + this.lineSpacing) {
         int lineWidth = 0;
         line = this.text.substring(this.lineOffsets[lineIndex << 1], this.lineOffsets[(lineIndex << 1) + 1]);
         int length = line.length();
         int charIndex = 0;

         while(charIndex < length) {
            lineWidth += BaseScene.charWidth(line.charAt(charIndex));
            ++charIndex;
         }

         int drawX = lineX;
         if((this.alignFlags & 1) != 0) {
            // Flag 1 also centres each line within the widest line's span.
            drawX = lineX + (this.maxLineWidth - lineWidth) / 2;
         }

         BaseScene.drawText(g, line, drawX, lineY, 20);
         ++lineIndex;
      }

      if(this.showScrollBar && this.lineCount > 0) {
         int barRight = this.originX + this.width + this.scrollBarWidth - 1;
         // Thumb start and size are percentages: with 20 lines, 5 visible and firstLine 10, start
         // is 51 and size 25.
         this.drawScrollBar(g, barRight, this.originY, this.height, this.firstLine * 100 / this.lineCount + 1, this.visibleLines * 100 / this.lineCount);
      }

   }

   // thumbStart and thumbSize are percentages of the track
   private void drawScrollBar(Graphics g, int right, int top, int barHeight, int thumbStart, int thumbSize) {
      int left = right - this.scrollBarWidth;
      this.trackHeight = barHeight;
      g.setClip(0, 0, 240, 320);
      int savedColor = g.getColor();
      g.setColor(this.trackColor);
      g.fillRect(left, top, this.scrollBarWidth, barHeight);
      g.setColor(this.thumbColor);
      int arrowX = left + this.scrollBarWidth / 2;
      TriangleDrawer.drawArrow(g, arrowX, top + 2, this.arrowWidth, this.arrowHeight, 1);
      TriangleDrawer.drawArrow(g, arrowX, top + barHeight - 2, this.arrowWidth, this.arrowHeight, 2);
      int arrowColor = g.getColor();
      // Track space excludes the two arrow margins; with barHeight 114 it is 100, so start 51 puts
      // the thumb at top + 58 and size 25 makes it 25 high.
      int trackSpace = this.trackHeight - (this.thumbMargin << 1);
      int thumbY = top + this.thumbMargin + Math.max(1, thumbStart * trackSpace / 100);
      int thumbHeight = thumbSize * trackSpace / 100;
      // A thumb that rounds to 0 is drawn 2 high, and one taller than the track is cut to the
      // track.
      if(thumbHeight == 0) {
         thumbHeight = 2;
      } else if(thumbHeight > trackSpace) {
         thumbHeight = trackSpace;
      }

      g.setColor(0);
      g.fillRect(left + 1, thumbY, this.scrollBarWidth - 1, thumbHeight);
      g.setColor(arrowColor);
      g.setColor(this.trackColor);
      g.drawRect(left, top, this.scrollBarWidth, barHeight);
      // Divider lines one pixel inside the arrow margins separate the arrows from the track.
      int upperLineY = top + this.thumbMargin + 1;
      g.drawLine(left, upperLineY, left + this.scrollBarWidth, upperLineY);
      int lowerLineY = top + this.trackHeight - this.thumbMargin - 1;
      g.drawLine(left, lowerLineY, left + this.scrollBarWidth, lowerLineY);
      g.setColor(savedColor);
   }

   /**
    * Lays out at full width first; only if scrolling is wanted and lines overflow does it lay out
    * again 4 pixels narrower for the bar, so lineCount reflects the narrower width.
    */
   public final void setText(String text, int x, int y, int width, int height, int lineSpacing, int color, int alignFlags, boolean scrollable) {
      this.showScrollBar = false;
      this.layoutText(text, x, y, width, height, lineSpacing, color, alignFlags);
      if(scrollable && this.visibleLines < this.lineCount) {
         this.showScrollBar = true;
         this.layoutText(text, x, y, width - this.scrollBarWidth, height, lineSpacing, color, alignFlags);
      }

   }

   private void layoutText(String text, int x, int y, int width, int height, int lineSpacing, int color, int alignFlags) {
      this.text = text;
      this.textColor = color;
      this.originX = x;
      this.originY = y;
      this.width = width;
      this.maxLineWidth = 0;
      this.height = height;
      this.alignFlags = alignFlags;
      this.lineCount = 0;
      this.firstLine = 0;
      this.lineSpacing = lineSpacing;
      // Only whole lines count: a box 100 high with spacing 2 shows 5.
      this.visibleLines = height / (lineSpacing + 18);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      int index = 0;
      int lineWidth = 0;
      int lineStart = 0;

      try {
         while(index < text.length()) {
            int charWidth = BaseScene.charWidth(text.charAt(index));
            // A CR or LF ends the line; its width is still added below.
            boolean lineBreak = text.charAt(index) == 10 || text.charAt(index) == 13;
            int escapeLength = 0;
            // a backslash followed by 'n' also breaks the line
            if(index + 1 < text.length() && text.charAt(index) == 92 && text.charAt(index + 1) == 110) {
               lineBreak = true;
               escapeLength = 1;
            }

            lineWidth += charWidth;
            // An overflowing character ends the line before it and is read again on the next pass,
            // so it begins the next line; one wider than the box stands alone on its line.
            if(lineWidth > this.width && index > lineStart || lineBreak) {
               out.writeInt(lineStart);
               if(lineBreak) {
                  out.writeInt(index);
                  ++index;
                  // A CR LF or LF CR pair counts as one break, while two equal breaks such as LF
                  // LF leave an empty line between them.
                  if(index < text.length() && text.charAt(index) != text.charAt(index - 1) && (text.charAt(index) == 13 || text.charAt(index) == 10)) {
                     ++index;
                  }

                  index += escapeLength;
               } else {
                  // With width 30 and 10-pixel characters, "abcd" splits into "abc" and "d": the d
                  // takes the sum to 40, its width is removed and the line ends at index 3.
                  lineWidth -= charWidth;
                  out.writeInt(index);
               }

               if(lineWidth > this.maxLineWidth) {
                  this.maxLineWidth = lineWidth;
               }

               lineWidth = 0;
               lineStart = index;
            } else {
               ++index;
            }
         }

         // The last line is written only if it has width, so text ending in a break adds no empty
         // line.
         if(lineWidth > 0) {
            out.writeInt(lineStart);
            out.writeInt(text.length());
         }
      } catch (Exception exception) {
      }

      byte[] data = bytes.toByteArray();
      // Offsets pass through a byte stream as 4-byte ints, so the int count is the byte count over
      // 4 and lineCount is half of that.
      this.lineOffsets = new int[data.length / 4];
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

      try {
         for(int i = 0; i < data.length / 4; ++i) {
            this.lineOffsets[i] = in.readInt();
         }

         this.lineCount = this.lineOffsets.length / 2;
      } catch (Exception exception) {
         this.lineOffsets = null;
      }

      int shownLines = this.visibleLines;
      if((this.alignFlags & 2) != 0 && shownLines > this.lineCount) {
         shownLines = this.lineCount;
      }

      // Centres the shown block vertically, with the added lineSpacing covering the gap the last
      // line lacks; with height 100, spacing 2 and flag 2 on 3 lines, padding is (100 - 60 + 2) /
      // 2 = 21.
      this.topPadding = (height - shownLines * (lineSpacing + 18) + lineSpacing) / 2;
      // An empty layout, or a line wider than the box, makes the full width the centring span.
      if(this.maxLineWidth == 0 || this.maxLineWidth > this.width) {
         this.maxLineWidth = this.width;
      }

   }
}
