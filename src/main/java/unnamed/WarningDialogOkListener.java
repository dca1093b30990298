/*
 * Close-button handler for the warning dialog: makes the same state choice as cancel, 10 after
 * purchaseSuccess and 90 otherwise, then dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class WarningDialogOkListener implements DialogInterface.OnClickListener {
   final ShowWarningDialog showWarning;

   WarningDialogOkListener(ShowWarningDialog showWarning) {
      this.showWarning = showWarning;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      MenuScreen screen = this.showWarning.menuScreen;
      screen.state = this.showWarning.menuScreen.purchaseSuccess?10:90;
      dialog.dismiss();
   }
}
