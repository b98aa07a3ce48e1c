package mimeno.taskforce.ui;

import android.app.Activity;
import android.common.DensityUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mimeno.taskforce.ui.adapter.SectionController;
import mimeno.taskforce.ui.adapter.TodoListDragSortAdapter;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;

import com.garmedor.taskforce.entity.CheckPoint;
import com.handmark.pulltorefresh.library.internal.Utils;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class DragSortTodoListActivity extends BaseActivity {
	private String TAG = DragSortTodoListActivity.class.getName();

	private Activity mActivity;
	private Context mContext;
	private DragSortListView dsl;
	private List<CheckPoint> checkPoints;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_todo_list_drag_sort_layout);

		mActivity = this;
		mContext = getApplication();

		initData();
		initActionBar();
		initView();
	}

	private void initActionBar() {
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(getString(R.string.todo_list_drag_sort_title));
		mAbTitleBar.getLogoText().setVisibility(View.VISIBLE);
		mAbTitleBar.getLogoText()
				.setText(R.string.todo_list_drag_sort_title_bar_left_cancel);
		mAbTitleBar.getLogoText().setTextSize(18);
		mAbTitleBar.getLogoText().setTextColor(getResources().getColor(R.color.itask));
		mAbTitleBar.getLogoText().setPadding(
				DensityUtils.px2dp(40), 0, 0, 0);
		mAbTitleBar.getLogoText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated taps reported by Utils.isFastDoubleClick are ignored, so the screen is
				// not left twice.
				if (Utils.isFastDoubleClick()) {
					return;
				}

				onBackPressed();
			}
		});

		TextView rightTv = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rightTv.setPadding(0, 0, DensityUtils.px2dp(40), 0);
		rightTv.setLayoutParams(params);
		rightTv.setText(R.string.todo_list_drag_sort_complete);
		rightTv.setTextColor(getResources().getColor(R.color.itask));
		rightTv.setTextSize(18);
		mAbTitleBar.clearRightView();
		mAbTitleBar.addRightView(rightTv);
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick()) {
					return;
				}
				Intent data = new Intent();
				// The cast holds because the list came from getParcelableArrayListExtra, and any
				// removals made in remove are included.
				data.putParcelableArrayListExtra("CheckPoints",
						(ArrayList<? extends Parcelable>) checkPoints);
				setResult(Activity.RESULT_OK, data);

				finish();
			}
		});
	}

	private void initData() {
		checkPoints = getIntent().getParcelableArrayListExtra("CheckPoints");
	}

	private void initView() {
		dsl = (DragSortListView) findViewById(R.id.dsl);
		final TodoListDragSortAdapter adapter = new TodoListDragSortAdapter(mActivity);
		// The adapter receives drops, so reordering is handled inside it.
		dsl.setDropListener(adapter);
		dsl.setAdapter(adapter);

		adapter.setData(checkPoints);
		
		final SectionController sectionController = new SectionController(dsl, adapter, mActivity);  
        dsl.setFloatViewManager(sectionController);  
        dsl.setOnTouchListener(sectionController);  
        dsl.setRemoveListener(new DragSortListView.RemoveListener() {
			
			@Override
			public void remove(int which) {
				Log.i(TAG, "remove which " + which);
				// The item at the reported position is removed first, so the divider position then
				// read from the adapter reflects the shorter list before the redraw.
				checkPoints.remove(which);
				sectionController.setmDivPos(adapter.getDivPosition());
				adapter.notifyDataSetChanged();
			}
		});
	}
}
