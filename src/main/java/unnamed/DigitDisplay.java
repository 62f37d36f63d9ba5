/*
 * Draws numbers and one extra glyph from a single strip image of 13 equal cells. Each glyph is
 * drawn by clipping to one cell-sized box and shifting the strip so the wanted cell falls inside
 * it. drawNumber splits the absolute value into digits, least significant first, and maps each one
 * to a cell. It then draws them most significant first, left to right, after a minus glyph for
 * negative values. Both methods restore the caller's clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitDisplay
{
  private    Image                   digitSheet;
  public    short                    itemWidth;
  public    short                    itemHeight;
  short drawnWidth;

  public DigitDisplay(   Image digitSheet,int num)
  {
    this.digitSheet   = digitSheet;
	// The strip is taken as 13 cells of equal width and full height.
	this.itemWidth=(short)(this.digitSheet.getWidth()/13);
	this.itemHeight=(short)(this.digitSheet.getHeight());
	
	System.out.println( "num = "+13);
	System.out.println( "imb.getWidth() = "+this.digitSheet.getWidth());
	System.out.println( "imb.getHeight() = "+this.digitSheet.getHeight());
	System.out.println( "ITEM_WIDTH = "+this.itemWidth);
	System.out.println( "ITEM_HEIGHT = "+this.itemHeight);
   }

  /**
   * Example: 305 fills buffer with cells 4, 9, 2 and bufferlength 2, and the loop draws buffer[2],
   * buffer[1] and buffer[0], giving 3, 0 and 5.
   */
  public final void drawNumber(
   Graphics g,  int positionX,int positionY,
   long number,
   boolean bCenter,int drawMode )
   {
	  int i;
      byte buffer[]=new byte[15];
      long n = number;
      long absNumber = n;
      
      int temp ;
      drawnWidth= 0 ;
      int bufferlength = 0 ;
      // Peels off every digit except the most significant, which is stored after the loop.
      for(absNumber = Math.abs(absNumber) ; absNumber >= 10; absNumber /= 10  )
      {
          // Maps digit d to cell (d+9)%10, so 1 to 9 use cells 0 to 8 and 0 uses cell 9.
          temp = (int)( (absNumber+9)%10 );
          buffer[bufferlength++] = (byte)temp ;
      }
       temp = (int )( (absNumber+9)%10 );
      buffer[bufferlength] = (byte)temp ;
    
      temp = bufferlength ;
      
      while(temp < 0) 
       {
    	      temp++;
       	      buffer[temp]=9;
       }
     
      int clipx,clipy,cliph,clipw;
      clipx = g.getClipX();
      clipy = g.getClipY();
      clipw = g.getClipWidth();
      cliph = g.getClipHeight();

      if( n<0)
      {
    	 // Cell 10 of the strip holds the minus glyph, and the digits start one cell width further
    	 // right.
    	 g.setClip(positionX, positionY, itemWidth, itemHeight );
    	 g.drawImage(digitSheet, positionX -10*itemWidth,positionY , 20);
		 positionX+=itemWidth;
      }

   	  for (i = 0; i <= bufferlength;i++)
   	  {
   		   // Counts digit cells only; the sign cell and the one-pixel gaps are not included.
   		   drawnWidth += itemWidth ;
   		   
   		   // Each digit box sits i pixels plus i cell widths from the start, leaving a one-pixel
   		   // gap between digits.
   		   g.setClip(positionX+i +(itemWidth)*i, positionY,  itemWidth, itemHeight );
   	       // Shifts the strip left by the cell index times the cell width so that this cell lines
   	       // up with the clip box.
   	       g.drawImage( digitSheet, (positionX+i +(itemWidth)*(i-buffer[bufferlength-i])), positionY,  20);
   	  }
   	  g.setClip(clipx, clipy, clipw, cliph);
   	 
   }
  
  public final void drawUnit(
	   Graphics g,  int positionX,int positionY,
	   int unit	)
  {
	int clipx,clipy,cliph,clipw;
	clipx = g.getClipX();
	clipy = g.getClipY();
    clipw = g.getClipWidth();
    cliph = g.getClipHeight();
    g.setClip(positionX, positionY,  itemWidth, itemHeight );
    // Cell 11 of the strip holds the unit glyph.
    g.drawImage(digitSheet, positionX -11*itemWidth, positionY, 20);
	g.setClip(clipx, clipy, clipw, cliph);
  }
  
 
  
}
