package unnamed;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener
{
final MenuScreen screen;

ButtonClickListener(MenuScreen screen)
{
this.screen = screen;
}

@Override
public final void onClick(View clickedView)
{
// Only state 30 accepts clicks. Each button picks the next state for runStateMachine.
if (screen.state != 30)
{
return;
}
switch (clickedView.getId())
{
case 2131165211:
TouchButton.playHitSound();
screen.state = 90;
break;
case 2131165224:
TouchButton.playHitSound();
screen.state = 50;
break;
case 2131165225:
TouchButton.playHitSound();
screen.state = 60;
}
}
}
