/*
 * Serves the main pager: it asks getCount for the page total and getItem for each position, which
 * builds a PageFragment from the layout at that index.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cytezo.delusionvoice.R;

/**
 * Pages of the main pager (layout main_pager, ViewPager main_view_pager), one PageFragment per layout.
 */
public final class MainPageAdapter extends FragmentStatePagerAdapter {

  /**
   * Array order is page order; a layout added here adds a page, since getCount reads this length.
   */
  public static final int[] PAGE_LAYOUTS = {
    R.layout.main_page_one
  , R.layout.main_page_two
  , R.layout.main_page_three
  };


  public MainPageAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public final int getCount() {
    return PAGE_LAYOUTS.length;
  }

  @Override
  public final Fragment getItem(int i) {
    // The pager passes positions 0 to getCount()-1, so i stays in range; position 2 gives
    // main_page_three.
    return PageFragment.newInstance(PAGE_LAYOUTS[i]);
  }

}
