/*
 * Cancelling the exit dialog sets the menu screen's state to 110, the same result as its negative
 * button.
 */
package unnamed;

import android.content.DialogInterface;

final class ExitDialogCancelListener implements DialogInterface.OnCancelListener {
   final ShowExitDialog showExit;

   ExitDialogCancelListener(ShowExitDialog showExit) {
      this.showExit = showExit;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.showExit.menuScreen.state = 110;
   }
}
