/*
 * Loads and plays a sprite animation built from a PNG sheet and a binary .spr description.
 * parseSprite reads source regions of the sheet, frames made of placed regions, and actions that
 * list frames with per-frame tick values. draw renders the current action's current frame relative
 * to the screen centre and then advances that action's counters, so playback moves only as fast as
 * draw is called. setLoop limits the current action to one pass, after which it holds on its last
 * frame, which callers detect with getFrameIndex and getFrameCount. Callers also set currentAction
 * and frameIndices directly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimator
{
    /**
     * Everything stays null until loadSprite runs, so draw, setLoop and getFrameIndex need a
     * loaded sprite first.
     */
    public SpriteAnimator()
    {
    	frames = null;
    	frameIndices=null;
    	currentAction=0;
    	tickCounts=null;
    	actionCount=0;
    	loopCounts=null;
    	loopFlags  = null;
    }
    

	
	/**
	 * Both branches append ".png", so "/activation" loads "/activation.png" and then
	 * "/activation.spr"; false comes back only when the image load gives null.
	 */
	public final boolean loadSprite(String name,boolean loadKeepCache) 
	{
	    int i ;
		int pos = -1;
	    for( i=name.length()-1;i>0;i--)
	    {
		    if( name.charAt(i) == '.' )
		   	 {
		   	 	pos = i ;
		   	 	break;
		   	 }
	    }
	   
	    String fileName ;
        if( pos != -1)
	    	fileName = name + ".png";
	    else
	    	fileName = name + ".png";
	  
	    Image image = GameCanvas2.loadImage( fileName );
	    if( image == null )
	    {
	    	return false ;
	    }
	    
	    return parseSprite(name,image,false);
					
	}

	/**
	 * The image and .spr file share one base name; exceptions while reading are caught and true is
	 * still returned, leaving the arrays filled only as far as reading got.
	 */
	private boolean parseSprite(String contentName, Image image,boolean loadKeepCache) 
	{
		try{
			
			this.image=image;
			
			InputStream inputStream = getClass().getResourceAsStream(contentName+".spr");
			reader = new DataInputStream(inputStream);
			// The header int and two bytes are read only to move past them.
			int flag = reader.readInt();
			int bSolidColor = reader.readByte();
			int bTransparentIndex = reader.readByte();
 		    
			int frameImageCount = reader.readInt();
			// Four ints per region, x, y, width and height as draw uses them, so region k starts
			// at index 4k; region 3 occupies indices 12 to 15.
			regions = new int[frameImageCount<<2];
			for (int i = 0; i < frameImageCount; i++) 
			{
				regions[i<<2]= reader.readInt() ;
				regions[(i<<2)+1]= reader.readInt() ;
				regions[(i<<2)+2]= reader.readInt() ;
				regions[(i<<2)+3]= reader.readInt() ;
			}
			int frameCount = reader.readInt();
			frameData = new int[frameCount][];
			
		    for (int i = 0; i < frameCount; i++) 
			{
		        int frameImageQueueLength = reader.readInt();
		        int frameEffectQueueLength = reader.readInt();
		        int frameEffectDataQueueLength = reader.readInt();
		        // Row layout: length, image count, effect count, effect-data count, four header
		        // ints, then four ints per image entry (region, x, y, mode) and four per effect; 2
		        // images and 1 effect give 8 + 8 + 4 = 20.
		        int length = 8 + (frameImageQueueLength<<2) +(frameEffectQueueLength<<2);
		        frameData[i] = new int[length];
		        frameData[i][0] = length;
		        frameData[i][1] = frameImageQueueLength;
		        frameData[i][2] = frameEffectQueueLength;
		        frameData[i][3] = frameEffectDataQueueLength;
			    frameData[i][4]=reader.readInt();
			    frameData[i][5]=reader.readInt();
			    frameData[i][6]=reader.readInt();
			    frameData[i][7]=reader.readInt();
			
		 	       
		 	       int index=8;
		 	       for (int j = 0; j < frameImageQueueLength; j++) 
		 	       {

		 	    	   frameData[i][index]=reader.readInt();
		 	    	   frameData[i][index+1]=reader.readInt();
		 	    	   frameData[i][index+2]=reader.readInt();
		 	    	   frameData[i][index+3]=reader.readInt();
		 	    	   index+=4;
		 	        }
		 	       for (int j = 0; j < frameEffectQueueLength; j++) 
		 	       {
		 	    	  frameData[i][index]=reader.readInt();
		 	    	  frameData[i][index+1]=reader.readInt();
			 	      frameData[i][index+2]=reader.readInt();
			 	      frameData[i][index+3]=reader.readInt();
			 	      index+=4;
		 	        }
		 	       // Effect-data pairs are read only to advance the stream and are not stored.
		 	       for (int j = 0; j < frameEffectDataQueueLength; j++) 
		 	       {
		 	    	   reader.readInt();
		 	    	   reader.readInt();
		 	       }

		    }
		    

			// Action rows hold length, frame count, type and one more int, then a pair per frame:
			// a frame index and a tick value read only for type 1, otherwise 0. Three frames give
			// length 10.
			int actionCount = reader.readInt();
			this.actionCount=actionCount;
			if(actionCount >0)
			{
				loopCounts=new short[actionCount];
				loopFlags=new short[actionCount];
				frameIndices=new int[actionCount];
				tickCounts=new int[actionCount];
				actions = new int[actionCount][];
				
				System.out.println("actionCount = "+actionCount);
				
				for (int i = 0; i < actionCount; i++) 
				{
					
					int framequeueLength = reader.readInt();
					System.out.println("framequeueLength = "+framequeueLength);
					
					byte animationType= reader.readByte();
					int length = 4+(framequeueLength<<1);
					actions[i]=new int[length];
					actions[i][0]=length;
					actions[i][1]=framequeueLength;
					actions[i][2]=animationType;
					actions[i][3]=reader.readInt();
					int index=4;
					
					for (int j = 0; j < framequeueLength; j++) 
					{
						actions[i][index]=reader.readInt();
						if (animationType ==1)
						{
							actions[i][index+1]=reader.readInt();
						}
						else 
						{
							actions[i][index+1]=0;		
						}
						index+=2;
				    }
					
			     }
			}
			else
			{
				// With no actions, one-slot arrays let index 0 work, and the null actions[0] makes
				// isEmpty true.
				loopCounts=new short[1];
				loopFlags=new short[1];
				frameIndices=new int[1];
				tickCounts=new int[1];
				actions=new int[1][];
			}
		
		
		}
		catch(Exception e)
		{
		}
		try
		{
			// Closed in its own try block, so a failure here is ignored as well.
			reader.close();
		}
		catch(Exception e)
		{
		}
		return true ;
	}
	public final void draw(Graphics g, int x, int y) 
	{
	     int i=this.currentAction ;
	     int frameIndex=0 ;
	     SpriteAnimator anim=this ;
	     if( anim.isEmpty())
	     {
	     }
	     else 
	     {
	          // The frame index for queue position p is stored at 4 + 2p, so position 2 reads
	          // actions[i][8].
	          frameIndex = anim.actions[i][4+(anim.frameIndices[anim.currentAction]<<1)];
	     }
	     // frame positions are relative to the screen centre
	     int screenWidth= 240;
	     int screenHeight= 320;

	     int frameImageQueueLength = frameData[frameIndex][1];
	     
	     System.out.println("frameIndex = "+frameIndex);
	     System.out.println("getAnimateIndex() = "+currentAction);
	     
	     int index=8;
	     for( int i1=0;i1<frameImageQueueLength;i1++)
	     {
		     int iImageIndex = frameData[frameIndex][index+0];
		     // Stored positions are offsets from the centre of the 240 by 320 screen, (120, 160).
		     int iPositionX  = frameData[frameIndex][index+1] +(screenWidth>>1);
		     int iPositionY  = frameData[frameIndex][index+2] +(screenHeight>>1);
		     int iDrawMode   = frameData[frameIndex][index+3];
		     int rx = regions[(iImageIndex<<2)];
		     int ry = regions[(iImageIndex<<2)+1];
		     int rw = regions[(iImageIndex<<2)+2];
		     int rh = regions[(iImageIndex<<2)+3];
		     int clipx,clipy,clipw,cliph;
		     switch( iDrawMode )
		     {
		     	case 0:
		     		   clipx = g.getClipX();
		     		   clipy = g.getClipY();
		     		   clipw = g.getClipWidth();
		     		   cliph = g.getClipHeight();
		     		   // Clips to the region's size at the target spot and shifts the sheet by the
		     		   // region's origin so only that region shows; 0x14 is Graphics.TOP |
		     		   // Graphics.LEFT.
		     		   g.setClip(iPositionX,iPositionY,rw,rh);
		        	   g.drawImage(image, iPositionX-rx,iPositionY-ry,0x14);
		        	   g.setClip(clipx, clipy, clipw, cliph);   
		        	   break;
		     	// Modes 1 to 3 show the region the same way. The caller's clip is restored after
		     	// every mode.
		     	case 1: 
		     		   clipx = g.getClipX();
		     		   clipy = g.getClipY();
		     		   clipw = g.getClipWidth();
		     		   cliph = g.getClipHeight();
		     		   g.setClip(iPositionX,iPositionY,rw,rh);
		        	   g.drawImage(image, iPositionX-rx,iPositionY-ry,0x14);
		        	   g.setClip(clipx, clipy, clipw, cliph);
		        	   break;
		     	case 2:
		     		   clipx = g.getClipX();
		     		   clipy = g.getClipY();
		     		   clipw = g.getClipWidth();
		     		   cliph = g.getClipHeight();
		     		   g.setClip(iPositionX,iPositionY,rw,rh);
		        	   g.drawImage(image, iPositionX-rx,iPositionY-ry, 0x14);
		        	   g.setClip(clipx, clipy, clipw, cliph);
		        	   break;
		     	case 3:
		     		   clipx = g.getClipX();
		      		   clipy = g.getClipY();
		     		   clipw = g.getClipWidth();
		     		   cliph = g.getClipHeight();
		     		   g.setClip(iPositionX,iPositionY,rw,rh);
		        	   g.drawImage(image, iPositionX-rx,iPositionY-ry, 0x14);
		        	   g.setClip(clipx, clipy, clipw, cliph);
		        	   break;
	        
		     }
	    
		     index+=4;
		       
	      }//end for
	     
	     // update the playState 
	     i = this.currentAction;

	     // Only actions that loop endlessly (loopFlags -1) or still have loops left advance.
	     if( this.loopFlags[i]==-1 ||  loopCounts[i]>0 )
	     {
	          // The old count is compared, so a frame with tick value t stays for t + 2 draws;
	          // with t 0 it moves on at the second draw.
	          int ticks = this.tickCounts[i]++;
	          anim = this ;
	         
	          if( ticks > ( anim.isEmpty()?0:anim.actions[i][4+(anim.frameIndices[anim.currentAction]<<1)+1])) 
	          {
	        	
	              this.tickCounts[i] = 0  ;
	              this.frameIndices[i] ++; 

	              // Past the end, a finite action spends one loop; once none remain it holds the
	              // last frame, otherwise it wraps to frame 0. After setLoop, one pass brings
	              // loopCounts to 0, and the action then stays put.
	              if( this.frameIndices[i] >= this.getFrameCount(i) )
	              {
	                  if( this.loopFlags[i] != -1 )
	                  {
	                     this.loopCounts[i]--;
	                  }
	                  if( this.loopCounts[i]<=0 &&  ( this.loopFlags[i] != -1) )
	                  {
	                     frameIndices[i] = this.getFrameCount(i) - 1 ;
	                     return ;
	                  }
	                  else 
	                  {
	                     frameIndices[i] = 0 ;
	                  }
	             }
	          }

	    }
	    
	  
	}
	public final  int  getFrameCount( int actionIndex )
	{
		// Emptiness is checked for currentAction, not actionIndex, and gives 0.
		if( this.isEmpty() )
			  return 0;
		return this.actions[actionIndex][1];
	}
	private  boolean  isEmpty()
	{
		if( this.actionCount<=0)
		{
			return true ;
		}
		if( this.actions==null || this.actions[this.currentAction]==null )
		{
			return true ;
		}
		return  false ;
		
	}
	/**
	 * Sets loopCounts to 1 and loopFlags to 1 (any value other than -1 means finite) for the
	 * current action, so it must follow loadSprite, which creates those arrays.
	 */
	public final void setLoop(int frames){
		this.loopCounts[this.currentAction] = 1 ;
		this.loopFlags[this.currentAction] = 1;
	}
	/**
	 * Position within the current action's frame queue, not an index into frameData.
	 */
	public final int getFrameIndex() {
		return frameIndices[this.currentAction] ;
	}
	private    DataInputStream				reader;
	Image image=null;
	private    int[][]                 frames;
	private    int[]                   regions=null;
	private    int[][]                 frameData=null;
	int[][]                 actions=null;
	int[]                   frameIndices;
	int currentAction;
	int[]                   tickCounts;
	int actionCount;
	short[]                loopCounts;
	short[] loopFlags;
}
