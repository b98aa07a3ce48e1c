/*
 * Lists POI search results as rows with a title and a snippet. A check mark appears on the row
 * whose title exactly equals the current located title. setData replaces the items and redraws.
 * setLocatedTitle only stores the title, which is applied the next time rows are bound.
 */
package mimeno.footprintgraph.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mimeno.footprintgraph.ui.R;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class SelectedAddressAdapter extends BaseAdapter {

	private ArrayList<PoiItem> _pois = new ArrayList<PoiItem>();
	private LayoutInflater _inflater;
	private String locatedTitle = "";

	public SelectedAddressAdapter(Context context) {
		super();
		_inflater = LayoutInflater.from(context);
	}

	/**
	 * Copies the items into the adapter's own list, so datas must be non-null.
	 */
	public void setData(List<PoiItem> datas) {
		_pois.clear();
		_pois.addAll(datas);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Does not redraw. Call notifyDataSetChanged afterwards for visible rows to update their
	 * marks.
	 */
	public void setLocatedTitle(String title) {
		locatedTitle = title;
	}

	@Override
	public int getCount() {
		return _pois.size();
	}

	@Override
	public Object getItem(int position) {
		return _pois.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();

			convertView = _inflater.inflate(R.layout.selected_address_list_item,
					null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.snippet = (TextView) convertView.findViewById(R.id.snippet);
			holder.selected = (ImageView) convertView.findViewById(R.id.selected_mark);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PoiItem item = _pois.get(position);
		
		// An empty title clears the text and always hides the mark, so a recycled row cannot keep
		// a stale check.
		if (!TextUtils.isEmpty(item.getTitle())) {
			holder.title.setText(item.getTitle());
			holder.selected.setVisibility(item.getTitle().equals(locatedTitle) ? View.VISIBLE : View.GONE);
		} else {
			holder.title.setText("");
			holder.selected.setVisibility(View.GONE);
		}
		// Cleared when empty so that a recycled row does not keep the previous snippet.
		if (!TextUtils.isEmpty(item.getSnippet())) {
			holder.snippet.setText(item.getSnippet());
		} else {
			holder.snippet.setText("");
		}
		return convertView;
	}

	class Holder {
		TextView title;
		TextView snippet;
		ImageView selected;
	}

}
