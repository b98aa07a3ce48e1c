package mimeno.taskforce.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mimeno.taskforce.ui.R;

import com.garmedor.taskforce.entity.CheckPoint;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The check points of a task as rows that can be dragged into a new order: the open ones first,
 * then the completed ones. The divider position is the first completed row; a row moves only within
 * its own part. The rows are the caller's list itself, so its changes show on the next refresh.
 */
public class TodoListDragSortAdapter extends BaseAdapter implements DragSortListView.DropListener {
    private final Activity activity;
    private List<CheckPoint> checkPoints;

    public TodoListDragSortAdapter(Activity activity) {
        this.activity = activity;
    }

    /** Puts the open check points before the completed ones, keeping each part's order. */
    public void setData(List<CheckPoint> checkPoints) {
        this.checkPoints = checkPoints;
        Collections.sort(checkPoints, new Comparator<CheckPoint>() {
            @Override
            public int compare(CheckPoint lhs, CheckPoint rhs) {
                return Boolean.compare(lhs.isCompleted, rhs.isCompleted);
            }
        });
        notifyDataSetChanged();
    }

    /** The position of the first completed check point (the count of open ones). */
    public int getDivPosition() {
        int position = 0;
        while (position < checkPoints.size() && !checkPoints.get(position).isCompleted) {
            position++;
        }
        return position;
    }

    @Override
    public void drop(int from, int to) {
        int divPosition = getDivPosition();
        if (from < divPosition) {
            to = Math.min(to, divPosition - 1);
        } else {
            to = Math.max(to, divPosition);
        }
        if (from != to) {
            checkPoints.add(to, checkPoints.remove(from));
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return checkPoints == null ? 0 : checkPoints.size();
    }

    @Override
    public CheckPoint getItem(int position) {
        return checkPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.item_todo_list_drag_sort, parent, false));
        CheckPoint checkPoint = checkPoints.get(position);
        textView.setText(checkPoint.content);
        if (checkPoint.isCompleted) {
            textView.setTextColor(Color.GRAY);
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textView.setTextColor(Color.BLACK);
            textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        return textView;
    }
}
