package mimeno.calendarcenter.ui.Fragment;

/** The invitations the user has accepted or declined. */
public class AppointmentInvitaionDealedFragment extends AppointmentInvitationFragment {
    @Override
    protected boolean isDealt() {
        return true;
    }
}
