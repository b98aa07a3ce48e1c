/*
 * Lists shop products by their localized name and description. Tapping a row opens that product's
 * template preview through DCUIHelper with the MANAGE_REPORT_TO_PREVIEW request code.
 */
package mimeno.datacube.ui.adapter;

import android.content.Context;
import android.view.View;

import mimeno.datacube.entity.Product;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCConstantUtils;
import mimeno.datacube.ui.utils.DCUIHelper;

import com.handmark.pulltorefresh.library.internal.Utils;

/** Shop products: name and description; a row opens the product's preview. */
public class TeamplatesShopAdapter extends DCAdapter<Product> {
    public TeamplatesShopAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, final Product item, int position) {
        holder.setViewText(R.id.tvName, item.getLocalization().getName());
        holder.setViewText(R.id.tvDescription, item.getLocalization().getDescription());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap too soon after the last one is ignored, so a double tap opens one preview,
                // not two.
                if (!Utils.isFastDoubleClick()) {
                    DCUIHelper.showPreviewTemplates(getContext(), DCConstantUtils.RequestCode.MANAGE_REPORT_TO_PREVIEW, item);
                }
            }
        });
    }
}
