/*
 * When an animation ends, clears the menu screen's held view, removes stretch view 0 through the
 * app singleton and reactivates the screen's child 524288, which is cast to ButtonMenu.
 */
package unnamed;

import android.view.animation.Animation;

import com.cytezo.delusionvoice.delusionvoice;

final class AnimationCleanupListener implements Animation.AnimationListener {
   final MenuScreen menuScreen;

   AnimationCleanupListener(MenuScreen menuScreen) {
      this.menuScreen = menuScreen;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      this.menuScreen.view = null;
      delusionvoice.getInstance().removeStretchView(0);
      ButtonMenu buttonMenu = (ButtonMenu)this.menuScreen.getChild(524288);
      // The menu is only reactivated when getChild found a child; a null result skips the call.
      if(buttonMenu != null) {
         buttonMenu.setActive(true);
      }

   }

   /**
    * Start and repeat events need no handling; all the work happens on end.
    */
   @Override
   public final void onAnimationRepeat(Animation animation) {
   }

   @Override
   public final void onAnimationStart(Animation animation) {
   }
}
