/*
 * Close-button handler for the dialog that ShowConfirmDialog builds: sets the menu screen's state
 * to 90, then dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class ConfirmDialogOkListener implements DialogInterface.OnClickListener {
   final ShowConfirmDialog showConfirm;

   ConfirmDialogOkListener(ShowConfirmDialog showConfirm) {
      this.showConfirm = showConfirm;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.showConfirm.menuScreen.state = 90;
      dialog.dismiss();
   }
}
