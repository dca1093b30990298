/*
 * Listens for clicks on a menu screen view; a close-button tap while the screen's state is 30
 * plays the hit sound and switches the state to 90.
 */
package unnamed;

import android.view.View;

import com.cytezo.delusionvoice.R;

final class ActionButtonListenerThird implements View.OnClickListener {
   final MenuScreen menuScreen;

   ActionButtonListenerThird(MenuScreen menuScreen) {
      this.menuScreen = menuScreen;
   }

   @Override
   public final void onClick(View view) {
      // Any other state or view id leaves the state untouched and plays no sound.
      if(this.menuScreen.state == 30) {
         switch(view.getId()) {
         case R.id.close_button:
            TouchButton.playHitSound();
            this.menuScreen.state = 90;
            break;
         }
      }

   }
}
