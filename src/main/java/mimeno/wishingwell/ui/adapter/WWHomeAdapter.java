/*
 * Backs a list of the user's wishes. setData replaces the rows with a first page and addData
 * appends a later page, and each of them notifies the view. getView fills a new or recycled row
 * from the UserWish at that position.
 */
package mimeno.wishingwell.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mimeno.wishingwell.model.UserWish;
import mimeno.wishingwell.model.Wish;
import mimeno.wishingwell.model.WishStatus;
import mimeno.wishingwell.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a wish list: the wish's kind (its brief title), subject and status, and the number
 * of its logs the user has not read.
 */
public class WWHomeAdapter extends BaseAdapter {
    /**
     * Indexed by WishStatus.toInt(), so the order must match it: 0 draft, 1 processing, 2
     * approved, 3 rejected, 4 cancelled.
     */
    private static final int[] STATUS_NAMES = {R.string.ww_status_draft, R.string.ww_status_processing,
            R.string.ww_status_approved, R.string.ww_status_rejected, R.string.ww_status_cancelled};

    private final Context context;
    private final List<UserWish> userWishes = new ArrayList<UserWish>();

    public WWHomeAdapter(Context context) {
        this.context = context;
    }

    /** The name of the wish's status. */
    public static int statusName(WishStatus status) {
        // A toInt value of 2 yields ww_status_approved; any value outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        return STATUS_NAMES[status.toInt()];
    }

    public void setData(List<UserWish> wishes) {
        userWishes.clear();
        userWishes.addAll(wishes);
        notifyDataSetChanged();
    }

    public void addData(List<UserWish> wishes) {
        userWishes.addAll(wishes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userWishes.size();
    }

    @Override
    public UserWish getItem(int position) {
        return userWishes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row view is inflated once and then reused. Every field below is set on each bind, so a
        // reused row shows nothing of its previous wish.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ww_home_item, null);
        }
        UserWish userWish = getItem(position);
        Wish wish = userWish.getWish();
        ((TextView) convertView.findViewById(R.id.ww_home_item_title)).setText(wish.deserializeBriefInformation().getTitle());
        ((TextView) convertView.findViewById(R.id.ww_home_item_subject)).setText(wish.getSubject());
        ((TextView) convertView.findViewById(R.id.ww_home_item_status)).setText(statusName(wish.getStatus()));
        TextView unread = (TextView) convertView.findViewById(R.id.ww_home_item_unread);
        unread.setText(String.valueOf(userWish.getUnreadLogCount()));
        // Hidden, rather than showing 0, when nothing is unread.
        unread.setVisibility(userWish.getUnreadLogCount() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
