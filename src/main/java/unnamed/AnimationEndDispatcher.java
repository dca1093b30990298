/*
 * After a view for a layout resource has been created, picks the MenuScreen binder for that
 * layout, passes it the menu screen and the new view, and runs the end callback of the listener it
 * returns straight away. A binder may return null, and a layout id with no case leaves the
 * listener null, so in both cases nothing further runs. The menu screen and layout id are fixed at
 * construction and only read here.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.cytezo.delusionvoice.R;

final class AnimationEndDispatcher implements ViewCallback {
   final MenuScreen menuScreen;
   /**
    * Layout resource id; it alone decides which binder onViewCreated calls.
    */
   final int layoutId;

   AnimationEndDispatcher(MenuScreen menuScreen, int layoutId) {
      this.menuScreen = menuScreen;
      this.layoutId = layoutId;
   }

   /**
    * Routes the end callback to the listener that matches layoutId. Unknown ids do nothing.
    */
   @Override
   public final void onViewCreated(View view) {
      Animation.AnimationListener listener = null;
      switch(this.layoutId) {
      case R.layout.main_pager:
         listener = MenuScreen.bindMainPager(this.menuScreen, view);
         break;
      case R.layout.store:
         listener = MenuScreen.bindStoreView(this.menuScreen, view);
         break;
      case R.layout.reset_time:
         listener = MenuScreen.bindResetTimeView(this.menuScreen, view);
         break;
      case R.layout.sleep_timer:
         listener = MenuScreen.bindTimeView(this.menuScreen, view);
         break;
      case R.layout.extra_pager:
         listener = MenuScreen.bindExtraPager(this.menuScreen, view);
         break;
      case R.layout.volume:
         listener = MenuScreen.bindVolumeView(this.menuScreen, view);
         break;
      default:
         break;
      }

      if(listener != null) {
         // The listener always receives a null animation.
         listener.onAnimationEnd(null);
      }

   }
}
