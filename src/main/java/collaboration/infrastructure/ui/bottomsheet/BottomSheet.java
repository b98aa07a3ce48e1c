/*
 * The builder inflates a menu resource into a Menu, shows each item as a grid cell with its title
 * under its icon, and puts the grid in a title-less dialog pinned to the bottom of the window.
 * show does all the building, so every builder setting must be made before it is called. The
 * single listener hears of the opening, of the item chosen and of every close.
 */
package collaboration.infrastructure.ui.bottomsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import collaboration.infrastructure.ui.R;

/**
 * A sheet at the bottom of the screen with the items of a menu resource (icon and title), in a grid
 * or a list; choosing one closes it and tells the listener.
 */
public class BottomSheet extends Dialog {

    private BottomSheet(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity activity;
        private final int menuRes;
        private boolean grid;
        private BottomSheetListener listener;

        public Builder(Activity activity, int menuRes) {
            this.activity = activity;
            this.menuRes = menuRes;
        }

        /** Items side by side, three a row. */
        public Builder grid() {
            grid = true;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet show() {
            // A PopupMenu over a throwaway view is used only to obtain an empty Menu object for
            // the inflater to fill; the popup itself is never shown.
            final Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
            activity.getMenuInflater().inflate(menuRes, menu);
            final BottomSheet sheet = new BottomSheet(activity);
            // This must come before setContentView, since a window feature cannot be requested
            // once content has been added.
            sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
            GridView items = (GridView) activity.getLayoutInflater().inflate(R.layout.bottom_sheet, null);
            // Three columns after grid(), otherwise one, which makes the same GridView behave as a
            // list.
            items.setNumColumns(grid ? 3 : 1);
            items.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return menu.size();
                }

                @Override
                public MenuItem getItem(int position) {
                    return menu.getItem(position);
                }

                @Override
                public long getItemId(int position) {
                    return menu.getItem(position).getItemId();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled cell is reused and only its text and top icon are replaced; a new
                    // cell is inflated without attaching it, because the GridView adds it itself.
                    TextView view = (TextView) (convertView != null ? convertView
                            : activity.getLayoutInflater().inflate(R.layout.bottom_sheet_item, parent, false));
                    view.setText(getItem(position).getTitle());
                    view.setCompoundDrawablesWithIntrinsicBounds(null, getItem(position).getIcon(), null, null);
                    return view;
                }
            });
            items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The sheet closes before the listener hears of the item, and closing also
                    // runs the dismiss listener set below, so a choice leads to onSheetDismissed
                    // as well.
                    sheet.dismiss();
                    if (listener != null) {
                        listener.onSheetItemSelected(menu.getItem(position));
                    }
                }
            });
            sheet.setContentView(items);
            // This runs on every close of the dialog, whatever caused it.
            sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onSheetDismissed();
                    }
                }
            });
            Window window = sheet.getWindow();
            window.setGravity(Gravity.BOTTOM);
            sheet.show();
            // Called after show(); the sheet spans the full width and is only as tall as its
            // items.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // onSheetShown is called straight after show() returns, on the same thread.
            if (listener != null) {
                listener.onSheetShown();
            }
            return sheet;
        }
    }
}
