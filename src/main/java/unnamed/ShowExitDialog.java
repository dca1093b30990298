/*
 * Shows a cancelable exit confirmation with an icon, title, message, and quit and cancel buttons.
 * A single ExitDialogClickListener serves both buttons and tells them apart by button id. Cancel
 * and cancelling set the menu screen to state 110, while quit calls
 * AbstractActivity.queueIdleTask.
 */
package unnamed;

import android.app.AlertDialog;

import com.cytezo.delusionvoice.R;
import com.cytezo.system.AbstractActivity;

final class ShowExitDialog implements Runnable {
   final MenuScreen menuScreen;

   ShowExitDialog(MenuScreen menuScreen) {
      this.menuScreen = menuScreen;
   }

   @Override
   public final void run() {
      ExitDialogClickListener clickListener = new ExitDialogClickListener(this);
      ExitDialogCancelListener cancelListener = new ExitDialogCancelListener(this);
      AlertDialog.Builder builder = new AlertDialog.Builder(AbstractActivity.instance);
      builder.setIcon(R.drawable.exit_icon);
      builder.setTitle(R.string.dialog_title);
      builder.setMessage(R.string.exit_message);
      builder.setPositiveButton(R.string.exit_quit, clickListener);
      builder.setNegativeButton(R.string.exit_cancel, clickListener);
      builder.setCancelable(true);
      builder.setOnCancelListener(cancelListener);
      builder.show();
   }
}
