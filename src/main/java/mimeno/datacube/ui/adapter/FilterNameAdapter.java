/*
 * Lists report templates for picking one in the filter bar, with each row's tvName showing the
 * name of the template the item wraps.
 */
package mimeno.datacube.ui.adapter;

import android.content.Context;

import mimeno.datacube.entity.UserReportTemplate;
import mimeno.datacube.ui.R;

/** The templates to choose from in the filter bar. */
public class FilterNameAdapter extends DCAdapter<UserReportTemplate> {
    public FilterNameAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, UserReportTemplate item, int position) {
        holder.setViewText(R.id.tvName, item.getReportTemplate().getName());
    }
}
