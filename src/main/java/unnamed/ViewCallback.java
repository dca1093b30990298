package unnamed;

import android.view.View;

/**
 * Told by ViewLoader about a freshly inflated layout, before the layout is added to its container.
 */
interface ViewCallback {
   void onViewCreated(View view);
}
