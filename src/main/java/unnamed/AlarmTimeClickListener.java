/*
 * Handles the reset-time view's close button, and only in state 30: it plays the hit sound, sets
 * state 90 and saves the picker's hour and minute to save bytes 18-19.
 */
package unnamed;

import android.view.View;
import android.widget.TimePicker;

import com.cytezo.delusionvoice.R;

final class AlarmTimeClickListener implements View.OnClickListener
{
final MenuScreen screen;

AlarmTimeClickListener(MenuScreen screen)
{
this.screen = screen;
}

@Override
public final void onClick(View view)
{
if (screen.state != 30)
{
return;
}
switch (view.getId())
{
case R.id.close_button:
TouchButton.playHitSound();
screen.state = 90;
View contentView = screen.view;
if (contentView != null)
{
TimePicker picker = (TimePicker) contentView.findViewById(R.id.reset_time_picker);
if (picker != null)
{
MenuScreen.storeResetTime(picker.getCurrentHour(), picker.getCurrentMinute(), true);
}
}
}
}
}
