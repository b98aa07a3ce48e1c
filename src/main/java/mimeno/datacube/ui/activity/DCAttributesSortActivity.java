/*
 * Reorders a list of ReportMetadataProperties passed in the intent and hands it back. Each row of
 * a DCAdapter shows the property's display name and an up arrow, which sits in the ivDelete slot
 * of the shared row layout. Tapping the arrow swaps that row with the one above it, directly in
 * the adapter's list. The title bar's confirm button returns that list under the same key with
 * RESULT_OK.
 */
package mimeno.datacube.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCTitleBarUtils;
import mimeno.datacube.ui.adapter.BaseViewHolder;
import mimeno.datacube.ui.adapter.DCAdapter;
import mimeno.datacube.ui.utils.DCConstantUtils;

import collaboration.infrastructure.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;

/** Orders a template's properties (ReportMetadataProperties): a row's arrow moves it up one place. */
public class DCAttributesSortActivity extends BaseActivity {
    private DCAdapter<ReportMetadataProperties> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.dc_activity_user_list);
        ArrayList<ReportMetadataProperties> properties = getIntent().getParcelableArrayListExtra(DCConstantUtils.Key.ReportMetadataProperties);
        adapter = new DCAdapter<ReportMetadataProperties>(this, properties, R.layout.dc_option_item) {
            @Override
            public void convert(BaseViewHolder holder, ReportMetadataProperties item, final int position) {
                holder.setViewText(R.id.tvName, item.getDisplayName());
                holder.setImageResouce(R.id.ivDelete, R.drawable.dc_move_up_icon);
                holder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row 0 has nothing above it, so its arrow does nothing. For example,
                        // tapping row 2 swaps items 2 and 1.
                        if (position > 0) {
                            // The swap is made in place in the adapter's own list, and
                            // notifyDataSetChanged redraws the rows in their new order.
                            Collections.swap(getData(), position, position - 1);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);

        DCTitleBarUtils.init(this, R.string.dc_sort_attributes);
        DCTitleBarUtils.setRightText(this, R.string.dc_select_attributes_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // putParcelableArrayListExtra takes an ArrayList, so the adapter's data is copied
                // into one.
                intent.putParcelableArrayListExtra(DCConstantUtils.Key.ReportMetadataProperties, new ArrayList<>(adapter.getData()));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
