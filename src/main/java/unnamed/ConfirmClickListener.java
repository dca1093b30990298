package unnamed;

import android.view.View;
import android.widget.TimePicker;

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
// Clicks count only in state 30. Setting 90 right away ignores repeated taps.
if (screen.state != 30)
{
return;
}
switch (clickedView.getId())
{
case 2131165211:
AudioControl.playHitSound();
screen.state = 90;
View contentView = screen.view;
if (contentView != null)
{
TimePicker picker = (TimePicker) contentView.findViewById(2131165229);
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
