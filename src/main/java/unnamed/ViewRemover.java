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
      // Captured before loadSubLayout is called, so the view held at entry is the one removed.
      View view = this.menuScreen.view;
      MenuScreen.loadSubLayout(this.menuScreen);
      delusionvoice.getInstance().removeView(view);
   }
}
