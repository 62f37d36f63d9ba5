/*
 * Shows one static text popup whose filled, outlined box grows from its centre to full size and
 * shrinks back when closed. loadTexts must run first, because it creates the TextBox that toggle
 * fills and paint draws; paint then advances the animation by one step per call.
 */
package unnamed;

import Engine.Midlet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Dialog
{
    public static  String []	dialogTexts			= null;
    
    private static int      dialogWidth      = 0;
    private static int      dialogHeight     = 0;
    private static int      currentWidth     = 0;
    private static int      currentHeight    = 0;
    private static boolean  visible          = false;
    /**
     * Growth per paint. With the sizes set in toggle, 150 / 10 = 15 px wide and 100 / 10 = 10 px
     * high, so a full open or close takes exactly 10 paints.
     */
    private static int      widthStep        = 0;
    private static int      heightStep       = 0;

    private static TextBox  textView;    

    private static StringBuffer     buffer;

    // centre of the dialog
    private static int      x               = 0;
    private static int      y               = 0;
    
    // number of steps the open and close animation takes
    private static int nTimes = 10;
    
    /**
     * Reads a big-endian short count from /dialog.bin, then that many modified UTF-8 strings.
     * Errors are only printed, and the TextBox is created afterwards either way.
     */
    public static void loadTexts()
    {      
        try
        {
        	Class player		= ((Object)Midlet.instance).getClass();
            InputStream xb          = player.getResourceAsStream("/dialog.bin");
            DataInputStream dis     = new DataInputStream(xb);

            dialogTexts = new String[dis.readShort()];
            for(int i=0; i<dialogTexts.length; i++)
            {
                dialogTexts[i] = dis.readUTF();    
            }
            dis.close();
        }
        catch(Exception ex)
        {
        	System.out.println(ex.toString());
        }

        textView    = new TextBox();
    }


    public static void reset()    
    {
        visible      = false;
        currentWidth = currentHeight = 0;
    }
    
    public static boolean isClosed()    
    {
        if(currentWidth <= 0 && currentHeight <= 0 && !visible)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Only clears the flag. The following paints shrink the box, and isClosed becomes true once
     * both sizes reach 0.
     */
    public static void hide()
    {
        visible = false;
    }

    public static void toggle(byte kind, int left, int top, int width, int height, String [] parts)
    {
        try
        {
            x   			= 120;
            y   			= 160;
            dialogWidth     = 150;
            dialogHeight    = 100;
            widthStep       = dialogWidth   / nTimes;
            heightStep      = dialogHeight  / nTimes;
            buffer          = new StringBuffer();
            
            for(int i=0; i<parts.length; i++)
            {
			    buffer.append (parts[i]);
            }
            
            // Partway through an animation (either size strictly between 0 and full), a call does
            // not flip visibility. It jumps to the end of the current direction: fully open if
            // opening, fully collapsed if closing.
            if (currentWidth > 0 && currentWidth < dialogWidth || currentHeight > 0 && currentHeight < dialogHeight)
            {            	
            	if(visible)
                {
                    currentWidth  = dialogWidth;
                    currentHeight = dialogHeight;
                }
                else
                {
                    currentWidth = currentHeight = 0;
                }
            }
            else
            {
                // At rest the state flips. Opening lays out the text and starts from size 0.
                // Closing starts from full size and shrinks in paint.
                visible = !visible;
     		        	
            	if (visible)
                {
                    // The text area is the box inset by 9 px on each side: left 120 - 75 + 9 = 54,
                    // top 160 - 50 + 9 = 119, size 132 x 82.
                    textView.setText (buffer.toString(),
                    		          x - dialogWidth / 2 + 9,
                    		          y - dialogHeight / 2 + 9,
                    		          dialogWidth  - 18,
                    		          dialogHeight - 18, 1,
                    		          Globals.palette[1], 3, true
                    );
                    
                    currentHeight   = currentWidth = 0;
                }
             	else
             	{
             		currentWidth    = dialogWidth;
             		currentHeight   = dialogHeight;
             	}
            }
        }
        catch(Exception ex)
        {
            System.out.println("111" + ex.toString());
        }
    }
    
    /**
     * Moves both sizes one step toward full (visible) or zero (hidden), then draws the box centred
     * on (x, y). The text is drawn only when both sizes equal full size exactly, for example on
     * the 10th paint after an open.
     */
    public static void paint(Graphics g)
    {
        if (visible)
        {
            if(currentHeight < dialogHeight)  currentHeight  += heightStep;}

        if (!visible)
        {
            if(currentHeight > 0)            currentHeight  -= heightStep;}
        if (visible)
        {
            if(currentWidth  < dialogWidth )  currentWidth   += widthStep; }    
        if (!visible)
        {
            if(currentWidth  > 0)             currentWidth    -= widthStep; }
        if(currentWidth  > 0 || currentHeight > 0)
        {
            g.setColor(Globals.palette[0]);
            g.fillRect(x - (currentWidth/2), y - (currentHeight/2), currentWidth, currentHeight);

            g.setColor(Globals.palette[1]);
            g.drawRect(x - (currentWidth/2), y - (currentHeight/2), currentWidth, currentHeight);
        }
        
        if(currentWidth  == dialogWidth && currentHeight == dialogHeight)
        {
            textView.paint(g);
        }
    }

    public static void keyPressed(int keyCode)
    {
        if(visible)
        {
            textView.handleKey(keyCode);
        }
    }	
}
