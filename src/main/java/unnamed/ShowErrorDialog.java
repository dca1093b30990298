/*
 * Builds and shows a cancelable alert whose title and message are the menu screen's titleRes and
 * messageRes, so both must be set before run. Closing it by the button or by cancelling moves the
 * screen to state 10 or 90, depending on purchaseSuccess.
 */
package unnamed;

import android.app.AlertDialog;

import com.cytezo.delusionvoice.R;
import com.cytezo.system.AbstractActivity;

final class ShowErrorDialog implements Runnable {
   final MenuScreen menuScreen;

   ShowErrorDialog(MenuScreen menuScreen) {
      this.menuScreen = menuScreen;
   }

   @Override
   public final void run() {
      ErrorDialogOkListener okListener = new ErrorDialogOkListener(this);
      ErrorDialogCancelListener cancelListener = new ErrorDialogCancelListener(this);
      AlertDialog.Builder builder = new AlertDialog.Builder(AbstractActivity.instance);
      builder.setTitle(this.menuScreen.titleRes);
      builder.setMessage(this.menuScreen.messageRes);
      builder.setNeutralButton(R.string.close, okListener);
      builder.setCancelable(true);
      builder.setOnCancelListener(cancelListener);
      builder.show();
   }
}
