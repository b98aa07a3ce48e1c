package collaboration.infrastructure.ui;

/** A colleague's page shown as a dialog over the screen that opened it ("UserId" extra). */
public class UserDetailDialog extends UserDetailActivity {
}
