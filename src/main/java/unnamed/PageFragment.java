package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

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
    View b = (View) view.findViewById(R.id.menu_button);
    if (b != null) {
      ((ImageButton) b).setOnClickListener(new MenuClickListener(this));
    }
    b = (View) view.findViewById(R.id.prev_button);
    if (b != null) {
      ((ImageButton) b).setOnClickListener(new PreviousPageListener(this));
    }
    b = (View) view.findViewById(R.id.next_button);
    if (b != null) {
      ((ImageButton) b).setOnClickListener(new NextPageListener(this));
    }

    return view;
  }

}
