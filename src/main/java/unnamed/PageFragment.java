/*
 * Pager page whose view comes from the base fragment's onCreateView, using the layout id that
 * newInstance stored. The menu, previous and next buttons, each optional, then get their click
 * listeners.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytezo.delusionvoice.R;

public final class PageFragment extends BaseFragment {

  static PageFragment newInstance(int id) {
    PageFragment pf = new PageFragment();
    pf.setIdentifier(id);
    return pf;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, vg, savedInstanceState);
    View b = view.findViewById(R.id.menu_button);
    // A layout that lacks a button returns null from findViewById, and that listener is skipped.
    if (b != null) {
      b.setOnClickListener(new MenuClickListener(this));
    }
    b = view.findViewById(R.id.prev_button);
    if (b != null) {
      b.setOnClickListener(new PreviousPageListener(this));
    }
    b = view.findViewById(R.id.next_button);
    if (b != null) {
      b.setOnClickListener(new NextPageListener(this));
    }

    return view;
  }

}
