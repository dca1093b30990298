/*
 * Close-button handler for the error dialog: chooses state 10 when purchaseSuccess is true and 90
 * otherwise, then dismisses the dialog, as cancel would.
 */
package unnamed;

import android.content.DialogInterface;

final class ErrorDialogOkListener implements DialogInterface.OnClickListener {
   final ShowErrorDialog showError;

   ErrorDialogOkListener(ShowErrorDialog showError) {
      this.showError = showError;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.showError.menuScreen.state = this.showError.menuScreen.purchaseSuccess?10:90;
      dialog.dismiss();
   }
}
