/*
 * A second text box node, registered under id 589826, that fades in, reveals text from a
 * TextLayout in a three-line window and fades out. Unlike SpeechScene, it takes text only through
 * showText, uses no locking and advances at targetSpeed on every update. When advance returns 2,
 * it sets layout.position to 0 and status back to 0 so that advancing carries on, and it raises
 * finished. It also counts frames so that onDraw can blink a cursor sprite.
 */
package unnamed;

import com.cytezo.system.AbstractActivity;

import javax.microedition.khronos.opengles.GL10;

public final class TextScene extends TreeNode {
   /**
    * Frames left in state 40; close sets it to 0, so the fade-out starts on the next update.
    */
   protected int delay;
   /**
    * 10 fades in, 30 reveals, 31 only counts frames, 40 waits and 41 fades out.
    */
   protected int state;
   protected int alpha;
   /**
    * Raised the first time advance returns 2 and read through isFinished; nothing in this class
    * clears it.
    */
   protected boolean finished;
   protected TextLayout layout;
   protected int viewportStart;
   protected int lineCount;
   protected int status;
   protected int scrollY;
   protected int scrollLimit;
   protected String text;
   protected int currentSpeed;
   protected int targetSpeed;
   /**
    * Counts updates in states 30 and 31; onDraw uses it to time the cursor blink.
    */
   protected int frameCount;

   public TextScene() {
      super(589826);
      this.setOrder(1024);
      this.state = 0;
      this.alpha = 0;
      this.finished = false;
      this.layout = new TextLayout(32);
      this.viewportStart = 0;
      this.lineCount = 3;
      this.status = -1;
      this.scrollY = 0;
      this.scrollLimit = 0;
      this.text = null;
      this.currentSpeed = 768;
      this.targetSpeed = 768;
      this.frameCount = 0;
      this.setFlags(0);
   }

   public static final TextScene asTextScene(TreeNode host) {
      return (TextScene)host.getChild(589826);
   }

   private final void resetLayout() {
      this.layout.reset();
      this.viewportStart = 0;
      this.lineCount = 3;
      this.scrollY = 0;
   }

   /**
    * Stores a fixed string for state 30 to parse and sets targetSpeed to 352, which state 30 then
    * copies into currentSpeed on every frame.
    */
   public final void showText() {
      this.text = "\u30fb\u30fb\u30fb\u30fb\u30fb\u30fb\u30fb\u30fb\u30fb\u30fb\u30fb\u30fb\u30fb\u30fb\u30fb\u30fb\u3000";
      this.targetSpeed = 352;
   }

   public final boolean isFinished() {
      return this.finished;
   }

   /**
    * Keeps no close flag, unlike SpeechScene.open; status -1 blocks advancing until the text from
    * showText is parsed.
    */
   public final void open() {
      this.status = -1;
      this.setFlags(5);
      this.state = 10;
   }

   /**
    * Jumps to state 40 with no delay; bit 4 joins the flags only while alpha is above 0.
    */
   public final void close() {
      this.delay = 0;
      int visibleFlag;
      if(this.alpha > 0) {
         visibleFlag = 4;
      } else {
         visibleFlag = 0;
      }

      this.setFlags(visibleFlag | 1);
      this.state = 40;
   }

   @Override
   protected final void onDispose() {
      this.text = null;
      if(this.layout != null) {
         this.layout.reset();
         this.layout = null;
      }

   }

   @Override
   protected final void onUpdate() {
      switch(this.state) {
      // The fade-in takes 8 steps of 8192, and scrollLimit is then read from text panel 1.
      case 10:
         this.alpha = Math.min(this.alpha + 8192, 65536);
         if(this.alpha >= 65536) {
            this.state = 30;
            this.scrollLimit = AbstractActivity.gameFramework.textPanels[1].lineHeight;
         }
         break;
      case 30:
         // Text from showText is parsed once and then cleared; an empty string would reset the
         // layout but leave status as it was.
         if(this.text != null) {
            this.resetLayout();
            if(this.text.length() > 0) {
               this.layout.parse(this.text);
               this.layout.setViewport(this.viewportStart, this.lineCount);
               this.status = 0;
            }

            this.text = null;
         }

         // Because currentSpeed is reset on every frame, it always equals targetSpeed: 352 after
         // showText, or 768 from the constructor.
         this.currentSpeed = this.targetSpeed;
         // anchorId counts down by one per frame but, unlike in SpeechScene, does not hold back
         // advancing.
         int pending = this.layout.anchorId;
         if(pending > 0) {
            this.layout.anchorId = pending - 1;
         }

         this.frameCount++;
         if(this.status == 0 && this.lineCount <= 3) {
            this.status = this.layout.advance(this.currentSpeed);
            if(this.status == 1) {
               this.lineCount++;
            }
         } else if(this.status == 2) {
            this.status = 0;
            this.layout.position = 0;
            this.finished = true;
         }
         break;
      case 31:
         this.frameCount++;
         break;
      // Once the delay runs out, the layout is cleared and state 41 starts the fade.
      case 40:
         if(--this.delay <= 0) {
            this.resetLayout();
            this.status = 2;
            this.state++;
         }
         break;
      // The fade-out lasts 11 frames from full; at zero alpha markDirty is called, where
      // SpeechScene clears its flags instead.
      case 41:
         this.alpha = Math.max(this.alpha - 6144, 0);
         if(this.alpha <= 0) {
            this.markDirty();
         }
      }

   }

   /**
    * Draws frame sprite 60 at (20, 680), the cursor sprite 61 at (89, 730) and the text at (118,
    * 702) inside the label clip, then restores the blend function.
    */
   @Override
   protected final void onDraw() {
      GlCommandQueue queue = GlCommandQueue.instance;
      // The alpha in this color makes the frame, cursor and text fade together.
      queue.setColor(65536, 65536, 65536, this.alpha);
      queue.setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      Sprite[] sprites = AbstractActivity.sprites;
      Sprite frame = sprites[60];
      queue.bindTexture(frame.textureId);
      frame.drawAt(queue, 20, 680);
      // blink the cursor every 16 frames
      // Bit 16 gives 16 frames shown and 16 hidden, a 32-frame cycle.
      if((this.frameCount & 16) == 0) {
         Sprite cursor = sprites[61];
         cursor.drawAt(queue, 89, 730);
      }

      Label label = Label.instance;
      label.fontIndex = 1;
      label.setClip(118, 702, 36);
      this.layout.draw(118, 702 - this.scrollY);
      label.resetClip();
      queue.setBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
      queue.resetState();
   }
}
