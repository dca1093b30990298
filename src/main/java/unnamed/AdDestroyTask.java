package unnamed;

import com.cytezo.system.AbstractActivity;

/**
 * Run by onDestroy: destroys the banner and drops it. The ad container is already gone by
 * then, so the view is not detached here.
 */
public final class AdDestroyTask implements Runnable {
    final AbstractActivity activity;

    @Override
    public final void run() {
        activity.adView.destroy();
        activity.adView = null;
    }

    public AdDestroyTask(AbstractActivity activity) {
        this.activity = activity;
    }
}
