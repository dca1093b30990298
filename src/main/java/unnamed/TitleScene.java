/*
 * A title screen node that waits for an intro fade to end, adds a start button and, when that
 * button reports its key, stores in save byte 24 whether the local hour is daytime. Half a second
 * after the press, it adds the speech and play scenes under the parent, then slides the two halves
 * of sprite 87 apart while the title art fades and zooms with trailing copies. It finishes once
 * ScenePlay also reports its transition done. Holding a touch on the area speeds up the intro fade
 * and the exit threefold, and setSpeed passes the factor on to ScenePlay.
 */
package unnamed;

import com.cytezo.delusionvoice.delusionvoice;
import com.cytezo.system.AbstractActivity;

import java.util.Calendar;

public final class TitleScene extends TreeNode implements GameEventListener {
   /**
    * Time of the start button press; phase 201 waits until more than 500 ms have passed since
    * then.
    */
   protected long startTime;
   /**
    * 0 waits for the fade, 100 idles with the button shown, and 200 to 203 run the exit; any other
    * value does nothing.
    */
   protected int phase;
   /**
    * 1.0 normally, or 3.0 while sped up; phases 0 and 203 speed up only from exactly 1.0, so
    * holding a touch applies the change just once.
    */
   protected float speed;
   /**
    * Fixed-point alpha of the title art, fading by 2048 × speed per frame: 32 frames at speed 1.
    */
   protected int shade;
   /**
    * Fixed-point scale where 65536 means 1.0; it grows only while shade is above 0.
    */
   protected int zoom;
   /**
    * Distance each half still has to move: 320 at the start, falling by 8 × speed per frame, which
    * takes 40 frames at speed 1 and 14 at speed 3.
    */
   protected int slideX;
   /**
    * Bounds set to (0, 0, 640, 960); any press inside them triggers the speed-up.
    */
   protected TouchZones touchArea;

   public TitleScene() {
      super(196608);
      this.setOrder(512);
      this.phase = 0;
      this.speed = 1.0F;
      this.shade = 65536;
      this.zoom = 65536;
      this.slideX = 320;
      this.touchArea = new TouchZones();
      this.touchArea.setBounds(0, 0, 640, 960);
   }

   /**
    * Also passes the speed to ScenePlay child 262144, if present, so both speed up together.
    */
   private void setSpeed(float level) {
      this.speed = level;
      // Dereferences parent, so the node must already have one.
      TreeNode play = this.parent.getChild(262144);
      if(play != null) {
         ((ScenePlay)play).setSpeed(level);
      }

   }

   @Override
   public final void onEvent(TouchButton event) {
      // Only the start button's key, 196609, counts; the press time is recorded and the exit
      // begins at phase 200.
      if(event.key == 196609) {
         this.startTime = System.currentTimeMillis();
         this.phase = 200;
      }
   }

   @Override
   public final boolean isFinished() {
      return true;
   }

   @Override
   protected final void onDispose() {
      this.touchArea = null;
   }

   @Override
   protected final void onUpdate() {
      boolean transitionDone = false;
      switch(this.phase) {
      case 0:
         // The parent's fade 589830 is the one waited on; if none exists, the button is added at
         // once.
         FadeEffect fade = FadeEffect.getFade(this.parent, 589830);
         if(this.speed == 1.0F) {
            if(this.touchArea.isPressingInZone()) {
               this.setSpeed(3.0F);
               // The fade step becomes 6144 to match the threefold speed.
               if(fade != null) {
                  fade.setSpeed(6144);
               }
            }
         }

         // Once the fade is missing or done, it is marked dirty and the start button is added,
         // with this node as its listener, before the node idles in phase 100.
         if(fade == null || fade.isDone()) {
            if(fade != null) {
               fade.markDirty();
            }

            // Assigned directly rather than through setSpeed, so a ScenePlay child keeps its
            // speed.
            this.speed = 1.0F;
            ButtonSprite button = new ButtonSprite(196609, 127, 640, 386, 82);
            button.setListener(this);
            button.setFrames(33, 33, 0, 33, 83);
            this.addChild(button);
            this.phase = 100;
         }
         break;
      case 200:
         Calendar calendar = Calendar.getInstance();
         // A local hour from 0 to 23.
         int hour = calendar.get(Calendar.HOUR_OF_DAY);
         // 1 from 6:00 to 17:59, otherwise 0
         int daytime;
         if(hour < 18 && hour >= 6) {
            daytime = 1;
         } else {
            daytime = 0;
         }

         // Phase 201 reads this byte to decide on the day fade; for example, 17:59 stores 1, while
         // 18:00 and 05:59 store 0.
         delusionvoice.saveData.setByte(24, daytime);
         this.phase++;
         break;
      case 201:
         long elapsed = System.currentTimeMillis() - this.startTime;
         // Until more than 500 ms have passed, this phase repeats each frame and does nothing.
         if(elapsed > 500L) {
            // The cast relies on the button added in phase 0 still being a child.
            ButtonSprite startButton = (ButtonSprite)this.getChild(196609);
            startButton.startFadeOut();
            TreeNode overlay = this.parent.getChild(2147483644);
            if(overlay != null) {
               overlay.setFlags(5);
            }

            // Static flags are set and new SpeechScene and ScenePlay children are added here; the
            // phase++ below makes this block run only once per press.
            MenuScreen.checkAndReschedule();
            ScenePlay.restartPending = true;
            SplashScene2.firstRun = true;
            this.parent.addChild(new SpeechScene());
            this.parent.addChild(new ScenePlay());
            // Fade 589831 is added only when phase 200 stored 1, meaning between 6:00 and 17:59.
            if(delusionvoice.saveData.bytes[24] == 1) {
               FadeEffect dayFade = new FadeEffect(589831, 256, 143360);
               dayFade.setSpeed(2048);
               dayFade.fadeOut();
               this.parent.addChild(dayFade);
            }

            // This now reaches the ScenePlay that was just added to the parent.
            this.setSpeed(1.0F);
            this.phase++;
         }
         break;
      case 202:
         // Spends exactly one frame before the exit animation begins.
         this.phase++;
         break;
      case 203:
         if(this.speed == 1.0F) {
            if(this.touchArea.isPressingInZone()) {
               this.setSpeed(3.0F);
            }
         }

         // At speed 1, 32 frames bring shade from 65536 to 0 while zoom grows by 32 × 3072 =
         // 98304, to 163840.
         if(this.shade > 0) {
            int shadeStep = (int)(this.speed * 2048.0F);
            this.shade = Math.max(this.shade - shadeStep, 0);
            int zoomStep = (int)(this.speed * 3072.0F);
            this.zoom += zoomStep;
         }

         if(this.slideX > 0) {
            int slideStep = (int)(this.speed * 8.0F);
            this.slideX = Math.max(this.slideX - slideStep, 0);
         }

         // Ends only when both animations are over and ScenePlay reports its transition done; with
         // no ScenePlay child, transitionDone stays false and this phase repeats.
         if(this.shade <= 0 && this.slideX <= 0) {
            TreeNode playNode = this.parent.getChild(262144);
            if(playNode != null) {
               transitionDone = ((ScenePlay)playNode).isTransitionDone();
            }

            // Resets both speeds, puts the parent IntroScreen, if any, into mode 1 with its offset
            // reset, and marks this node dirty.
            if(transitionDone) {
               this.setSpeed(1.0F);
               IntroScreen intro = IntroScreen.cast(this.parent);
               if(intro != null) {
                  intro.setMode(1);
                  intro.resetOffset();
               }

               this.markDirty();
            }
         }
         break;
      default:
         break;
      }

   }

   @Override
   protected final void onDraw() {
      GlCommandQueue queue = GlCommandQueue.instance;
      Sprite[] sprites = AbstractActivity.sprites;
      // At slideX 320 the halves sit at x 0 and 320; at 0 they sit at -320 and 640, outside the
      // 640-wide area.
      if(this.slideX > 0) {
         Sprite curtain = sprites[87];
         queue.bindTexture(curtain.textureId);
         curtain.drawAt(queue, this.slideX - 320, 0);
         curtain.drawMirrored(queue, 640 - this.slideX);
      }

      if(this.shade > 0) {
         int scale = this.zoom;
         int shadeAlpha = this.shade;

         // draw fading, shrinking copies until the scale reaches 1.0
         while(true) {
            queue.setTintColor(65536, 65536, 65536, shadeAlpha);
            // The offset grows with the scale: a scale of 163840 gives (163840 - 65536) >> 10 =
            // 96, moving the upper sprite up by 96 and the lower one down by 96.
            int offset = scale - 65536 >> 10;
            Sprite upper = sprites[86];
            queue.bindTexture(upper.textureId);
            upper.drawScaled(queue, 32, 192 - offset, scale, scale);
            Sprite lower = sprites[90];
            queue.bindTexture(lower.textureId);
            lower.drawScaled(queue, 112, offset + 352, scale, scale);
            if(scale <= 65536) {
               break;
            }

            if(shadeAlpha <= 1) {
               break;
            }

            // Each trailing copy is drawn at 75 percent of the previous alpha and 4096 smaller in
            // scale, clamped to 1.0; a zoom of 98304 therefore draws 9 copies, the last at 65536.
            shadeAlpha = (int)(0.75F * shadeAlpha);
            scale -= 4096;
            if(scale <= 65536) {
               scale = 65536;
            }
         }

         // The logo and caption are drawn only while shade is above 0.
         Sprite logo = sprites[88];
         queue.bindTexture(logo.textureId);
         logo.drawAt(queue, 392, 384);
         Sprite caption = sprites[89];
         queue.bindTexture(caption.textureId);
         caption.drawAt(queue, 132, 821);
         queue.resetState();
      }

      // Footer sprite 57 is drawn at (0, 860) on every frame, even after shade reaches 0.
      Sprite footer = sprites[57];
      queue.bindTexture(footer.textureId);
      footer.drawAt(queue, 0, 860);
   }
}
