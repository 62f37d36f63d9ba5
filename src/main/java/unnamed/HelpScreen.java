package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * If the icon fails to load, a 40x20 default size is used.
 */
public final class HelpScreen
{
	Image        icon;

	private boolean   useFirstText;
	
	public boolean     ready;

	TextBox     textRenderer;

	int         imageHeight;
	int         imageWidth;

	private String    helpText;
	private String    helpTextAlt;

	/**
	 * Loads the help icon and texts and lays out one of the texts.
	 * @param self not used
	 * @param flag true to show the first text, false for the second
	 */

	public HelpScreen(GameCanvas2 self, boolean flag)
	{
		useFirstText = flag;    
		ready        = false;

		// Any failure here leaves textRenderer possibly null and the icon unset.
		try
		{
			textRenderer = new TextBox();
			
			icon         = GameCanvas2.loadImage("/c.png") ;
				
			imageHeight  = icon.getHeight();
			
			imageWidth   = icon.getWidth()  ;
		}
		catch (Exception e)
		{ 
			imageHeight = 20;
			imageWidth  = 40;
		}  
    
		//	Load text resources
		try
		{    
			Class context              = getClass();        
			InputStream helpInputStream         = context.getResourceAsStream("/help.bin");
			DataInputStream helpDataInputStream = new DataInputStream(helpInputStream);
			helpText    = helpDataInputStream.readUTF();
			helpTextAlt = helpDataInputStream.readUTF();
			helpDataInputStream.close();
		}
    
		catch (Exception e) 
		{
	    }
		
		//	Initialize TextBox Renderer
		if (useFirstText) 
		{
			// Text height shrinks as the icon grows, e.g. a 20 px icon leaves 296.
			textRenderer.setText(helpText,    2, 2, 238, 240+76-imageHeight, 1, 0xffffff, 6, true);
		}
		else 
		{
			textRenderer.setText(helpTextAlt, 2, 2, 238, 240+76-imageHeight, 1, 0xffffff, 6, true);
		}
	}
	
	
	
	
}
