/*
 * When the error dialog is cancelled, returns the menu screen to state 10 if purchaseSuccess is
 * set, otherwise to state 90.
 */
package unnamed;

import android.content.DialogInterface;

final class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {
   final ShowErrorDialog showError;

   ErrorDialogCancelListener(ShowErrorDialog showError) {
      this.showError = showError;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.showError.menuScreen.state = this.showError.menuScreen.purchaseSuccess?10:90;
   }
}
