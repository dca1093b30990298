package unnamed;

import com.cytezo.system.AbstractActivity;

/**
 * Posted when an ad failed to load: the load is over and the banner is taken off.
 */
public final class AdFailTask implements Runnable {
    final AbstractActivity activity;

    @Override
    public final void run() {
        activity.loading = false;
        activity.onAdDetached(activity.adView);
    }

    public AdFailTask(AbstractActivity activity) {
        this.activity = activity;
    }
}
