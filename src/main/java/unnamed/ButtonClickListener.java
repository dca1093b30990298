/*
 * Maps the store view's three buttons to screen states, and only while the screen is in state 30:
 * close sets 90, buy 50 and restore 60, each after the hit sound.
 */
package unnamed;

import android.view.View;

import com.cytezo.delusionvoice.R;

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
if (screen.state != 30)
{
return;
}
switch (clickedView.getId())
{
case R.id.close_button:
TouchButton.playHitSound();
screen.state = 90;
break;
case R.id.buy_button:
TouchButton.playHitSound();
screen.state = 50;
break;
case R.id.restore_button:
TouchButton.playHitSound();
screen.state = 60;
}
}
}
