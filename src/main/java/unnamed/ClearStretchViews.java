package unnamed;

import com.cytezo.delusionvoice.delusionvoice;

public final class ClearStretchViews implements Runnable {
    final delusionvoice activity;
    final int index;

    @Override
    public final void run() {
        // The constructor fixes index at -1, so every run removes all stretch views.
        this.activity.removeStretchView(this.index);
    }

    public ClearStretchViews(delusionvoice activity) {
        this.activity = activity;
        this.index = -1;
    }
}
