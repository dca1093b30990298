/*
 * Shows a cancelable alert titled by the menu screen's titleRes, with the screen's message field
 * as its text rather than a resource id. Its close button and cancelling both set the screen to
 * state 10 when purchaseSuccess is set, and 90 otherwise.
 */
package unnamed;

import android.app.AlertDialog;

import com.cytezo.delusionvoice.R;
import com.cytezo.system.AbstractActivity;

final class ShowWarningDialog implements Runnable {
   final MenuScreen menuScreen;

   ShowWarningDialog(MenuScreen menuScreen) {
      this.menuScreen = menuScreen;
   }

   @Override
   public final void run() {
      WarningDialogOkListener okListener = new WarningDialogOkListener(this);
      WarningDialogCancelListener cancelListener = new WarningDialogCancelListener(this);
      AlertDialog.Builder builder = new AlertDialog.Builder(AbstractActivity.instance);
      builder.setTitle(this.menuScreen.titleRes);
      builder.setMessage(this.menuScreen.message);
      builder.setNeutralButton(R.string.close, okListener);
      builder.setCancelable(true);
      builder.setOnCancelListener(cancelListener);
      builder.show();
   }
}
