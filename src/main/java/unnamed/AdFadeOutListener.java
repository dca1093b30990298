/*
 * Removes the activity's pseudo ad view from the ad container once a fade-out animation ends.
 */
package unnamed;

import android.view.animation.Animation;

/**
 * 广告淡出动画监听器 - 在动画结束时移除广告视图
 *
 */
final class AdFadeOutListener implements Animation.AnimationListener {
    final AdViewToggler owner;

    AdFadeOutListener(AdViewToggler owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // 动画结束时从容器中移除广告视图
        this.owner.activity.adContainer.removeView(this.owner.activity.pseudoAdView);
        // Clearing the field makes the next fade-in in AdViewToggler build and add a fresh view
        // instead of animating the removed one.
        this.owner.activity.pseudoAdView = null;
    }
}
