package collaboration.infrastructure.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mimeno.common.Constants;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.R;
import collaboration.infrastructure.ui.images.BOImageLoader;

/** The user row the directory lists share: section letter, portrait, name, title and selection mark. */
public final class UserRows {
    private UserRows() {
    }

    public static View row(Context context, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.directory_user_item, parent, false);
    }

    /** The index section of a user: the first letter of the name's index text, or "#". */
    public static String section(DirectoryUser user) {
        String index = DirectoryUser.getIndexString(user.name);
        char first = index.length() > 0 ? index.charAt(0) : '#';
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    /** Shows the user; section is the letter to show above the row, or null for none. */
    public static void bind(View row, DirectoryUser user, String section, BOImageLoader loader) {
        TextView sectionText = (TextView) row.findViewById(R.id.section_text);
        sectionText.setVisibility(section == null ? View.GONE : View.VISIBLE);
        sectionText.setText(section);
        ((TextView) row.findViewById(R.id.name)).setText(user == null ? "" : user.name);
        ((TextView) row.findViewById(R.id.user_title)).setText(user == null ? "" : user.title);
        ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
        avatar.setImageResource(R.drawable.default_avatar);
        if (user != null && loader != null && CollaborationHeart.getDirectoryImageHub() != null) {
            loader.DisplayImage(CollaborationHeart.getDirectoryImageHub().getImageUrl(user.portraitId, 7,
                    Constants.portraitSizeS, Constants.portraitSizeS, "png"), avatar);
        }
    }

    /**
     * The selection mark: the selected drawable (the plain selected mark when null), a locked mark,
     * an empty ring, or none.
     */
    public static void mark(View row, boolean visible, boolean selected, boolean enable, Drawable selectedDrawable) {
        ImageView mark = (ImageView) row.findViewById(R.id.select_mark);
        mark.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (selected && enable && selectedDrawable != null) {
            mark.setImageDrawable(selectedDrawable.getConstantState().newDrawable());
        } else if (selected && enable) {
            mark.setImageResource(R.drawable.pick_selected);
        } else {
            mark.setImageResource(selected ? R.drawable.pick_selected_locked : R.drawable.pick_unselected);
        }
    }
}
