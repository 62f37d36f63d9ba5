/*
 * Runs a full-screen 240 by 320 game canvas that holds up to ten scenes in slots. It shows one
 * current scene at a time and routes painting, key input and per-tick updates to it. addItem fills
 * the first free slot and stamps the scene with its slot index and this canvas. switchItem
 * releases the current scene, picks the matching slot and starts an EngineThread while loading is
 * set. While loading, or while a switch is pending, paint shows a loading screen and keys are
 * ignored; after hideNotify outside loading, the canvas waits in state 3 until a key resumes
 * sound. Package-level static helpers expose the private timing, state and loading fields to other
 * classes.
 */
package unnamed;

import Engine.Midlet;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends GameCanvas {
   /**
    * Key code currently held down, 0 when none; keyPressed ignores new presses until keyReleased
    * or a scene switch clears it.
    */
   private int heldKey = 0;
   private byte frameCounter = 0;
   /**
    * Slot key deferred by switchItem while busy is set; -1 means none, and any other value blocks
    * key handling and makes paint show the loading screen.
    */
   private byte pendingKey = -1;
   // 3: paused after hideNotify, waiting for a key press
   private byte stateCode = 0;
   private boolean visible = true;
   private boolean painting = false;
   /**
    * When set, switchItem stores the requested key in pendingKey instead of switching; only
    * setBusy writes it.
    */
   private boolean busy = false;
   /**
    * While set, further switches, key handling, updates and scene painting are skipped.
    */
   private boolean loading = false;
   public static final Random random = new Random();
   public SoundPlayer soundPlayer;
   private long lastTime = 0L;
   private long frameCount = 0L;
   private long startTime = 0L;
   /**
    * Ten scene slots; each stored scene's lastKey holds its own slot index.
    */
   private BaseScene[] items = new BaseScene[10];
   private BaseScene currentItem = null;
   private Timer timer;
   private HelpScreen overlay = null;
   private Thread loopThread = new WorkerThread(this);
   private TimerTask frameTask = new GameTimerTask(this);
   public static final Font gameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

   public GameCanvas2(Midlet game) {
      this.setFullScreenMode(true);

      for(byte i = 0; i < 10; ++i) {
         this.items[i] = null;
      }

      this.stateCode = 0;
      this.painting = false;
      this.soundPlayer = new SoundPlayer();
   }

   /**
    * Stores the scene in the lowest empty slot and binds it to this canvas; when all ten slots are
    * taken the scene is not stored, and any exception is swallowed.
    */
   public final void addItem(BaseScene item) {
      try {
         byte i = 0;

         while(true) {
            if(i < 10) {
               if(this.items[i] != null) {
                  ++i;
                  continue;
               }

               this.items[i] = item;
               this.items[i].lastKey = i;
               this.items[i].canvas = this;
               break;
            }

            return;
         }
      } catch (Exception exception) {
         return;
      }
   }

   /**
    * addItem sets lastKey to the slot index, so unless the scene changes it, this reselects the
    * finished scene's own slot.
    */
   public final void itemFinished(BaseScene item) {
      this.switchItem(item.lastKey);
   }

   /**
    * Ignored while loading and deferred while busy; if no slot carries the key, slot stays 0 and
    * the first slot's scene is used.
    */
   private void switchItem(byte key) {
      try {
         if(this.loading) {
            return;
         }

         if(this.busy) {
            this.pendingKey = key;
            return;
         }

         // loading stays set after this method returns; clearLoading is the shown code that sets
         // it back to false.
         this.loading = true;
         byte slot = 0;

         for(int i = 0; i < 10; ++i) {
            if(this.items[i] != null && this.items[i].lastKey == key) {
               slot = (byte)i;
               Thread.sleep(30L);
               break;
            }
         }

         // The old scene is released and dropped before garbage collection, so its memory can be
         // reclaimed before the next scene becomes current.
         if(this.currentItem != null) {
            this.currentItem.release();
            this.currentItem = null;
            System.gc();
         }

         if(this.items[slot] != null) {
            this.currentItem = null;
            this.currentItem = this.items[slot];
         }

         (new EngineThread(this)).start();
         // Clearing the held key lets the first press in the new scene be accepted even if the
         // release came during the switch.
         this.heldKey = 0;
      } catch (Exception exception) {
      }

      System.gc();
   }

   public static void ignore(Exception exception) {
   }

   /**
    * Fires frameTask after 1 ms and then every 33 ms, about 30 times a second, then starts the
    * worker thread; both objects come from the field initializers.
    */
   public final void startTimer() {
      this.timer = new Timer();
      this.timer.schedule(this.frameTask, 1L, 33L);
      this.loopThread.start();
   }

   /**
    * Setting visible false first makes a later hideNotify return at once; the timer, task, thread
    * and sound player are dropped after cancelling and resetting.
    */
   public final void stopTimer() {
      this.visible = false;
      if(this.timer != null) {
         this.timer.cancel();
      }

      this.timer = null;
      if(this.frameTask != null) {
         this.frameTask.cancel();
      }

      this.frameTask = null;
      this.loopThread = null;
      if(this.soundPlayer != null) {
         this.soundPlayer.reset();
      }

      this.soundPlayer = null;
   }

   /**
    * The painting flag skips a paint that arrives while one is running; the finally block clears
    * it even when drawing throws.
    */
   public final void paint(Graphics g) {
      if(!this.painting) {
         this.painting = true;

         try {
            g.setFont(gameFont);
            // Only an active scene with no load or pending switch is drawn; every other case falls
            // to the loading screen below.
            if(this.pendingKey == -1 && !this.loading && this.currentItem != null) {
               if(this.stateCode == 3) {
                  // Paused screen: the clip is reset to the whole screen before clearing, and
                  // anchor 17 (HCENTER with TOP) centres the prompt on x 120.
                  g.setClip(0, 0, 240, 320);
                  g.setColor(0);
                  g.fillRect(0, 0, 240, 320);
                  g.setColor(255, 255, 255);
                  g.drawString("按任意键继续", 120, 151, 17);
               } else if(this.overlay != null) {
                  HelpScreen menu = this.overlay;
                  g.setClip(0, 0, 240, 320);
                  g.setColor(0);
                  g.fillRect(0, 0, 240, 320);
                  g.setColor(16777215);
                  g.drawRect(0, 0, 239, 320);
                  menu.textRenderer.paint(g);
                  g.setClip(0, 0, 240, 320);
                  if(menu.icon != null) {
                     // Anchor 20 is TOP with LEFT, so the icon ends one pixel from the right edge
                     // and sits on the bottom edge.
                     g.drawImage(menu.icon, 240 - menu.icon.getWidth() - 1, 320 - menu.icon.getHeight(), 20);
                  } else {
                     g.setColor(255, 255, 255);
                     // The fallback box is imageWidth by imageHeight, with its right edge one
                     // pixel in and its bottom two pixels up.
                     g.drawRect(240 - menu.imageWidth - 1, 320 - menu.imageHeight - 2, menu.imageWidth, menu.imageHeight);
                     g.setColor(0);
                     g.fillRect(240 - menu.imageWidth, 320 - menu.imageHeight - 1, menu.imageWidth - 2, menu.imageHeight - 2);
                     g.setColor(255, 255, 255);
                     BaseScene.drawText(g, "返回", 240 - menu.imageWidth + 1, 320 - menu.imageHeight, 20);
                  }
               } else {
                  this.currentItem.paint(g);
                  g.setColor(16777215);
               }
            } else {
               g.setClip(0, 0, 240, 320);
               g.setColor(0);
               g.fillRect(0, 0, 240, 320);
               g.setColor(255, 255, 255);
               g.drawString("读取中...", 120, 151, 17);
            }
         } catch (Exception exception) {
         } finally {
            this.painting = false;
         }

      }
   }

   // Soft keys and the raw codes 1, 2, 5, 6 and 8 are passed through unchanged.
   public final int getGameAction(int keyCode) {
      System.out.println("code = " + keyCode);
      int action = keyCode;
      System.out.println("code = " + keyCode);
      if(keyCode == -6 || keyCode == -7) {
         action = keyCode;
      } else if(keyCode == 1 || keyCode == 6 || keyCode == 2 || keyCode == 5 || keyCode == 8) {
         action = keyCode;
      } else {
         // Any other code goes through the platform mapping, which gives 0 when the key has no
         // game action.
         action = super.getGameAction(keyCode);
         System.out.println("uiKeyCode = " + action);
      }

      return action;
   }

   /**
    * heldKey is recorded before the other checks, so even an ignored press blocks further presses
    * until release.
    */
   public final void keyPressed(int keyCode) {
      try {
         if(this.heldKey != 0) {
            return;
         }

         this.heldKey = keyCode;
         if(this.currentItem == null || this.loading || this.pendingKey != -1) {
            return;
         }

         // A press while paused only resumes sound and sets state 4; it is not passed to the
         // scene.
         if(this.stateCode == 3) {
            this.soundPlayer.resume();
            this.stateCode = 4;
            return;
         }

         if(this.overlay != null) {
            int gameAction = this.getGameAction(keyCode);
            // key code -7 closes the overlay
            if(gameAction == -7) {
               // The overlay is not removed here; updateOverlay drops it on the next tick once
               // ready is set.
               this.overlay.ready = true;
            } else {
               // Other keys go to the overlay's text renderer as game actions rather than raw
               // codes.
               this.overlay.textRenderer.handleKey(gameAction);
            }

            return;
         }

         this.currentItem.keyPressed(keyCode);
      } catch (Exception exception) {
      }

   }

   /**
    * Any exception from Image.createImage, such as a missing resource, yields null, so callers
    * must check for null.
    */
   public static final Image loadImage(String resourcePath) {
      Image image = null;

      try {
         image = Image.createImage(resourcePath);
      } catch (Exception exception) {
      }

      return image;
   }

   /**
    * Clears heldKey so the next keyPressed is accepted; the release is not forwarded to the scene.
    */
   public final void keyReleased(int keyCode) {
      try {
         this.heldKey = 0;
         if(this.currentItem == null || this.loading || this.pendingKey != -1) {
            return;
         }
      } catch (Exception exception) {
      }

   }

   /**
    * Replaces any open overlay; while one is set, paint and keyPressed serve it and updateOverlay
    * stops updating the scene.
    */
   public final void openOverlay(boolean flag) {
      this.overlay = null;
      this.overlay = new HelpScreen(this, flag);
   }

   /**
    * Runs once per hide thanks to the visible flag; during loading only visible is cleared,
    * otherwise the held key is released, state 3 is set and sound stops.
    */
   public final void hideNotify() {
      if(!this.visible) {
         return;
      }

      this.visible = false;
      if(this.loading) {
         return;
      }

      if(this.heldKey != 0) {
         this.keyReleased(this.heldKey);
      }

      this.stateCode = 3;
      if(this.soundPlayer != null) {
         this.soundPlayer.stop();
      }

   }

   /**
    * Only marks the canvas visible and clears the held key; state 3 set by hideNotify remains
    * until a key press resumes.
    */
   public final void showNotify() {
      if(this.visible) {
         return;
      }

      this.visible = true;
      this.heldKey = 0;
      if(this.loading) {
         return;
      }

   }

   /**
    * Static helpers from here on give other classes in the package access to private state;
    * clearLoading, resetKey and resetFrameCount ignore their value argument and always write
    * false, -1 and 0.
    */
   static BaseScene getCurrentItem(GameCanvas2 canvas) {
      return canvas.currentItem;
   }

   static boolean clearLoading(GameCanvas2 canvas, boolean value) {
      canvas.loading = false;
      return false;
   }

   static byte resetKey(GameCanvas2 canvas, byte value) {
      canvas.pendingKey = -1;
      return -1;
   }

   static byte getScreenState(GameCanvas2 canvas) {
      return canvas.stateCode;
   }

   static byte setScreenState(GameCanvas2 canvas, byte value) {
      return canvas.stateCode = value;
   }

   static boolean isVisible(GameCanvas2 canvas) {
      return canvas.visible;
   }

   static boolean isPainting(GameCanvas2 canvas) {
      return canvas.painting;
   }

   static boolean isLoading(GameCanvas2 canvas) {
      return canvas.loading;
   }

   static byte getCurrentKey(GameCanvas2 canvas) {
      return canvas.pendingKey;
   }

   static void handleItemChange(GameCanvas2 canvas, byte key) {
      canvas.switchItem(key);
   }

   static boolean setBusy(GameCanvas2 canvas, boolean value) {
      return canvas.busy = value;
   }

   static long setLastTime(GameCanvas2 canvas, long value) {
      return canvas.lastTime = value;
   }

   /**
    * Per-tick step: nothing happens without a scene, while paused in state 3 or during loading; a
    * ready overlay is removed, an open one freezes the scene, and only with no overlay is the
    * scene updated.
    */
   static void updateOverlay(GameCanvas2 canvas) {
      try {
         if(canvas.currentItem == null) {
            return;
         }

         if(canvas.stateCode == 3) {
            return;
         }

         if(canvas.loading) {
            return;
         }

         if(canvas.overlay != null) {
            if(canvas.overlay.ready) {
               canvas.overlay = null;
               return;
            }
         } else {
            canvas.currentItem.update();
         }

         return;
      } catch (Exception exception) {
         return;
      }
   }

   /**
    * Returns the count before incrementing, so the first call after resetFrameCount gives 0.
    */
   static long nextFrameCount(GameCanvas2 canvas) {
      return canvas.frameCount++;
   }

   static long getLastTime(GameCanvas2 canvas) {
      return canvas.lastTime;
   }

   static long getStartTime(GameCanvas2 canvas) {
      return canvas.startTime;
   }

   static long resetFrameCount(GameCanvas2 canvas, long value) {
      canvas.frameCount = 0L;
      return 0L;
   }

   static long setStartTime(GameCanvas2 canvas, long value) {
      return canvas.startTime = value;
   }

   /**
    * Post-increment on a byte, so after 127 the counter wraps to -128.
    */
   static byte nextCounter(GameCanvas2 canvas) {
      return canvas.frameCounter++;
   }
}
