/*
 * A framed text box node whose per-frame update fades it in, lays incoming text out in a
 * three-line window that scrolls up a line at a time, reveals it at a per-message speed and can
 * close itself once the voice player is idle. onMessage stores text in the text field and onUpdate
 * consumes and clears it; both do so under this object's lock. open starts the sequence, close
 * jumps straight to the wait, and boostSpeed scales a single reveal step. fromHost finds the node
 * under a parent by its fixed id.
 */
package unnamed;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;

import javax.microedition.khronos.opengles.GL10;

/**
 * Speech box driven by phase: 10 fades in, 30 reveals text, 40 waits, 41 fades out. onMessage
 * supplies the text.
 */
public final class SpeechScene extends TreeNode implements MessageListener {
   /**
    * Frames left in phase 40 before fading starts: 30 after the automatic close, and 0 after
    * close, so the next update moves on at once.
    */
   protected int waitCounter;
   /**
    * -1 after open, 0 once parsed text is ready to advance, otherwise the last value from
    * layout.advance; a 1 adds a line and a 2 allows the automatic close.
    */
   protected int status;
   protected TextLayout layout;
   /**
    * First laid-out line shown and the line count given to setViewport; a count above 3 starts a
    * scroll that drops the top line.
    */
   protected int viewportStart;
   protected int lineCount;
   /**
    * Upward draw offset during a scroll, rising by 4 per frame until it reaches scrollLimit, one
    * line height of text panel 1.
    */
   protected int scrollCounter;
   protected int scrollLimit;
   /**
    * targetSpeed is set per message by onMessage; currentSpeed is what the next advance call
    * receives.
    */
   protected int currentSpeed;
   protected int targetSpeed;
   protected String text;
   /**
    * Fixed-point opacity, 65536 being opaque: fading in takes 8 frames of 8192, and fading out
    * takes 11 frames of 6144.
    */
   protected int alpha;
   /**
    * Set by open; when true, the box closes itself after advance has returned 2 and the voice
    * player is idle.
    */
   protected boolean closeWhenDone;
   /**
    * Every write to phase and text is made under this object's lock, the same lock onMessage
    * holds.
    */
   protected int phase;

   public SpeechScene() {
      // Registers under id 589825, the id that fromHost looks up.
      super(589825);
      this.setOrder(1024);
      this.status = -1;
      this.layout = new TextLayout(38);
      this.viewportStart = 0;
      this.lineCount = 3;
      this.scrollCounter = 0;
      this.scrollLimit = 0;
      this.text = null;
      this.currentSpeed = 768;
      this.targetSpeed = 768;
      this.alpha = 0;
      this.closeWhenDone = false;
      this.phase = 0;
      this.setFlags(0);
   }

   /**
    * The cast requires the host's child 589825 to be a SpeechScene.
    */
   public static final SpeechScene fromHost(TreeNode host) {
      return (SpeechScene)host.getChild(589825);
   }

   /**
    * Clears the layout and returns to an unscrolled three-line window; used when new text arrives
    * and when the wait ends.
    */
   private final void resetLayout() {
      this.layout.reset();
      this.viewportStart = 0;
      this.lineCount = 3;
      this.scrollCounter = 0;
   }

   /**
    * Skips any remaining reveal: the zero wait lets the next update start the fade-out, and bit 4
    * is added to the flags only while alpha is above 0.
    */
   public final void close() {
      this.closeWhenDone = false;
      this.waitCounter = 0;
      int visibleFlag;
      if(this.alpha > 0) {
         visibleFlag = 4;
      } else {
         visibleFlag = 0;
      }

      this.setFlags(visibleFlag | 1);
      synchronized(this) {
         this.phase = 40;
      }
   }

   @Override
   public final void onMessage(ItemRecord record) {
      synchronized(this) {
         // A message stored before open or during the fade-in waits in text until phase 30 parses
         // it; one that arrives in phase 40 or 41 is dropped.
         if(this.phase <= 30) {
            this.text = record.tag;
            switch(record.itemClass) {
            case 5:
               this.targetSpeed = 576;
               break;
            case 6:
               this.targetSpeed = 640;
               break;
            case 7:
               this.targetSpeed = 192;
               break;
            default:
               this.targetSpeed = 896;
               break;
            }

            // A new message cancels any speed boost left by boostSpeed.
            this.currentSpeed = this.targetSpeed;
         }
      }
   }

   /**
    * Restarts the fade-in from whatever alpha remains; status -1 blocks advancing until new
    * non-empty text is parsed.
    */
   public final void open(boolean closeWhenDone) {
      this.closeWhenDone = closeWhenDone;
      this.status = -1;
      this.setFlags(5);
      synchronized(this) {
         this.phase = 10;
      }
   }

   /**
    * The boost grows with the time since lastPauseTime: 100 ms gives a factor of 100 × 0.03 = 3,
    * so a targetSpeed of 768 becomes 2304.
    */
   public final void boostSpeed() {
      long elapsed = System.currentTimeMillis() - delusionvoice.getInstance().lastPauseTime;
      float factor = elapsed * 0.030000001F;
      synchronized(this) {
         int speed = (int)(factor * this.targetSpeed);
         this.currentSpeed = Math.min(speed, Integer.MAX_VALUE);
         // Zeroing anchorId clears any pending hold, so the boosted advance can run on the next
         // update.
         this.layout.anchorId = 0;
      }
   }

   @Override
   protected final void onDispose() {
      this.text = null;
      // The null check leaves a repeated dispose with nothing to do.
      if(this.layout != null) {
         this.layout.reset();
         this.layout = null;
      }

   }

   @Override
   protected final void onUpdate() {
      switch(this.phase) {
      // After 8 steps alpha reaches 65536; phase 30 then begins and scrollLimit is read from text
      // panel 1, the same index as the font chosen in onDraw.
      case 10:
         this.alpha = Math.min(this.alpha + 8192, 65536);
         if(this.alpha >= 65536) {
            synchronized(this) {
               this.phase = 30;
            }

            this.scrollLimit = AbstractActivity.gameFramework.textPanels[1].lineHeight;
         }
         break;
      case 30:
         int pending;
         synchronized(this) {
            // Consumes text from onMessage; an empty string clears the box without setting status
            // to 0, so no reveal starts.
            if(this.text != null) {
               this.resetLayout();
               if(this.text.length() > 0) {
                  this.layout.parse(this.text);
                  this.layout.setViewport(this.viewportStart, this.lineCount);
                  this.status = 0;
               }

               this.text = null;
            }

            // While anchorId is above 0 the reveal holds. Because the local copy is decremented
            // too, anchorId 2 holds for a single frame: the first frame leaves 1 and waits, and
            // the second reaches 0 and advances.
            pending = this.layout.anchorId;
            if(pending > 0) {
               pending--;
               this.layout.anchorId = pending;
            }
         }

         // With a line height of 24 the offset takes 6 frames of 4 to reach it; the window then
         // moves down a line and shrinks back to 3.
         if(this.lineCount > 3) {
            this.scrollCounter += 4;
            if(this.scrollCounter < this.scrollLimit) {
               // Leaving the switch here also skips advancing and the close check until the scroll
               // completes.
               break;
            }

            this.scrollCounter = 0;
            this.viewportStart++;
            this.lineCount--;
            this.layout.setViewport(this.viewportStart, this.lineCount);
            this.status = 0;
         }

         // The automatic close needs status 2, closeWhenDone and an idle voice player, and is
         // followed by a 30-frame wait in phase 40.
         if(pending <= 0) {
            if(this.status == 0 && this.lineCount <= 3) {
               this.status = this.layout.advance(this.currentSpeed);
               if(this.status == 1) {
                  this.lineCount++;
               }

               // Any boost from boostSpeed lasts only one advance call.
               this.currentSpeed = this.targetSpeed;
            } else if(this.status == 2 && this.closeWhenDone && !delusionvoice.voicePlayer.isBusy()) {
               this.waitCounter = 30;
               synchronized(this) {
                  this.phase = 40;
               }
            }
         }
         break;
      // After the wait, the layout is cleared and status set to 2 before phase 41 begins the fade.
      case 40:
         if(--this.waitCounter <= 0) {
            this.resetLayout();
            this.status = 2;
            synchronized(this) {
               this.phase++;
            }
         }
         break;
      // The fade-out ends after 11 frames from full, since 65536 / 6144 rounds up to 11; the flags
      // are then cleared, and phase stays 41 until open is called.
      case 41:
         this.alpha = Math.max(this.alpha - 6144, 0);
         if(this.alpha <= 0) {
            this.setFlags(0);
         }
      }

   }

   /**
    * Draws frame sprite 58 at (20, 70), then the text at (45, 85) inside the label clip, raised by
    * scrollCounter so a scrolling line slides upward; the blend is reset to GL_ONE,
    * GL_ONE_MINUS_SRC_ALPHA afterwards.
    */
   @Override
   protected final void onDraw() {
      GlCommandQueue queue = GlCommandQueue.instance;
      // The alpha carried by the white color makes the frame and text fade together.
      queue.setColor(65536, 65536, 65536, this.alpha);
      queue.setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      Sprite frame = AbstractActivity.sprites[58];
      queue.bindTexture(frame.textureId);
      frame.drawAt(queue, 20, 70);
      Label label = Label.instance;
      label.fontIndex = 1;
      label.setClip(45, 85, 108);
      this.layout.draw(45, 85 - this.scrollCounter);
      label.resetClip();
      queue.setBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
      queue.resetState();
   }
}
