/*
 * Lists the report template's properties, each row showing a display name, a localized type label
 * and a delete control, with the divider hidden on the last row. Deleting a property for which
 * isOldOrNew returns true asks for confirmation first, while other properties are removed at once.
 * In both cases the row is removed and the registered RemoveListener receives the position.
 * Tapping a row records its position and opens the attribute selection screen for that property.
 * When the edited property comes back through replace(item), it overwrites the entry at that
 * recorded position, so the row tap must come before replace.
 */
package mimeno.datacube.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.enums.ReportPropertyType;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCUIHelper;

import collaboration.infrastructure.ui.util.DialogUtility;

import com.handmark.pulltorefresh.library.internal.Utils;

public class DCCreateTemplatesAdapter extends DCAdapter<ReportMetadataProperties> {

    private String[]  typeArrays = null;
    private int editPosition;
    private Context context;

    public DCCreateTemplatesAdapter(Context context,  int layout) {
        super(context, layout);
        this.context = context;
        // Loaded once here; convert maps each item's type string to a label from this array.
        typeArrays = getContext().getResources().getStringArray(R.array.dc_create_report_template_type_arrays);
    }

    @Override
    public void convert(BaseViewHolder holder, final ReportMetadataProperties item, final int position) {
        holder.setViewText(R.id.tvName, item.getDisplayName());
        if(position == getCount() -1){
            holder.getView(R.id.line).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.line).setVisibility(View.VISIBLE);
        }
        String typestr = ReportPropertyType.stringToContent(typeArrays, item.getType());
        // Optional properties wrap the type label in the dc_select_type_optional format string
        // instead of showing it bare.
        if(item.isOptional()){
            typestr = getContext().getString(R.string.dc_select_type_optional , typestr);
        }
        holder.setViewText(R.id.tvType, typestr);

        holder.setViewOnClick(R.id.ivDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Utils.isFastDoubleClick()) {
                    if(item.isOldOrNew()){
                        int text = R.string.dc_delete_attributes_prompt;
                        DialogUtility.showPositiveNegativeAlertDialog(context,  text , R.string.dc_delete_attributes_ok, R.string.dc_delete_attributes_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The adapter's own remove runs before the listener, so the
                                    // row is already gone when removeListener.remove gets the same
                                    // position.
                                    remove(position);
                                    if(removeListener != null){
                                        removeListener.remove(position);
                                    }
                                }
                        });
                    }else{
                        remove(position);
                        if(removeListener != null){
                            removeListener.remove(position);
                        }
                    }
                }
            }
        });

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    // editPosition is one shared slot, so only the most recently tapped row is the
                    // target of the next replace.
                    editPosition = position;
                    DCUIHelper.showSelectAttributes(getContext(), 9, item);
                }
            }
        });
    }

    public interface  RemoveListener{
        void remove(int position);
    }

    @Override
    public void replace(ReportMetadataProperties item) {
        // A null item leaves the data unchanged.
        if(item != null){
            replace(editPosition, item);
        }
    }

    private RemoveListener  removeListener;

    public RemoveListener getRemoveListener() {
        return removeListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }
}
