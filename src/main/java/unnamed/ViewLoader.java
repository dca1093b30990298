/*
 * Runnable that inflates the layout given by viewId into the activity's stretch container. It lets
 * the optional callback prepare the new view, then inserts it at insertIndex, which is always 0,
 * so the newest view comes first.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import com.cytezo.delusionvoice.delusionvoice;

public final class ViewLoader implements Runnable {
    final delusionvoice activity;
    final int insertIndex;
    final ViewCallback callback;
    final int viewId;

    @Override
    public final void run() {
        View inflatedView = delusionvoice.inflateView(this.viewId, this.activity.stretchContainer);
        // The callback runs before addView, so it sees the view before it is attached.
        if (this.callback != null) {
            this.callback.onViewCreated(inflatedView);
        }
        RelativeLayout.LayoutParams layoutParams = delusionvoice.getWrapLayoutParams();
        this.activity.stretchContainer.addView(inflatedView, this.insertIndex, layoutParams);
        // When the view just added is the only child, the stretch container itself is added to the
        // ad container at index 1.
        if (this.activity.stretchContainer.getChildCount() == 1) {
            this.activity.adContainer.addView(this.activity.stretchContainer, 1, delusionvoice.getWrapLayoutParams());
        }
    }

    public ViewLoader(delusionvoice activity, int viewId, ViewCallback callback) {
        this.activity = activity;
        this.viewId = viewId;
        this.callback = callback;
        this.insertIndex = 0;
    }
}
