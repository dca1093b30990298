package unnamed;

import android.view.View;
import android.widget.TimePicker;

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
// Only state 30 accepts the click, and state 90 blocks repeats.
if (screen.state != 30)
{
return;
}
switch (view.getId())
{
case 2131165211:
AudioControl.playHitSound();
screen.state = 90;
View contentView = screen.view;
if (contentView != null)
{
TimePicker picker = (TimePicker) contentView.findViewById(2131165227);
if (picker != null)
{
// Saves bytes 18-19, the time checkAndReschedule compares against.
MenuScreen.storeResetTime(picker.getCurrentHour(), picker.getCurrentMinute(), true);
}
}
}
}
}
