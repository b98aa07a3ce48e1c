/*
 * Robolectric test, signed in as alice, of making a report template from the manage screen and
 * then renaming it. The editor field holds the current template editor, and propertyRequest holds
 * the last intent it started to add a property. addProperty sets both and finishProperty hands the
 * property back with receiveResult, so each addProperty must be followed by its own finishProperty
 * before the next. The options, sort and user-picker screens are driven the same way: take the
 * started intent, optionally build that screen, and deliver a result intent. The saved template is
 * read back through GetManagedReportTemplatesInvokeItem and checked for property order, kinds,
 * optional flags, options and participants.
 */
package mimeno.datacube;

import static mimeno.datacube.DataCubeTesting.call;
import static mimeno.datacube.DataCubeTesting.tap;
import static mimeno.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import collaboration.infrastructure.directory.models.DirectoryUser;
import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.entity.ReportTemplateParticipant;
import mimeno.datacube.enums.ReportTemplateParticipantRole;
import mimeno.datacube.invokeitem.GetManagedReportTemplatesInvokeItem;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.activity.DCAttributesSortActivity;
import mimeno.datacube.ui.activity.DCCreateReportTemplateActivity;
import mimeno.datacube.ui.activity.DCEditOptionsActivity;
import mimeno.datacube.ui.activity.DCManageReportActivity;
import mimeno.datacube.ui.activity.DCSelectAttributesActivity;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

/** A template made from the manage screen: properties of each kind, their order, writers and viewers. */
@RunWith(AppTestRunner.class)
public class DCCreateReportTemplateActivityTest {
    /**
     * Replaced by a new editor when the template is reopened for changes, so the helpers always
     * act on the current one.
     */
    private DCCreateReportTemplateActivity editor;
    /**
     * Shared by addProperty and finishProperty so that each result is delivered against the
     * request that started its property screen.
     */
    private Intent propertyRequest;

    @Test
    @SuppressWarnings("unchecked")
    public void makeTemplateWithEditors() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        ActivityController<DCManageReportActivity> manageController = Robolectric.buildActivity(DCManageReportActivity.class).setup();
        DCManageReportActivity manage = manageController.get();
        // tvRight on the manage screen starts the editor for a new template.
        tap(manage.findViewById(R.id.tvRight));
        editor = Robolectric.buildActivity(DCCreateReportTemplateActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.etName)).setText("Site visits");

        // A text property: a name is needed.
        DCSelectAttributesActivity text = addProperty();
        // Saving an unnamed property is refused with a toast; the same screen is then named and
        // finished.
        tap(text.findViewById(R.id.tvRight));
        assertEquals("Give the property a name", ShadowToast.getTextOfLatestToast());
        finishProperty(text, "Site", true);
        // A currency, from the number kinds.
        DCSelectAttributesActivity currency = addProperty();
        tap(currency.findViewById(R.id.llLayoutNumber));
        // Item 1 of the number-kind dialog gives the kind saved as Currency, as the order check
        // below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        finishProperty(currency, "Cost", true);
        // A choice with its options.
        DCSelectAttributesActivity choice = addProperty();
        tap(choice.findViewById(R.id.llLayoutOption));
        Intent optionsIntent = shadowOf(choice).getNextStartedActivity();
        DCEditOptionsActivity options = Robolectric.buildActivity(DCEditOptionsActivity.class, optionsIntent).setup().get();
        for (String option : new String[]{"Good", "Bad"}) {
            ((EditText) options.findViewById(R.id.etOption)).setText(option);
            tap(options.findViewById(R.id.btAdd));
        }
        tap(options.findViewById(R.id.tvRight));
        // The options result is handed to the property screen explicitly with receiveResult, as
        // with every sub-screen in this test.
        shadowOf(choice).receiveResult(optionsIntent, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        // Passing false for required makes this property optional, checked below as isOptional on
        // Outcome.
        finishProperty(choice, "Outcome", false);
        // A date and time, from the date kinds.
        DCSelectAttributesActivity date = addProperty();
        tap(date.findViewById(R.id.llLayoutDate));
        // Item 1 of the date-kind dialog gives the kind saved as DateTime.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        finishProperty(date, "Arrived", true);

        // The last property first.
        tap(editor.findViewById(R.id.btSort));
        Intent sortIntent = shadowOf(editor).getNextStartedActivity();
        DCAttributesSortActivity sort = Robolectric.buildActivity(DCAttributesSortActivity.class, sortIntent).setup().get();
        ListView sorted = sort.findViewById(R.id.listView);
        // Taps ivDelete on rows 3, 2 and 1 in that order; the saved order checked below, Arrived,
        // Site, Cost, Outcome from the added Site, Cost, Outcome, Arrived, matches each tap moving
        // its row up one place.
        for (int i = 3; i > 0; i--) {
            sorted.getAdapter().getView(i, null, sorted).findViewById(R.id.ivDelete).performClick();
        }
        tap(sort.findViewById(R.id.tvRight));
        shadowOf(editor).receiveResult(sortIntent, Activity.RESULT_OK, shadowOf(sort).getResultIntent());

        // Bob writes, Alice and Carol view (as picked among the colleagues).
        tap(editor.findViewById(R.id.tvWriters));
        Intent pickWriters = shadowOf(editor).getNextStartedActivity();
        // The writer picker opens with one user already selected.
        assertEquals(1, ((ArrayList<Guid>) pickWriters.getSerializableExtra("selectedUsers")).size());
        // Picker results carry DirectoryUser objects with only id set, built by users().
        shadowOf(editor).receiveResult(pickWriters, Activity.RESULT_OK, new Intent().putExtra("users", users(DataCubeTesting.BOB)));
        tap(editor.findViewById(R.id.tvViewers));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("users", users(DataCubeTesting.ALICE, DataCubeTesting.CAROL)));
        tap(editor.findViewById(R.id.tvRight));
        waitFor(editor::isFinishing);

        // The test expects the new template at index 2, after the two templates the list already
        // holds.
        ReportTemplate saved = ((List<ReportTemplate>) call(new GetManagedReportTemplatesInvokeItem()).result.get("ReportTemplates")).get(2);
        assertEquals("Site visits", saved.getName());
        List<ReportMetadataProperties> properties = ReportTemplate.deserializeMetadataProperties(saved.getMetadata());
        String[] order = {"Arrived DateTime", "Site String", "Cost Currency", "Outcome SingleSelection"};
        for (int i = 0; i < 4; i++) {
            // Each property is checked as its display name and type joined by a space, so both its
            // position and its kind are fixed.
            assertEquals(order[i], properties.get(i).getDisplayName() + " " + properties.get(i).getType());
        }
        assertTrue(properties.get(3).isOptional());
        assertEquals("[Good, Bad]", properties.get(3).getOptions().toString());
        assertFalse(properties.get(0).isOptional());
        String roles = "";
        for (ReportTemplateParticipant participant : saved.getParticipants()) {
            // The id text is upper-cased so that the comparison with DataCubeTesting's id strings
            // does not depend on the case that toString returns.
            roles += participant.getUserId().toString().toUpperCase() + " " + participant.getRole() + ";";
        }
        // Participants are expected in pick order: the writer first, then the two viewers.
        assertEquals(DataCubeTesting.BOB + " " + ReportTemplateParticipantRole.Writer + ";" + DataCubeTesting.ALICE + " Viewer;"
                + DataCubeTesting.CAROL + " Viewer;", roles);

        // Back on the manage screen, the template is listed and opens to be changed.
        ListView managed = manage.findViewById(R.id.listView);
        // Pausing and resuming reloads the manage list, which now holds three templates.
        manageController.pause().resume();
        waitFor(() -> managed.getAdapter().getCount() == 3);
        tap(managed.getAdapter().getView(2, null, managed));
        Intent change = shadowOf(manage).getNextStartedActivity();
        // The default of true makes a missing extra fail this check; the change intent must carry
        // false.
        assertFalse(change.getBooleanExtra("IsCreateTemplate", true));
        editor = Robolectric.buildActivity(DCCreateReportTemplateActivity.class, change).setup().get();
        ((EditText) editor.findViewById(R.id.etName)).setText("Site visits 2");
        tap(editor.findViewById(R.id.tvRight));
        waitFor(editor::isFinishing);
        ReportTemplate changed = ((List<ReportTemplate>) call(new GetManagedReportTemplatesInvokeItem()).result.get("ReportTemplates")).get(2);
        // The unchanged id and the three remaining participants show that the rename updated the
        // template in place and kept its writers and viewers.
        assertEquals(saved.getId(), changed.getId());
        assertEquals("Site visits 2", changed.getName());
        assertEquals(3, changed.getParticipants().size());
    }

    /**
     * Taps the add button, records the started intent in propertyRequest and builds the property
     * screen from it.
     */
    private DCSelectAttributesActivity addProperty() {
        tap(editor.findViewById(R.id.btAddProperty));
        propertyRequest = shadowOf(editor).getNextStartedActivity();
        return Robolectric.buildActivity(DCSelectAttributesActivity.class, propertyRequest).setup().get();
    }

    /** Names the property, sets whether it is required and hands it to the editor. */
    private void finishProperty(DCSelectAttributesActivity select, String name, boolean required) {
        ((EditText) select.findViewById(R.id.etTypeName)).setText(name);
        ((android.widget.ToggleButton) select.findViewById(R.id.toggleBtn)).setChecked(required);
        tap(select.findViewById(R.id.tvRight));
        shadowOf(editor).receiveResult(propertyRequest, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    /**
     * Turns id strings into picker results, parsing each string with Guid.parse as given.
     */
    private static ArrayList<DirectoryUser> users(String... ids) {
        ArrayList<DirectoryUser> users = new ArrayList<>();
        for (String id : ids) {
            DirectoryUser user = new DirectoryUser();
            user.id = Guid.parse(id);
            users.add(user);
        }
        return users;
    }
}
