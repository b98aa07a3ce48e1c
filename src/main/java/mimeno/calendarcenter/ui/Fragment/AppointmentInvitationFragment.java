package mimeno.calendarcenter.ui.Fragment;

import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.calendarcenter.invokeitems.GetAppointmentInvitations;
import mimeno.calendarcenter.ui.AppointmentDetailActivity;
import mimeno.calendarcenter.ui.R;
import mimeno.calendarcenter.ui.adapter.AppointmentListAdapter;
import mimeno.common.HostApplication;

import collaboration.infrastructure.utilities.DirectoryConfiguration;

/**
 * The appointments the user is invited to, answered or not; reloaded each time the screen comes
 * back. A row opens the appointment, where it is answered.
 */
public abstract class AppointmentInvitationFragment extends Fragment {
    private TextView noInvitationView;
    private AppointmentListAdapter adapter;

    /** True for the answered invitations, false for those still to answer. */
    protected abstract boolean isDealt();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.appointment_invitation_fragment, container, false);
        noInvitationView = (TextView) rootView.findViewById(R.id.no_invitation_text);
        ListView listView = (ListView) rootView.findViewById(R.id.invitation_list);
        adapter = new AppointmentListAdapter(getActivity(), DirectoryConfiguration.getUserId(getActivity()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AppointmentDetailActivity.class);
                intent.putExtra("appointmentId", adapter.getItem(position).id);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        HostApplication hostApplication = (HostApplication) getActivity().getApplication();
        hostApplication.getCalendarGridEngine().invokeAsync(new GetAppointmentInvitations(DirectoryConfiguration.getUserId(getActivity()), isDealt()), 3, false,
                new HttpEngineCallback() {
                    @Override
                    public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                        if (!isAdded()) {
                            return;
                        }
                        adapter.setData(((GetAppointmentInvitations) item).getOutput());
                        noInvitationView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void handleFailure(HttpInvokeItem item, boolean isCache) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.network_disable, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
