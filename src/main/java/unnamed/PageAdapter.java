/*
 * Supplies a ViewPager's five pages as PageFragments built from a fixed list of layouts, swapping
 * the second page's layout when a save flag is set.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cytezo.delusionvoice.R;
import com.cytezo.delusionvoice.delusionvoice;

public final class PageAdapter extends FragmentStatePagerAdapter {
  
  public static final int[] PAGE_LAYOUTS = {
    R.layout.page_one
  , R.layout.page_two
  , R.layout.page_three
  , R.layout.page_four
  , R.layout.page_five
  };

  
  public PageAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public final int getCount() {
    return PAGE_LAYOUTS.length;
  }

  @Override
  public final Fragment getItem(int i) {
    int id = PAGE_LAYOUTS[i];
    // PurchaseCallback sets save byte 39 to 1 after an extras purchase; any nonzero value selects
    // the pending layout for page index 1.
    if (i == 1 && delusionvoice.saveData.bytes[39] != 0) {
      id = R.layout.page_two_purchase_pending;
    }
    return PageFragment.newInstance(id);
  }

}
