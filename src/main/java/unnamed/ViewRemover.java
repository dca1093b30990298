package unnamed;

import android.view.View;

import com.cytezo.delusionvoice.delusionvoice;

public final class ViewRemover implements Runnable {
   final MenuScreen menuScreen;

   public ViewRemover(MenuScreen menuScreen) {
      this.menuScreen = menuScreen;
   }

   @Override
   public final void run() {
      // Captured before access$1800 is called, so the view held at entry is the one removed.
      View view = this.menuScreen.view;
      MenuScreen.access$1800(this.menuScreen);
      delusionvoice.getInstance().removeView(view);
   }
}
