package collaboration.infrastructure.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list of rows grouped in sections (e.g. users by the first letter of their names) whose top keeps
 * showing the section of the first visible row. The adapter tells the sections through
 * PinnedHeaderAdapter.
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter {
        /** The section of the row at this adapter position ("" for none). */
        String getSectionText(int position);
    }

    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.parseColor("#FFEEEEEE"));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof PinnedHeaderAdapter) || position < 0 || position >= adapter.getCount()) {
            return;
        }
        String text = ((PinnedHeaderAdapter) adapter).getSectionText(position);
        if (!TextUtils.isEmpty(text)) {
            float height = textPaint.getTextSize() * 1.6f;
            canvas.drawRect(0, 0, getWidth(), height, backgroundPaint);
            canvas.drawText(text, textPaint.getTextSize(), height * 0.7f, textPaint);
        }
    }
}
