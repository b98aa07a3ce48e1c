package mimeno.wishingwell.ui.cells;

import android.common.Guid;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import mimeno.wishingwell.model.WishLog;

/**
 * A log row's content view for one kind of attachment. The cell builds its view once
 * (onCreateCellView, then onCellViewCreated) inside itself, a LinearLayout, and is then bound to a
 * log again and again with setMessageObject.
 */
public abstract class BaseCell extends LinearLayout {
    protected Context mContext;

    public BaseCell(Context context) {
        super(context);
        mContext = context;
        View cellView = onCreateCellView(context, this);
        addView(cellView);
        onCellViewCreated(context, cellView);
    }

    public abstract View onCreateCellView(Context context, View parent);

    public abstract void onCellViewCreated(Context context, View rootView);

    /** Binds the cell to a log of the wish; each cell keeps what it shows. */
    public void setMessageObject(Guid wishId, WishLog wishLog) {
    }

    /** As setMessageObject(wishId, wishLog), for a cell that needs the row's position too. */
    public void setMessageObject(int position, Guid wishId, WishLog wishLog) {
    }
}
