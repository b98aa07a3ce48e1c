/*
 * Keeps an editable list of option strings in a DCAdapter. The list is seeded from
 * Key.OPTION_LIST; rows are added from a text field and removed by each row's delete icon. OK
 * returns the adapter's current list under the same key. The adapter's data is the only state, and
 * both the add and remove paths change it in place.
 */
package mimeno.datacube.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCTitleBarUtils;
import mimeno.datacube.ui.adapter.BaseViewHolder;
import mimeno.datacube.ui.adapter.DCAdapter;
import mimeno.datacube.ui.utils.DCConstantUtils;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.util.KeyboardManager;

import java.util.ArrayList;

/** Edits the options of a choice property (options): add by text, remove by row; gives them back. */
public class DCEditOptionsActivity extends BaseActivity {
    /**
     * Owns the option list that the add button, the delete icons and the OK handler all share.
     */
    private DCAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.dc_activity_edit_options);
        // The extra may be absent; a fresh empty list is used then, so adding still works.
        ArrayList<String> options = getIntent().getStringArrayListExtra(DCConstantUtils.Key.OPTION_LIST);
        adapter = new DCAdapter<String>(this, options == null ? new ArrayList<String>() : options, R.layout.dc_option_item) {
            @Override
            public void convert(BaseViewHolder holder, String item, final int position) {
                holder.setViewText(R.id.tvName, item);
                holder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the adapter's own remove for the row this delete icon belongs to.
                        remove(position);
                    }
                });
            }
        };
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        final EditText optionEt = (EditText) findViewById(R.id.etOption);
        findViewById(R.id.btAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are dropped, and a blank entry is ignored.
                // Duplicates are not checked, so the same text can be added twice.
                String option = optionEt.getText().toString().trim();
                if (!option.isEmpty()) {
                    // The list is changed directly, so the adapter must be told to redraw. The
                    // field is cleared afterwards so the next option can be typed.
                    adapter.getData().add(option);
                    adapter.notifyDataSetChanged();
                    optionEt.setText("");
                }
            }
        });

        DCTitleBarUtils.init(this, R.string.dc_edit_options);
        DCTitleBarUtils.setRightText(this, R.string.dc_select_attributes_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardManager.hideKeyboard(mContext);
                Intent intent = new Intent();
                // The extra needs an ArrayList, so the adapter's data is wrapped in a new one.
                intent.putStringArrayListExtra(DCConstantUtils.Key.OPTION_LIST, new ArrayList<>(adapter.getData()));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
