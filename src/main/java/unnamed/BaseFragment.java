package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that shows one layout. The layout id is kept in the arguments, so a fragment the
 * FragmentManager re-creates through the no-argument constructor still knows its layout.
 */
public class BaseFragment extends Fragment {

  private static final String KEY_LAYOUT = "layout";

  final void setIdentifier(int layoutId) {
    Bundle args = new Bundle();
    args.putInt(KEY_LAYOUT, layoutId);
    setArguments(args);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
    return inflater.inflate(getArguments().getInt(KEY_LAYOUT), vg, false);
  }

}
