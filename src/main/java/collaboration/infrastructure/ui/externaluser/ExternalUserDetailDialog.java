package collaboration.infrastructure.ui.externaluser;

/** An external contact's page shown as a dialog over the screen that opened it ("UserId" extra). */
public class ExternalUserDetailDialog extends ExternalUserDetailActivity {
}
