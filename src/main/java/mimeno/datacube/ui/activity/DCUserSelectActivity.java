/*
 * Loads a template by the summary's id and timestamp and lists all its participants. It marks as
 * selected those whose user id appears in the filter JSON's CreatorUserIds. Taps toggle the select
 * flag of a row. OK returns the whole list, chosen and unchosen, each participant carrying its
 * flag, so the caller reads the choice from the flags.
 */
package mimeno.datacube.ui.activity;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import mimeno.datacube.entity.FilterEntity;
import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.entity.ReportTemplateParticipant;
import mimeno.datacube.entity.ReportTemplateSummary;
import mimeno.datacube.invokeitem.BaseHttpInvokeItem;
import mimeno.datacube.invokeitem.GetReportTemplateInvokeItem;
import mimeno.datacube.ui.DataCubeApplication;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCTitleBarUtils;
import mimeno.datacube.ui.adapter.FilterUserAdapter;
import mimeno.datacube.ui.utils.DCConstantUtils;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Chooses the writers an analysis covers from the template's writers, starting from those of the
 * filter (SimpleFilter, as its JSON); gives them back as UserList with their selection.
 */
public class DCUserSelectActivity extends BaseActivity {
    /**
     * Holds the participants and their select flags; the tap handler changes them and the OK
     * handler reads them.
     */
    private FilterUserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.dc_activity_user_list);
        DCTitleBarUtils.init(this, R.string.dc_fragment_select_writer);
        DCTitleBarUtils.setRightText(this, R.string.dc_select_attributes_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Every participant is returned, not only the selected ones.
                intent.putParcelableArrayListExtra(DCConstantUtils.Key.UserList, new ArrayList<>(adapter.getData()));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Created with no data; the data arrives only from a successful template request.
        adapter = new FilterUserAdapter(this, null, R.layout.dc_user_list_item);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReportTemplateParticipant participant = adapter.getItem(position);
                // The flag is changed on the participant itself. replace puts it back at the same
                // position, so that row is redrawn.
                participant.setSelect(!participant.isSelect());
                adapter.replace(position, participant);
            }
        });
        // The summary carries the template's id and timestamp, used for the request.
        ReportTemplateSummary summary = getIntent().getParcelableExtra(DCConstantUtils.Key.ReportTemplateSummary);
        loadWriters(summary, getIntent().getStringExtra(DCConstantUtils.Key.SimpleFilter));
    }

    private void loadWriters(ReportTemplateSummary summary, final String filterJson) {
        HttpEngine engine = DataCubeApplication.getDataCubeEngine();
        if (engine == null) {
            return;
        }
        // Fetches the full template, because the summary does not carry its participants.
        engine.invokeAsync(new GetReportTemplateInvokeItem(summary.getId(), summary.getTimestamp()), 3, true,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        BaseHttpInvokeItem.RequestResult result = ((GetReportTemplateInvokeItem) item).getResult();
                        // On any non-zero code the list stays empty.
                        if (result.code != 0) {
                            return;
                        }
                        // Holds the participants, which are read back through getFilterUserList.
                        FilterEntity filterEntity = new FilterEntity();
                        filterEntity.setFilterSelectUserList(((ReportTemplate) result.result.get("ReportTemplate")).getParticipants());
                        // Example: CreatorUserIds with two ids marks those two participants
                        // selected and all others unselected. Ids that match no participant are
                        // ignored.
                        ArrayList<Guid> selected = selectedIds(filterJson);
                        for (ReportTemplateParticipant participant : filterEntity.getFilterUserList()) {
                            // contains compares with Guid.equals, so this is matching by value.
                            participant.setSelect(selected.contains(participant.getUserId()));
                        }
                        // Filling the adapter last means each row is drawn with its final flag.
                        adapter.setData(filterEntity.getFilterUserList());
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                    }
                });
    }

    /** The CreatorUserIds of a filter's JSON. */
    private static ArrayList<Guid> selectedIds(String filterJson) {
        // An empty list means nobody starts selected.
        ArrayList<Guid> ids = new ArrayList<>();
        try {
            // The ids are read from the path Filter then CreatorUserIds; a missing key at either
            // level raises JSONException.
            JSONArray array = new JSONObject(filterJson).getJSONObject("Filter").getJSONArray("CreatorUserIds");
            for (int i = 0; i < array.length(); i++) {
                // Each entry is read as a string and parsed into a Guid.
                ids.add(Guid.parse(array.getString(i)));
            }
        } catch (JSONException e) {
            // no writers chosen
        }
        // If an error occurs partway through, the ids parsed before it are still returned.
        return ids;
    }
}
