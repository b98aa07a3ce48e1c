/*
 * Lists the signed-in user's footprints between today's first and last millisecond, as TimeUtils
 * computes them, and opens a footprint's detail screen on tap. onViewCreated builds the adapter,
 * subscribes to notification 8285 and loads. onDestroyView unsubscribes and drops the adapter.
 * Both the refresh method and the request callback check the adapter, so a late answer after the
 * view is gone changes nothing. The footprints list is shared by the click handler, the count
 * getter and the adapter, and each successful load replaces it whole.
 */
package mimeno.footprintgraph.ui.fragments;

import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import mimeno.footprintgraph.entity.Footprint;
import mimeno.footprintgraph.invokeitems.GetUserVisibleFootprints;
import mimeno.footprintgraph.ui.FootprintDetailActivity;
import mimeno.footprintgraph.ui.FootprintGraphApplication;
import mimeno.footprintgraph.ui.R;
import mimeno.footprintgraph.ui.adapter.TodayListViewAdapter;
import mimeno.footprintgraph.ui.utils.TimeUtils;

import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** Today's timeline: the signed-in user's footprints of today, reloaded after a check-in (8285). */
public class TodayFragment extends BaseFragment {
    private ListView listView;
    private TodayListViewAdapter adapter;
    /**
     * Starts empty, so getFootprintCount is 0 and no tap opens anything before the first load
     * finishes.
     */
    private List<Footprint> footprints = new ArrayList<Footprint>();

    /**
     * Held in a field so the very same instance can be removed in onDestroyView.
     */
    private Observer footprintCreated = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            onRefreshFragment(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_footprint_today, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.footprint_today_list);
        adapter = new TodayListViewAdapter(getActivity());
        adapter.setDate(footprints);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap at or past footprints.size() opens nothing, so a row beyond the loaded
                // footprints cannot index out of range.
                if (position < footprints.size()) {
                    Intent intent = new Intent(getActivity(), FootprintDetailActivity.class);
                    intent.putExtra("FootprintId", footprints.get(position).id);
                    startActivity(intent);
                }
            }
        });
        // Registered before the first load; each 8285 posted while the view exists forces a full
        // reload through footprintCreated.
        NotificationCenter.getInstance().addObserver(8285, footprintCreated);
        onRefreshFragment(true);
    }

    /** How many footprints the user made today, as last loaded. */
    public int getFootprintCount() {
        return footprints.size();
    }

    @Override
    public void onRefreshFragment(boolean refresh) {
        // Stops when the view is gone (adapter null), or when a non-forced refresh finds
        // footprints already loaded. An empty list still reloads: refresh false with 0 footprints
        // queries again.
        if (adapter == null || (!refresh && !footprints.isEmpty())) {
            return;
        }
        Guid userId = DirectoryConfiguration.getUserId(getActivity());
        // The signed-in user's id fills both user arguments, and the range runs from today's start
        // to its last millisecond.
        GetUserVisibleFootprints item = new GetUserVisibleFootprints(userId, userId,
                TimeUtils.getTimesMorning(), TimeUtils.getTimesNight(), 0, 9999, true);
        FootprintGraphApplication.getFootprintGraphEngineInstance().invokeAsync(item, 3, true,
                new HttpEngineCallback() {
                    @Override
                    public void handleSuccess(HttpInvokeItem invokeItem, boolean isCache) {
                        GetUserVisibleFootprints.Result result = ((GetUserVisibleFootprints) invokeItem).getOutput();
                        // Only a zero result code replaces the list; a null adapter means the view
                        // was destroyed while the request ran.
                        if (adapter != null && result.code == 0) {
                            // The field itself is reassigned, so the click handler and
                            // getFootprintCount see the new footprints at once.
                            footprints = result.footprints;
                            adapter.setDate(footprints);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void handleFailure(HttpInvokeItem invokeItem, boolean isCache) {
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter.getInstance().removeObserver(8285, footprintCreated);
        // Nulling the adapter is what makes pending callbacks and later refreshes do nothing.
        adapter = null;
    }
}
