package mimeno.footprintgraph.ui.fragments;

import android.support.v4.app.Fragment;

/** A page of the FootprintGraph home; told to refresh when it is shown or its data changed. */
public class BaseFragment extends Fragment {

    /** refresh: reload in any case; otherwise only load what is missing. */
    public void onRefreshFragment(boolean refresh) {
    }
}
