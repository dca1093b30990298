/*
 * Clamps sleep-timer picker edits and records the result in the screen's hour and minute, which
 * the close handler then saves.
 */
package unnamed;

import android.widget.TimePicker;

final class TimeChangeListener implements TimePicker.OnTimeChangedListener
{
final MenuScreen screen;

TimeChangeListener(MenuScreen screen)
{
this.screen = screen;
}

@Override
public final void onTimeChanged(TimePicker view, int hour, int minute)
{
// Keeps the hour within 0..7, wrapping around when scrolled past either end
if (hour > 7)
{
if (hour < 23)
{
hour = 0;
}
else
{
hour = 7;
}
view.setCurrentHour(hour);
}
// A time of 0:00 is refused: going down from 0:01 gives 0:59, and other cases give 0:01.
if (hour <= 0 && minute <= 0)
{
if (screen.minute <= 1)
{
minute = 59;
}
else
{
minute = 1;
}
view.setCurrentMinute(minute);
}
screen.hour = hour;
screen.minute = minute;
}
}
