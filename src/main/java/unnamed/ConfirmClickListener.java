/*
 * Handles the sleep-timer view's close button in state 30: it plays the hit sound, sets state 90,
 * saves the picker's time to save bytes 16-17 and flushes them to file.
 */
package unnamed;

import android.view.View;
import android.widget.TimePicker;

import com.cytezo.delusionvoice.R;

final class ConfirmClickListener implements View.OnClickListener
{
final MenuScreen screen;

ConfirmClickListener(MenuScreen screen)
{
this.screen = screen;
}

@Override
public final void onClick(View clickedView)
{
if (screen.state != 30)
{
return;
}
switch (clickedView.getId())
{
case R.id.close_button:
TouchButton.playHitSound();
screen.state = 90;
View contentView = screen.view;
if (contentView != null)
{
// The picker has already been clamped by TimeChangeListener, so the saved time stays within 0:01
// to 7:59.
TimePicker picker = (TimePicker) contentView.findViewById(R.id.sleep_time_picker);
if (picker != null)
{
MenuScreen.storeTime(picker.getCurrentHour(), picker.getCurrentMinute(), true);
}
}
// Layer 2, if present, is restarted after the new time is saved.
TreeNode alarmEvent = screen.getChild(2);
if (alarmEvent != null)
{
((ActionEvent)alarmEvent).restart();
}
}
}
}
