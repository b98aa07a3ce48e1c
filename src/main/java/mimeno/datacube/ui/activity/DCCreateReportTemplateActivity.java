/*
 * Creates or edits a ReportTemplate: its name, its property list, its writers and its viewers.
 * onCreate takes the template from the intent, or a new one if there is none, loads its properties
 * into a DCCreateTemplatesAdapter and its participants into two Guid sets. The add, sort and
 * user-picker screens report back through onActivityResult, which updates the adapter or the
 * matching set. save folds both sets back into participants, serializes the properties into the
 * metadata and hands a SaveReportTemplateInvokeItem to DCSaveUtils.
 */
package mimeno.datacube.ui.activity;

import android.common.Guid;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.entity.ReportTemplateParticipant;
import mimeno.datacube.enums.ReportTemplateParticipantRole;
import mimeno.datacube.invokeitem.SaveReportTemplateInvokeItem;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCTitleBarUtils;
import mimeno.datacube.ui.adapter.DCCreateTemplatesAdapter;
import mimeno.datacube.ui.utils.DCConstantUtils;
import mimeno.datacube.ui.utils.DCSaveUtils;
import mimeno.datacube.ui.utils.DCUIHelper;

import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.PickFriendsActivity;
import collaboration.infrastructure.ui.util.KeyboardManager;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.handmark.pulltorefresh.library.internal.Utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Makes a template (IsCreateTemplate, blank or from a shop template) or changes one: its name,
 * its properties (added, changed, removed and reordered on their own screens), who writes on it
 * and who views it (picked among the colleagues). A new template has its maker as writer and
 * viewer.
 */
public class DCCreateReportTemplateActivity extends BaseActivity {
    private EditText nameEt;
    private TextView writersTv;
    private TextView viewersTv;
    private DCCreateTemplatesAdapter adapter;
    private ReportTemplate template;
    /**
     * LinkedHashSet drops duplicate ids and keeps insertion order, which sets the order of
     * participants built in save.
     */
    private final Set<Guid> writers = new LinkedHashSet<>();
    private final Set<Guid> viewers = new LinkedHashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.dc_activity_create_template);
        // Without this extra the screen is in create mode.
        boolean isCreate = getIntent().getBooleanExtra(DCConstantUtils.Key.IsCreateTemplate, true);
        template = getIntent().getParcelableExtra(DCConstantUtils.Key.ReportTemplate);
        initActionBar(isCreate);

        nameEt = (EditText) findViewById(R.id.etName);
        writersTv = (TextView) findViewById(R.id.tvWriters);
        viewersTv = (TextView) findViewById(R.id.tvViewers);
        adapter = new DCCreateTemplatesAdapter(this, R.layout.dc_create_template_item);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);

        if (template == null) {
            template = new ReportTemplate();
        }
        nameEt.setText(template.getName());
        List<ReportMetadataProperties> properties = ReportTemplate.deserializeMetadataProperties(template.getMetadata());
        if (properties != null) {
            for (ReportMetadataProperties property : properties) {
                // Parsed properties are flagged false when creating and true when editing.
                property.setOldOrNew(!isCreate);
            }
        }
        adapter.setData(properties);
        if (isCreate) {
            // In create mode the id is cleared, even for a template passed in the intent.
            template.setId(null);
            // A new template starts with the current user as its only writer and only viewer, so
            // both counts show 1.
            writers.add(DirectoryConfiguration.getUserId(this));
            viewers.add(DirectoryConfiguration.getUserId(this));
        } else {
            // A participant whose role counts as both writer and viewer goes into both sets.
            for (ReportTemplateParticipant participant : template.getParticipants()) {
                if (ReportTemplateParticipantRole.isWriter(participant.getRole())) {
                    writers.add(participant.getUserId());
                }
                if (ReportTemplateParticipantRole.isViewer(participant.getRole())) {
                    viewers.add(participant.getUserId());
                }
            }
        }
        showParticipants();

        findViewById(R.id.btAddProperty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DCUIHelper.showSelectAttributes(mContext, DCConstantUtils.RequestCode.CREATE_REPORT_TO_CREATE_PROPERTIE);
            }
        });
        findViewById(R.id.btSort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort screen gets a copy; its reordered list replaces the adapter's data in
                // onActivityResult.
                DCUIHelper.showSort(mContext, DCConstantUtils.RequestCode.CREATE_REPORT_TO_SORT, new ArrayList<>(adapter.getData()));
            }
        });
        writersTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickUsers(writers, DCConstantUtils.RequestCode.SELECT_WRITE_USER);
            }
        });
        viewersTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickUsers(viewers, DCConstantUtils.RequestCode.SELECT_VIEW_USER);
            }
        });
    }

    private void initActionBar(boolean isCreate) {
        DCTitleBarUtils.init(this, isCreate ? R.string.dc_create_template : R.string.dc_edit_template);
        DCTitleBarUtils.setRightText(this, R.string.dc_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that isFastDoubleClick treats as a repeat is ignored, so one double tap
                // sends a single save.
                if (!Utils.isFastDoubleClick()) {
                    save();
                }
            }
        });
    }

    private void showParticipants() {
        // The labels show only how many users are in each set, not who they are.
        writersTv.setText(getString(R.string.dc_template_writers) + " " + getString(R.string.dc_user_count, writers.size()));
        viewersTv.setText(getString(R.string.dc_template_viewers) + " " + getString(R.string.dc_user_count, viewers.size()));
    }

    private void pickUsers(Set<Guid> selected, int requestCode) {
        Intent intent = new Intent(this, PickFriendsActivity.class);
        // The picker opens with the set's current ids already selected.
        intent.putExtra("selectedUsers", new ArrayList<>(selected));
        intent.putExtra("Merge", true);
        startActivityForResult(intent, requestCode);
    }

    private void save() {
        KeyboardManager.hideKeyboard(mContext);
        String name = nameEt.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces counts as empty and nothing is
        // saved.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.dc_create_template_name, Toast.LENGTH_SHORT).show();
            return;
        }
        template.setName(name);
        template.setMetadata(ReportTemplate.serializeMetadataProperties(adapter.getData()));
        // Writers first, then viewers not already added. Example: writers {A,B} and viewers {B,C}
        // give A, B, C, with fromFlags(true,false), (true,true) and (false,true) respectively.
        Set<Guid> users = new LinkedHashSet<>(writers);
        users.addAll(viewers);
        List<ReportTemplateParticipant> participants = new ArrayList<>();
        for (Guid userId : users) {
            participants.add(new ReportTemplateParticipant(userId, ReportTemplateParticipantRole.fromFlags(writers.contains(userId), viewers.contains(userId))));
        }
        template.setParticipants(participants);
        DCSaveUtils.save(this, new SaveReportTemplateInvokeItem(template));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or one with no data leaves all state unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case DCConstantUtils.RequestCode.CREATE_REPORT_TO_CREATE_PROPERTIE:
                ReportMetadataProperties property = data.getParcelableExtra(DCConstantUtils.Key.MetadataPropertie);
                // Each added property gets a fresh Guid before joining the list.
                property.setId(Guid.newGuid());
                adapter.getData().add(property);
                adapter.notifyDataSetChanged();
                break;
            case DCConstantUtils.RequestCode.CREATE_REPORT_TO_EDIT_PROPERTIE:
                adapter.replace((ReportMetadataProperties) data.getParcelableExtra(DCConstantUtils.Key.MetadataPropertie));
                break;
            case DCConstantUtils.RequestCode.CREATE_REPORT_TO_SORT:
                ArrayList<ReportMetadataProperties> sorted = data.getParcelableArrayListExtra(DCConstantUtils.Key.ReportMetadataProperties);
                // The returned list replaces the adapter's data as a whole.
                adapter.setData(sorted);
                break;
            case DCConstantUtils.RequestCode.SELECT_WRITE_USER:
            case DCConstantUtils.RequestCode.SELECT_VIEW_USER:
                Set<Guid> chosen = requestCode == DCConstantUtils.RequestCode.SELECT_WRITE_USER ? writers : viewers;
                // The picker's list replaces the set rather than adding to it. Example: writers
                // {A,B} and a returned [B,C] leave {B,C}.
                chosen.clear();
                ArrayList<DirectoryUser> users = (ArrayList<DirectoryUser>) data.getSerializableExtra("users");
                for (DirectoryUser user : users) {
                    chosen.add(user.id);
                }
                // Refreshes the counts only; participants are rebuilt from the sets at save time.
                showParticipants();
                break;
            default:
                break;
        }
    }
}
