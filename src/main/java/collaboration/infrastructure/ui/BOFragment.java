package collaboration.infrastructure.ui;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * The base of the module fragments the main screen hosts. The host calls initActionBarView when it
 * shows the fragment (to set up its title bar) and refreshFragmentData to reload it; mPageName is
 * the page's name in the analytics.
 */
public class BOFragment extends Fragment {
    protected String mPageName;

    public void initActionBarView() {
    }

    public void refreshFragmentData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPageName != null) {
            MobclickAgent.onPageStart(mPageName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPageName != null) {
            MobclickAgent.onPageEnd(mPageName);
        }
    }
}
