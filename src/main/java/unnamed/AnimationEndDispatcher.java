package unnamed;

import android.view.View;
import android.view.animation.Animation;

final class AnimationEndDispatcher implements ViewCallback {
   final MenuScreen menuScreen;
   final int animationId;

   AnimationEndDispatcher(MenuScreen menuScreen, int animationId) {
      this.menuScreen = menuScreen;
      this.animationId = animationId;
   }

   /**
    * Routes the end callback to the listener that matches animationId. Unknown ids do nothing.
    */
   @Override
   public final void onViewCreated(View view) {
      Animation.AnimationListener listener = null;
      Animation animation = null;
      switch(this.animationId) {
      case 2130903040:
         listener = MenuScreen.bindMainPager(this.menuScreen, view);
         break;
      case 2130903045:
         listener = MenuScreen.bindStoreView(this.menuScreen, view);
         break;
      case 2130903046:
         listener = MenuScreen.bindResetTimeView(this.menuScreen, view);
         break;
      case 2130903047:
         listener = MenuScreen.bindTimeView(this.menuScreen, view);
         break;
      case 2130903048:
         listener = MenuScreen.bindExtraPager(this.menuScreen, view);
         break;
      case 2130903055:
         listener = MenuScreen.bindVolumeView(this.menuScreen, view);
         break;
      default:
         break;
      }

      if(listener != null) {
         // The animation is never assigned, so the listener always receives null.
         listener.onAnimationEnd(animation);
      }

   }
}
