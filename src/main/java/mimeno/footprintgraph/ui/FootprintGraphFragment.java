/*
 * Hosts today's footprints and the history as two child fragments in one container, switching
 * between them by showing and hiding. Each switch asks the shown fragment to refresh. The title
 * bar gets a check-in button that opens the create screen with the next footprint number for
 * today.
 */
package mimeno.footprintgraph.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import mimeno.footprintgraph.ui.fragments.BaseFragment;
import mimeno.footprintgraph.ui.fragments.HistoryFragment;
import mimeno.footprintgraph.ui.fragments.TodayFragment;

import collaboration.infrastructure.ui.BOFragment;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;

import com.handmark.pulltorefresh.library.internal.Utils;

/**
 * The FootprintGraph module's page: today's timeline and the history as two tabs, and the check-in
 * button in the title bar.
 */
public class FootprintGraphFragment extends BOFragment {
    private Activity activity;
    private TodayFragment todayFragment;
    private HistoryFragment historyFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_footprint_home, container, false);
        // Sets up the title bar each time the view is created, before the view is returned.
        initActionBarView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reuses child fragments that the manager restored by tag, so none are added twice after
        // recreation.
        todayFragment = (TodayFragment) getChildFragmentManager().findFragmentByTag("footprint_today");
        historyFragment = (HistoryFragment) getChildFragmentManager().findFragmentByTag("footprint_history");
        if (todayFragment == null || historyFragment == null) {
            todayFragment = new TodayFragment();
            historyFragment = HistoryFragment.newInstance();
            // Both fragments share one container, and history starts hidden, so today is shown
            // first.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.footprint_container, todayFragment, "footprint_today")
                    .add(R.id.footprint_container, historyFragment, "footprint_history")
                    .hide(historyFragment)
                    .commit();
        }
        RadioGroup tabs = (RadioGroup) view.findViewById(R.id.footprint_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the history tab shows today.
                BaseFragment shown = checkedId == R.id.footprint_tab_history ? historyFragment : todayFragment;
                BaseFragment hidden = shown == todayFragment ? historyFragment : todayFragment;
                getChildFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
                // Refreshes the shown fragment on every switch, not only the first one.
                shown.onRefreshFragment(false);
            }
        });
    }

    @Override
    public void initActionBarView() {
        AbTitleBar titleBar = ((BaseActivity) activity).getTitleBar();
        titleBar.setTitleText(R.string.title_footprint_home);
        TextView checkIn = new TextView(activity);
        checkIn.setText(R.string.create_footprint);
        checkIn.setTextColor(getResources().getColor(R.color.footprint_green));
        checkIn.setPadding(0, 0, 20, 0);
        checkIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap that follows too quickly after the previous one.
                if (!Utils.isFastDoubleClick()) {
                    Intent intent = new Intent(activity, CreateFootprintActivity.class);
                    // Passes the next number: with 3 footprints today it sends 4. It relies on
                    // todayFragment being set in onViewCreated.
                    intent.putExtra("FootprintNum", todayFragment.getFootprintCount() + 1);
                    startActivity(intent);
                }
            }
        });
        // Clears the right side first, so repeated calls leave only one button.
        titleBar.clearRightView();
        titleBar.addRightView(checkIn);
    }
}
