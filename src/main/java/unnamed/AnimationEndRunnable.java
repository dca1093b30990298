/*
 * Runnable that calls the stored listener's onAnimationEnd with a null animation, so end handling
 * can run as a task.
 */
package unnamed;

import android.view.animation.Animation;

final class AnimationEndRunnable implements Runnable {
   final MenuScreen menuScreen;
   final Animation.AnimationListener listener;

   AnimationEndRunnable(MenuScreen menuScreen, Animation.AnimationListener listener) {
      this.menuScreen = menuScreen;
      this.listener = listener;
   }

   @Override
   public final void run() {
      this.listener.onAnimationEnd(null);
   }
}
