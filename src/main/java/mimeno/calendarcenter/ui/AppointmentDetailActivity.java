package mimeno.calendarcenter.ui;

import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.calendarcenter.invokeitems.GetAppointment;
import mimeno.calendarcenter.invokeitems.RespondAppointment;
import mimeno.calendarcenter.models.Appointment;
import mimeno.calendarcenter.models.AppointmentAttendee;
import mimeno.calendarcenter.ui.adapter.AppointmentListAdapter;
import mimeno.common.HostApplication;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.util.ArrayList;

/**
 * One appointment, opened by its id (extra "appointmentId"): time, place, organizer, text, the
 * invitees by answer (each row opens the list of those users) and, while the user's own invitation
 * is unanswered, accept and decline.
 */
public class AppointmentDetailActivity extends BaseActivity implements View.OnClickListener {
    private Guid appointmentId;
    private Appointment appointment;
    private TextView title, time, location, organizer, description;
    private TextView acceptedNum, declinedNum, notRespondedNum;
    private View respondBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.appointment_detail);
        AbTitleBar abTitleBar = getTitleBar();
        abTitleBar.setTitleText(R.string.appointment_detail);
        abTitleBar.setLogo(R.drawable.event_detail_back_selector);
        abTitleBar.clearRightView();

        title = (TextView) findViewById(R.id.appointment_title);
        time = (TextView) findViewById(R.id.appointment_time);
        location = (TextView) findViewById(R.id.appointment_location);
        organizer = (TextView) findViewById(R.id.appointment_organizer);
        description = (TextView) findViewById(R.id.appointment_description);
        acceptedNum = (TextView) findViewById(R.id.accepted_num);
        declinedNum = (TextView) findViewById(R.id.declined_num);
        notRespondedNum = (TextView) findViewById(R.id.not_responded_num);
        respondBar = findViewById(R.id.respond_bar);
        acceptedNum.setOnClickListener(this);
        declinedNum.setOnClickListener(this);
        notRespondedNum.setOnClickListener(this);
        findViewById(R.id.accept_button).setOnClickListener(this);
        findViewById(R.id.decline_button).setOnClickListener(this);

        appointmentId = (Guid) getIntent().getSerializableExtra("appointmentId");
        loadData();
    }

    private void loadData() {
        LoadingView.show(this, this);
        ((HostApplication) getApplication()).getCalendarGridEngine().invokeAsync(new GetAppointment(appointmentId), 3, false, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                LoadingView.dismiss();
                appointment = ((GetAppointment) item).getOutput();
                setData();
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                LoadingView.dismiss();
                Toast.makeText(AppointmentDetailActivity.this, R.string.network_disable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setData() {
        title.setText(appointment.title);
        time.setText(AppointmentListAdapter.formatTime(this, appointment));
        location.setText(appointment.location);
        description.setText(appointment.description);
        CollaborationHeart.getDirectoryRepository().getUser(appointment.organizerId, new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser user, boolean isFromCache) {
                if (user != null) {
                    organizer.setText(user.name);
                }
            }

            @Override
            public void onFailure() {
            }
        });
        acceptedNum.setText(getString(R.string.appointment_accepted_num, appointment.getAttendeeIds(AppointmentAttendee.ACCEPTED).size()));
        declinedNum.setText(getString(R.string.appointment_declined_num, appointment.getAttendeeIds(AppointmentAttendee.DECLINED).size()));
        notRespondedNum.setText(getString(R.string.appointment_not_responded_num, appointment.getAttendeeIds(AppointmentAttendee.NOT_RESPONDED).size()));
        AppointmentAttendee me = appointment.getAttendee(DirectoryConfiguration.getUserId(this));
        respondBar.setVisibility(me != null && me.status == AppointmentAttendee.NOT_RESPONDED ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (appointment == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.accepted_num:
                showResponseList(R.string.appointment_accepted, AppointmentAttendee.ACCEPTED);
                break;
            case R.id.declined_num:
                showResponseList(R.string.appointment_declined, AppointmentAttendee.DECLINED);
                break;
            case R.id.not_responded_num:
                showResponseList(R.string.appointment_not_responded, AppointmentAttendee.NOT_RESPONDED);
                break;
            case R.id.accept_button:
                respond(AppointmentAttendee.ACCEPTED);
                break;
            case R.id.decline_button:
                respond(AppointmentAttendee.DECLINED);
                break;
        }
    }

    private void showResponseList(int titleId, int status) {
        ArrayList<Guid> ids = appointment.getAttendeeIds(status);
        Intent intent = new Intent(this, AppointmentResponseListActivity.class);
        intent.putExtra("Title", getString(titleId));
        intent.putExtra("ResponseList", ids);
        startActivity(intent);
    }

    private void respond(int status) {
        LoadingView.show(this, this);
        RespondAppointment respondAppointment = new RespondAppointment(appointmentId, DirectoryConfiguration.getUserId(this), status);
        ((HostApplication) getApplication()).getCalendarGridEngine().invokeAsync(respondAppointment, 3, false, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                LoadingView.dismiss();
                if (((RespondAppointment) item).getOutput().code == 0) {
                    loadData();
                } else {
                    Toast.makeText(AppointmentDetailActivity.this, ((RespondAppointment) item).getOutput().description, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                LoadingView.dismiss();
                Toast.makeText(AppointmentDetailActivity.this, R.string.network_disable, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
