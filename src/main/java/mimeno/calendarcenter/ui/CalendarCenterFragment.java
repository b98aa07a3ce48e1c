package mimeno.calendarcenter.ui;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.calendarcenter.invokeitems.GetUserAppointments;
import mimeno.calendarcenter.ui.adapter.AppointmentListAdapter;
import mimeno.common.HostApplication;
import mimeno.common.ModuleMainFragmentTitleParams;

import collaboration.infrastructure.ui.BOFragment;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

/**
 * The calendar module's main screen: the user's appointments from the CalendarGrid service, by
 * start time. A row opens the appointment; the title bar opens the invitations.
 */
public class CalendarCenterFragment extends BOFragment {
    private Activity _hostActivity;
    private TextView noAppointmentView;
    private AppointmentListAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.calendar_center_fragment, container, false);
        initActionBarView();
        noAppointmentView = (TextView) rootView.findViewById(R.id.no_appointment_text);
        ListView listView = (ListView) rootView.findViewById(R.id.appointment_list);
        adapter = new AppointmentListAdapter(_hostActivity, DirectoryConfiguration.getUserId(_hostActivity));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(_hostActivity, AppointmentDetailActivity.class);
                intent.putExtra("appointmentId", adapter.getItem(position).id);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Answers given in the detail screen show when coming back.
        refreshFragmentData();
    }

    @Override
    public void initActionBarView() {
        AbTitleBar abTitleBar = ((BaseActivity) _hostActivity).getTitleBar();
        try {
            ModuleMainFragmentTitleParams params = CalendarCenterApplication.getApplicationInstance(_hostActivity);
            abTitleBar.setTitleText(params.title);
            abTitleBar.setBackgroundDrawable(getResources().getDrawable(params.actionBarBackgroundResourceId));
            abTitleBar.setLogo(params.actionBarResourceId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        abTitleBar.setVisibility(View.VISIBLE);
        abTitleBar.clearTitleView();
        abTitleBar.clearRightView();
        TextView invitations = (TextView) LayoutInflater.from(_hostActivity).inflate(R.layout.calendar_title_right_view, null);
        invitations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(_hostActivity, AppointmentInvitationListActivity.class));
            }
        });
        abTitleBar.addRightView(invitations);
    }

    @Override
    public void refreshFragmentData() {
        HostApplication hostApplication = (HostApplication) _hostActivity.getApplication();
        hostApplication.getCalendarGridEngine().invokeAsync(new GetUserAppointments(DirectoryConfiguration.getUserId(_hostActivity)), 3, false,
                new HttpEngineCallback() {
                    @Override
                    public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                        if (!isAdded()) {
                            return;
                        }
                        adapter.setData(((GetUserAppointments) item).getOutput());
                        noAppointmentView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void handleFailure(HttpInvokeItem item, boolean isCache) {
                        if (isAdded()) {
                            Toast.makeText(_hostActivity, R.string.network_disable, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
