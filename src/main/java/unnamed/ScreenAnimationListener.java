/*
 * When a bound view's opening animation starts, the screen's layers are paused; when it ends,
 * state 30 is set, which lets the click listeners act.
 */
package unnamed;

import android.view.animation.Animation;

final class ScreenAnimationListener implements Animation.AnimationListener
{
final MenuScreen screen;

ScreenAnimationListener(MenuScreen screen)
{
this.screen = screen;
}

@Override
public final void onAnimationEnd(Animation animation)
{
screen.state = 30;
}

@Override
public final void onAnimationRepeat(Animation animation)
{

}

@Override
public final void onAnimationStart(Animation animation)
{
screen.pauseLayers();
}
}
