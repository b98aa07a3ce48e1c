/*
 * Shows report participants as a grid of user tags whose names come back from the directory
 * repository's callback, so rows start blank. Selection is each item's own flag, so several users
 * can be selected at once. getSelectUserName joins the selected names and cleanSelect clears every
 * flag. setOneLine caps the count at one row of four, as in the tag adapter.
 */
package mimeno.datacube.ui.adapter;

import android.content.Context;

import mimeno.datacube.entity.ReportTemplateParticipant;
import mimeno.datacube.ui.R;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;

import java.util.List;

/** The writers to filter on in the filter popup; any number are selected. */
public class FilterUserAdapter extends DCAdapter<ReportTemplateParticipant> {
    private static final int COLUMNS = 4;
    private boolean oneLine;

    public FilterUserAdapter(Context context, List<ReportTemplateParticipant> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(final BaseViewHolder holder, final ReportTemplateParticipant item, int position) {
        // Blanked first because a recycled row would otherwise show the previous user's name until
        // the lookup answers.
        holder.setViewText(R.id.tvName, "");
        holder.getView(R.id.tvName).setSelected(item.isSelect());
        // Tagging the row with its item lets the callback below drop a late answer once the
        // recycled row shows another participant.
        holder.getConvertView().setTag(R.id.tvName, item);
        CollaborationHeart.getDirectoryRepository().getUser(item.getUserId(), new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser user, boolean isCache) {
                if (holder.getConvertView().getTag(R.id.tvName) == item) {
                    holder.setViewText(R.id.tvName, user.name);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public int getCount() {
        return oneLine ? Math.min(COLUMNS, super.getCount()) : super.getCount();
    }

    /** The names of the selected users that are known now, comma separated. */
    public String getSelectUserName() {
        final StringBuilder names = new StringBuilder();
        for (ReportTemplateParticipant item : dataList) {
            if (item.isSelect()) {
                CollaborationHeart.getDirectoryRepository().getUser(item.getUserId(), new DirectoryRepository.OnUserData() {
                    @Override
                    public void onSuccess(DirectoryUser user, boolean isCache) {
                        // The separator goes only between names: the first append sees an empty
                        // builder, so A then B gives "A, B".
                        names.append(names.length() == 0 ? "" : ", ").append(user.name);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        }
        // Holds only the names whose callbacks have already run; answers arriving after this
        // return are not in the result.
        return names.toString();
    }

    public void cleanSelect() {
        for (ReportTemplateParticipant item : dataList) {
            item.setSelect(false);
        }
        notifyDataSetChanged();
    }

    /** Shows only the first row of the grid. */
    public void setOneLine(boolean oneLine) {
        this.oneLine = oneLine;
        notifyDataSetChanged();
    }
}
