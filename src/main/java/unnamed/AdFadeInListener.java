/*
 * Makes the activity's pseudo ad view visible at the moment a fade-in animation starts.
 * AdViewToggler creates that view invisible, so this listener is the step that reveals it.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

/**
 * 广告淡入动画监听器 - 在动画开始时显示广告视图
 *
 */
final class AdFadeInListener implements Animation.AnimationListener {
    final AdViewToggler owner;

    AdFadeInListener(AdViewToggler owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // 动画开始时显示广告视图
        this.owner.activity.pseudoAdView.setVisibility(View.VISIBLE);
        // requestLayout makes the container measure and place the view now that it is visible.
        this.owner.activity.pseudoAdView.requestLayout();
    }
}
