package unnamed;

import android.app.AlertDialog;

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
      builder.setIcon(2130837556);
      builder.setTitle(2131099694);
      builder.setMessage(2131099695);
      // Both buttons share one listener, which tells them apart by which: -1 is positive, -2 is
      // negative.
      builder.setPositiveButton(2131099696, clickListener);
      builder.setNegativeButton(2131099697, clickListener);
      // Back or an outside tap goes to the cancel listener, which acts like the negative button.
      builder.setCancelable(true);
      builder.setOnCancelListener(cancelListener);
      builder.show();
   }
}
