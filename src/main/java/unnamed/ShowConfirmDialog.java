/*
 * Runnable that builds and shows a cancelable alert with the no-network title and message and a
 * single neutral close button, using AbstractActivity.instance as its context. Pressing the button
 * and cancelling both set the menu screen's state to 90, through the two listeners created in run.
 */
package unnamed;

import android.app.AlertDialog;

import com.cytezo.delusionvoice.R;
import com.cytezo.system.AbstractActivity;

final class ShowConfirmDialog implements Runnable {
   final MenuScreen menuScreen;

   ShowConfirmDialog(MenuScreen menuScreen) {
      this.menuScreen = menuScreen;
   }

   @Override
   public final void run() {
      ConfirmDialogOkListener okListener = new ConfirmDialogOkListener(this);
      ConfirmDialogCancelListener cancelListener = new ConfirmDialogCancelListener(this);
      AlertDialog.Builder builder = new AlertDialog.Builder(AbstractActivity.instance);
      builder.setTitle(R.string.no_network_title);
      builder.setMessage(R.string.no_network_message);
      builder.setNeutralButton(R.string.close, okListener);
      builder.setCancelable(true);
      builder.setOnCancelListener(cancelListener);
      builder.show();
   }
}
