/*
 * One listener serves both buttons of the exit dialog: the dialog is dismissed first, then the
 * button id picks the action.
 */
package unnamed;

import android.content.DialogInterface;

import com.cytezo.system.AbstractActivity;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
   final ShowExitDialog showExit;

   ExitDialogClickListener(ShowExitDialog showExit) {
      this.showExit = showExit;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      switch(which) {
      // The negative button sets state 110, the same as cancelling.
      case DialogInterface.BUTTON_NEGATIVE:
         this.showExit.menuScreen.state = 110;
         break;
      // The positive button calls AbstractActivity.queueIdleTask and leaves the state unchanged.
      case DialogInterface.BUTTON_POSITIVE:
         AbstractActivity.queueIdleTask();
         break;
      default:
         break;
      }

   }
}
