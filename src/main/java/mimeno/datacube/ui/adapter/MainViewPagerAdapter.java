/*
 * Pages the home screen's tab fragments in a ViewPager; setDate swaps the whole list and notifies.
 * FragmentPagerAdapter keeps fragments it has already made, so getItem is asked only for pages not
 * yet created.
 */
package mimeno.datacube.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mimeno.datacube.ui.fragment.DCBaseFragment;

import java.util.ArrayList;
import java.util.List;

/** The home screen's tabs. */
public class MainViewPagerAdapter extends FragmentPagerAdapter {
    private List<DCBaseFragment> fragments = new ArrayList<>();

    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setDate(List<DCBaseFragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
