/*
 * A screen whose title bar holds a two-button radio group that switches one container between a
 * fragment for invitations not yet dealt with and a fragment for dealt ones. onCreate must build
 * the title bar before initFragment, because initFragment reads the radioGroup set there. Checking
 * the default button fires the listener, which creates each fragment lazily, tags it with the
 * checked button's id and hides rather than removes the other one, so both keep their state across
 * switches. After layout, a profile check may cover the screen with an expired dialog.
 */
package mimeno.calendarcenter.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import mimeno.calendarcenter.ui.Fragment.AppointmentInvitaionDealedFragment;
import mimeno.calendarcenter.ui.Fragment.AppointmentInvitaionNotDealFragment;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.util.AppProfileUtils;
import collaboration.infrastructure.ui.util.DialogUtility;
import collaboration.infrastructure.ui.view.UnreadRadioButton;

public class AppointmentInvitationListActivity extends BaseActivity {

    private RadioGroup radioGroup;
    private FragmentManager fragmentManager;

    private AppointmentInvitaionNotDealFragment appointmentInvitaionNotDealFragment;
    private AppointmentInvitaionDealedFragment appointmentInvitaionDealedFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.appointment_invitation_list);
        initActionBar();
        initFragment();

        // The check uses the calendar module's fixed app id; the screen is already built when the
        // dialog appears.
        if(!AppProfileUtils.allowCreatingMoudle(this, CalendarCenterApplication.canlendarAppId))
            DialogUtility.showExpiredDialog(this);
    }



    /**
     * Replaces the title bar's text area with the inflated tab layout and stores its radio group
     * for initFragment and the listener.
     */
    private void initActionBar(){
        AbTitleBar mAbTitleBar = getTitleBar();
        mAbTitleBar.setVisibility(View.VISIBLE);
        mAbTitleBar.setLogo(R.drawable.event_detail_back_selector);

        mAbTitleBar.clearTitleView();
        LinearLayout progressLayout = mAbTitleBar.getTitleTextLayout();
        progressLayout.removeAllViews();
        View view = View.inflate(this, R.layout.appointment_invitation_title_bar, null);
        progressLayout.addView(view);

        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        UnreadRadioButton not_deal_item =(UnreadRadioButton) view.findViewById(R.id.not_deal_item);
        not_deal_item.setFocusable(true);

        // Attached before initFragment calls check(), so the initial selection goes through the
        // same add-or-show path as a tap.
        radioGroup.setOnCheckedChangeListener(titleRbListener);

    }

    private void initFragment(){
        fragmentManager = getSupportFragmentManager();
        // After recreation the fragments are restored under their radio id tags; reuse them.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            // Tags are the child's id as a decimal string, the same tag the listener uses when
            // adding.
            android.support.v4.app.Fragment restored =
                    fragmentManager.findFragmentByTag(radioGroup.getChildAt(i).getId() + "");
            if (restored instanceof AppointmentInvitaionNotDealFragment)
                appointmentInvitaionNotDealFragment = (AppointmentInvitaionNotDealFragment) restored;
            else if (restored instanceof AppointmentInvitaionDealedFragment)
                appointmentInvitaionDealedFragment = (AppointmentInvitaionDealedFragment) restored;
        }
        // A selection change here fires titleRbListener, which adds or shows the not-dealt
        // fragment.
        radioGroup.check(R.id.not_deal_item);
    }

    RadioGroup.OnCheckedChangeListener titleRbListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // One transaction per selection change, committed at the end.
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();

            if (checkedId == R.id.not_deal_item) {
                if (appointmentInvitaionNotDealFragment == null) {
                    appointmentInvitaionNotDealFragment = new AppointmentInvitaionNotDealFragment();
                    // Example: the first selection of this button adds a new fragment tagged with
                    // the id string; later selections only show it.
                    fragmentTransaction.add(R.id.container, appointmentInvitaionNotDealFragment, checkedId + "");
                } else {
                    fragmentTransaction.show(appointmentInvitaionNotDealFragment);
                }

                if (appointmentInvitaionDealedFragment != null)
                    fragmentTransaction.hide(appointmentInvitaionDealedFragment);
            }else{
                if (appointmentInvitaionDealedFragment == null) {
                    appointmentInvitaionDealedFragment = new AppointmentInvitaionDealedFragment();
                    // The dealt fragment is only created the first time its tab is chosen, so it
                    // may still be null while the other tab is shown.
                    fragmentTransaction.add(R.id.container, appointmentInvitaionDealedFragment, checkedId + "");
                } else {
                    fragmentTransaction.show(appointmentInvitaionDealedFragment);
                }

                if (appointmentInvitaionNotDealFragment != null)
                    fragmentTransaction.hide(appointmentInvitaionNotDealFragment);

            }

            // commit() schedules the changes on the main thread rather than running them
            // immediately.
            fragmentTransaction.commit();
        }
    };
}
