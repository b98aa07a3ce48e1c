/*
 * Shows a list of user ids passed in through the intent under a title from the same intent, and
 * opens a user detail screen for the tapped row. onCreate reads the intent first because the title
 * bar and the list depend on its data. It then finds the list view before attaching the click
 * listener and the adapter to it.
 */
package mimeno.calendarcenter.ui;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import mimeno.calendarcenter.ui.adapter.AppointmentResponseListAdapter;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.UserDetailDialog;
import collaboration.infrastructure.ui.andbase.AbTitleBar;

import java.util.ArrayList;

public class AppointmentResponseListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private Activity                        mActivity;

    private String                          title;
    private Guid                            groupId;

    private ArrayList<Guid>                 managerListId           = new ArrayList<>();

    private ListView                        managerListView;

    private AppointmentResponseListAdapter appointmentResponseListAdapter;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setAbContentView(R.layout.appointment_response_list);

        getIntentData();
        initAbTitleBar();
        initView();
        setListener();
        showManagerList();

    }

    private void initAbTitleBar(){
        getTitleBar();
        AbTitleBar abTitleBar = getTitleBar();
        abTitleBar.setTitleText(title);
        abTitleBar.setLogo(R.drawable.event_detail_back_selector);
        // mAbTitleBar is inherited from the base activity; this removes any views on the title
        // bar's right side.
        mAbTitleBar.clearRightView();
    }

    private void getIntentData(){
        title = getIntent().getStringExtra("Title");
        // Replaces the empty initial list and may be null when the extra is absent, which
        // showManagerList checks.
        managerListId = (ArrayList<Guid>)getIntent().getSerializableExtra("ResponseList");
    }

    private void initView(){
        managerListView = (ListView)findViewById(R.id.response_list);

        // Nothing between the list items.
        managerListView.setDividerHeight(0);
    }

    private void setListener(){
        managerListView.setOnItemClickListener(this);
    }

    private void showManagerList(){
        // With a null or empty list no adapter is set, so the list shows no rows and no clicks can
        // reach onItemClick.
        if ((managerListId != null) && (managerListId.size() > 0)) {
            // The adapter is created once; later calls hand the new list to setManagers instead.
            if(appointmentResponseListAdapter == null) {
                appointmentResponseListAdapter = new AppointmentResponseListAdapter(this, managerListId);
                managerListView.setAdapter(appointmentResponseListAdapter);
            }
            else
                appointmentResponseListAdapter.setManagers(managerListId);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, UserDetailDialog.class);
        // The adapter maps the row position to that user's Guid, which the detail screen receives
        // as "UserId".
        intent.putExtra("UserId", appointmentResponseListAdapter.getItemGuid(position));
        startActivity(intent);
    }
}
