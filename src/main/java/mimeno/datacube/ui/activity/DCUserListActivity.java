/*
 * Lists the participants passed under Key.ViewRoleList. Writers and viewers come through the same
 * key; IsViewRole picks only the title. Each row shows a user name, which arrives from an
 * asynchronous directory lookup, and a tap opens that user's details.
 */
package mimeno.datacube.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import mimeno.datacube.entity.ReportTemplateParticipant;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCTitleBarUtils;
import mimeno.datacube.ui.adapter.BaseViewHolder;
import mimeno.datacube.ui.adapter.DCAdapter;
import mimeno.datacube.ui.utils.DCConstantUtils;
import mimeno.datacube.ui.utils.DCUIHelper;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.BaseActivity;

import java.util.ArrayList;

/** The writers or the viewers (IsViewRole) of a template; a row opens the user's details. */
public class DCUserListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.dc_activity_user_list);
        // The flag defaults to false, so a missing extra gives the writers' title.
        DCTitleBarUtils.init(this, getIntent().getBooleanExtra(DCConstantUtils.Key.IsViewRole, false) ? R.string.dc_template_viewers : R.string.dc_template_writers);
        // The list is handed to the adapter as is and is not filtered by role here.
        ArrayList<ReportTemplateParticipant> users = getIntent().getParcelableArrayListExtra(DCConstantUtils.Key.ViewRoleList);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new DCAdapter<ReportTemplateParticipant>(this, users, R.layout.dc_user_list_item) {
            @Override
            public void convert(final BaseViewHolder holder, final ReportTemplateParticipant item, int position) {
                // The name is cleared first, so a recycled row does not show the previous user
                // while the lookup runs.
                holder.setViewText(R.id.tvName, "");
                // Tags the row with its participant, so a late callback can tell whether the row
                // was rebound.
                holder.getConvertView().setTag(R.id.tvName, item);
                CollaborationHeart.getDirectoryRepository().getUser(item.getUserId(), new DirectoryRepository.OnUserData() {
                    @Override
                    public void onSuccess(DirectoryUser user, boolean isCache) {
                        // A reference comparison. A name for a participant whose row has moved on
                        // is discarded.
                        if (holder.getConvertView().getTag(R.id.tvName) == item) {
                            holder.setViewText(R.id.tvName, user.name);
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the details by user id, which comes from the participant captured
                        // for this row.
                        DCUIHelper.showUserDetails(mContext, item.getUserId());
                    }
                });
            }
        });
    }
}
