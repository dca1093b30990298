/*
 * When the no-network dialog is cancelled, for example with the back key, sets the menu screen's
 * state to 90, as its close button does.
 */
package unnamed;

import android.content.DialogInterface;

final class ConfirmDialogCancelListener implements DialogInterface.OnCancelListener {
   final ShowConfirmDialog showConfirm;

   ConfirmDialogCancelListener(ShowConfirmDialog showConfirm) {
      this.showConfirm = showConfirm;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.showConfirm.menuScreen.state = 90;
   }
}
