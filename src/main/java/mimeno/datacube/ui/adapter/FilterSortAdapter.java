package mimeno.datacube.ui.adapter;

import android.content.Context;

import mimeno.datacube.entity.Sort;
import mimeno.datacube.ui.R;

/** The sort orders to choose from in the filter bar. */
public class FilterSortAdapter extends DCAdapter<Sort> {
    public FilterSortAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, Sort item, int position) {
        holder.setViewText(R.id.tvName, item.getSortName());
    }
}
