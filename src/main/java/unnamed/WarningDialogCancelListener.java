/*
 * When the warning dialog is cancelled, sets the menu screen to state 10 if purchaseSuccess is
 * true, and to state 90 otherwise.
 */
package unnamed;

import android.content.DialogInterface;

final class WarningDialogCancelListener implements DialogInterface.OnCancelListener {
   final ShowWarningDialog showWarning;

   WarningDialogCancelListener(ShowWarningDialog showWarning) {
      this.showWarning = showWarning;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      MenuScreen screen = this.showWarning.menuScreen;
      screen.state = this.showWarning.menuScreen.purchaseSuccess?10:90;
   }
}
