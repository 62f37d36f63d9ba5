/*
 * Cuts sheet images into equal grid cells, each kept as an int[6] record (x, y, width, height,
 * transform, image key), and draws one cell at a time with drawRegion. Images sit in a static
 * cache shared by all sprites and keyed by the decimal string of the path's hash code. A key
 * already present keeps its first image.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
	private Image			image;
	
	private int             x;
	private int             y;
	private int             h;
	private int             w;
	private int             sx;
	private int             sy;
	
	private static final Hashtable	imageCache		= new Hashtable();
	
	private Vector frames				= new Vector();
	
	private int[] currentFrame;
	private int[]			data;
	
	private int frameIndex				= 0;

	public final void loadFrames(String path, int col, int row, int parent)
	{
		Image image		= GameCanvas2.loadImage(path);
		int imgWidth	= image.getWidth();
		int imgHeight	= image.getHeight();
		
		// Integer division drops leftover pixels. A 100x64 sheet with col 3 and row 2 gives 33x32
		// cells, added row by row, so frame 4 starts at (33, 32).
		int width = imgWidth / col; 
		int height = imgHeight / row;
		
		for(int r = 0; r < row; r++ ) {
			for(int c = 0; c < col; c++) 
			{
				createFrame(c * width, r * height, width, height, 0, path.hashCode(), image);
			}
		}
	}
	

	
	private void createFrame( int x, int y, int w, int h, int parent, int imageKey, Image image )
	{
		try
		{   
			currentFrame    = null;
			currentFrame    = new int[6];
		      
			currentFrame[0] = x;
			currentFrame[1] = y;
			currentFrame[2] = w;
			currentFrame[3] = h;
			currentFrame[4] = parent;
			currentFrame[5] = imageKey;
		      
			if(!imageCache.containsKey(currentFrame[5]+""))
			{
				imageCache.put(currentFrame[5]+"", image);
			}
		      
			frames.addElement(currentFrame);
		}
		catch(Exception ex)
		{
		}
	}
	
	public final void drawFrame(Graphics g, int dx, int dy)
	{
		drawFrameAt(g, frameIndex, dx, dy);
	}
	
	public final void drawFrameAt(Graphics g, int frame, int dx, int dy) 
	{
		try 
		{
			frameIndex = frame;
			data       = (int[])frames.elementAt(frame);
			image      = (Image)imageCache.get(data[5]+"");
			
			x = g.getClipX();
		    y = g.getClipY();
		    h = g.getClipHeight();
		    w = g.getClipWidth();
		    
		    // The caller's clip is saved above and restored after drawing, so only this frame's
		    // area at (dx, dy) is affected.
		    g.setClip(dx, dy, data[2], data[3]);
		    
		    sx = data[0];
		    sy = data[1];
		    
		    // For transform values 1, 2 and 3, the source rectangle is mirrored within the image
		    // (2 horizontally, 1 vertically, 3 both). For example, width 96, x 0 and w 32 give x
		    // 64. The stored values are put back after drawing.
		    if(data[4] == 2)
		    {
		      	data[0] = image.getWidth() - data[0] - data[2];
		    }
		    if(data[4] == 1)
		    {
		      	data[1] = image.getHeight() - data[1] - data[3];
		    }
		    if(data[4] == 3)
		    {
				data[0] = image.getWidth() - data[0] - data[2];
				data[1] = image.getHeight() - data[1] - data[3];           	
		    }
		    
		    g.drawRegion(image, data[0], data[1], data[2], data[3], data[4],dx,dy, Graphics.TOP|Graphics.LEFT);
		    
		    g.setClip(x, y, w, h);
		      
		    data[0] = sx;
		    data[1] = sy;
		}
		catch(Exception ex)
		{
		}
	}
	
	public final void clear()
	{
		frames.removeAllElements();
		// Only the frame list is emptied; cached images remain.
		System.gc();
		Thread.yield();
	}
	
	public final void nextFrame()
	{
		frameIndex++;
		// Wraps to 0 after the last frame; frames must be non-empty.
		frameIndex %= frames.size();
	}
	
	public final int getWidth(int frameID)
	{
		data = (int[])frames.elementAt(frameID);
		return data[2];
	}
	public final int getHeight(int frameID)
	{
		data = (int[])frames.elementAt(frameID);
		return data[3];
	}
}
