/*
 * Shows who has read a breeze. onCreate sets up the title bar and an adapter of user Guids, then
 * requests GetBreezeDetail with reader ids for the intent's "BreezeId". On success the ids fill
 * the adapter. Each row then looks up its user's name in the directory repository and writes it in
 * when the answer arrives, if the row still shows that user. A failed request dismisses the
 * loading view and shows a toast.
 */
package mimeno.conchshell.ui;

import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.conchshell.httpinvokeitems.GetBreezeDetail;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.view.LoadingView;

/** The users who have read a breeze ("BreezeId"), by name. */
public class NotificationReadUserListActivity extends BaseActivity {
    /**
     * Holds reader Guids only; names are looked up per row in getView and not stored.
     */
    private ArrayAdapter<Guid> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.notification_read_user_list);
        AbTitleBar abTitleBar = getTitleBar();
        abTitleBar.setTitleText(R.string.notification_read_users);
        abTitleBar.setLogo(R.drawable.btn_setting_back);
        abTitleBar.clearRightView();
        abTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // R.id.user_name is the TextView that the base ArrayAdapter fills with each item's
        // toString.
        adapter = new ArrayAdapter<Guid>(this, R.layout.notification_read_user_item, R.id.user_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final TextView name = (TextView) view.findViewById(R.id.user_name);
                final Guid userId = getItem(position);
                // Tags the possibly reused row with the id it now shows, so a late answer for an
                // earlier id can tell it no longer applies.
                name.setTag(userId);
                // Clears the Guid text the base adapter just wrote, and any name left on a
                // recycled row, until the lookup answers.
                name.setText("");
                CollaborationHeart.getDirectoryRepository().getUser(userId, new DirectoryRepository.OnUserData() {
                    @Override
                    public void onSuccess(DirectoryUser user, boolean isFromCache) {
                        // Example: a row shows user A and is scrolled and reused for user B; when
                        // A's answer arrives the tag is B, so the text is left alone.
                        if (user != null && userId.equals(name.getTag())) {
                            name.setText(user.name);
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
                return view;
            }
        };
        ((ListView) findViewById(R.id.read_user_list)).setAdapter(adapter);

        // The extra is cast to Guid, so any other Serializable here throws ClassCastException.
        Guid breezeId = (Guid) getIntent().getSerializableExtra("BreezeId");
        LoadingView.show(this, this);
        // Passing true asks the service to include the reader ids in the BreezeInfo.
        ConchShellApplication.getConchShellEngineInstance().invokeAsync(new GetBreezeDetail(breezeId, true), 3, false, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                LoadingView.dismiss();
                // Ids are added in the order the service returned them; addAll notifies the
                // ListView so it redraws.
                adapter.addAll(((GetBreezeDetail) item).getOutput().getReadUserIds());
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                LoadingView.dismiss();
                Toast.makeText(NotificationReadUserListActivity.this, R.string.loadingdata_http_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
