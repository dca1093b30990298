/*
 * Moves the enclosing ViewPager one page back with animation; the fragment's view must be the
 * pager's direct child for the cast to hold.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

final class PreviousPageListener implements View.OnClickListener {
  final PageFragment owner;
  
  PreviousPageListener(PageFragment owner) {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(View v) {
    ViewPager pager = (ViewPager) this.owner.getView().getParent();
    pager.setCurrentItem(pager.getCurrentItem() - 1, true);
  }
}
