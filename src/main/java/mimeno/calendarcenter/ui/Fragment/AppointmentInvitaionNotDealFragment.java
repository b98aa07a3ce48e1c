package mimeno.calendarcenter.ui.Fragment;

/** The invitations the user has not answered yet. */
public class AppointmentInvitaionNotDealFragment extends AppointmentInvitationFragment {
    @Override
    protected boolean isDealt() {
        return false;
    }
}
