package mimeno.datacube.ui.activity;

/** Changes one of the user's reports: the writing screen, filled with the report, saving the same report. */
public class DCEditReportActivity extends DCAddReportActivity {
    @Override
    protected boolean isEditReport() {
        return true;
    }
}
