/*
 * Shows reports with their subject, creator name and formatted creation time; tapping a row opens
 * that report's details, guarded against fast double clicks. The creator name arrives
 * asynchronously from the directory repository. The row view is therefore tagged with its item,
 * and the callback writes the name only if the view still carries that same item.
 */
package mimeno.datacube.ui.adapter;

import android.content.Context;
import android.view.View;

import mimeno.datacube.entity.Report;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCDateTimeUtils;
import mimeno.datacube.ui.utils.DCUIHelper;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;

import com.handmark.pulltorefresh.library.internal.Utils;

import java.util.List;

public class IWriteReportAdapter extends DCAdapter<Report> {

    public IWriteReportAdapter(Context context, List<Report> data, int resource) {
        super(context, data, resource);
    }

    public IWriteReportAdapter(Context context, int layout) {
        super(context, layout);
    }

    @Override
    public void convert(final BaseViewHolder holder, final Report item, int position) {
        holder.setViewText(R.id.tvFormTypeName, item.getSubject());

        // Marks which report this recycled row currently shows; a late callback for an earlier
        // item fails the identity check and is dropped.
        holder.getConvertView().setTag(R.id.tvCreateorName, item);
        CollaborationHeart.getDirectoryRepository().getUser(item.getCreatorUserId(), new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser data, boolean isNewUserData) {
                if (holder.getConvertView().getTag(R.id.tvCreateorName) == item) {
                    holder.setViewText(R.id.tvCreateorName, data.name);
                }
            }

            @Override
            public void onFailure() {
                if (holder.getConvertView().getTag(R.id.tvCreateorName) == item) {
                    // On lookup failure the name is blanked so a recycled row does not keep a
                    // previous creator's name.
                    holder.setViewText(R.id.tvCreateorName, "");
                }

            }
        });
        String time = DCDateTimeUtils.getShowTimeString(item.getCreatedTime());

        holder.setViewText(R.id.tvCreateTime, time);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Utils.isFastDoubleClick()) {
                    DCUIHelper.showReportDetails(getContext(), item);
                }
            }
        });
    }

}
