/*
 * Shows report properties as a four-column grid of tags, with the selection held in each item's
 * own select flag. Callers read the selected name, clear every flag, or reset to a default pick.
 * setOneLine caps the count at the first row so the grid collapses.
 */
package mimeno.datacube.ui.adapter;

import android.content.Context;

import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.enums.ReportPropertyType;
import mimeno.datacube.ui.R;

import java.util.List;

/** The properties to show in the filter popup; one is selected. */
public class FilterTagAdapter extends DCAdapter<ReportMetadataProperties> {
    /**
     * Tags per grid row; with oneLine set, getCount caps at this, e.g. 10 items show 4 and 3 items
     * still show 3.
     */
    private static final int COLUMNS = 4;
    private boolean oneLine;

    public FilterTagAdapter(Context context, List<ReportMetadataProperties> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, ReportMetadataProperties item, int position) {
        holder.setViewText(R.id.tvName, item.getDisplayName());
        holder.getView(R.id.tvName).setSelected(item.isSelect());
    }

    @Override
    public int getCount() {
        return oneLine ? Math.min(COLUMNS, super.getCount()) : super.getCount();
    }

    public String getSelectTagName() {
        for (ReportMetadataProperties item : dataList) {
            if (item.isSelect()) {
                return item.getDisplayName();
            }
        }
        // Empty string when nothing is selected, as after clearSelect or on an empty list.
        return "";
    }

    public void clearSelect() {
        for (ReportMetadataProperties item : dataList) {
            item.setSelect(false);
        }
        notifyDataSetChanged();
    }

    /** Back to the default property: the first one used for display, else the first number, else the first. */
    public void resetSelect() {
        // Clearing first leaves exactly one item selected afterwards, even if several were
        // selected before.
        clearSelect();
        if (dataList.isEmpty()) {
            return;
        }
        ReportMetadataProperties choice = null;
        for (ReportMetadataProperties item : dataList) {
            if (choice == null && item.isUsedToDisplay()) {
                choice = item;
            }
        }
        // This pass only fills choice if the first loop found no display property, taking the
        // first numeric type; with neither, the first item is used.
        for (ReportMetadataProperties item : dataList) {
            if (choice == null && ReportPropertyType.isNumType(item.getType())) {
                choice = item;
            }
        }
        (choice == null ? dataList.get(0) : choice).setSelect(true);
        notifyDataSetChanged();
    }

    /** Shows only the first row of the grid. */
    public void setOneLine(boolean oneLine) {
        this.oneLine = oneLine;
        notifyDataSetChanged();
    }
}
