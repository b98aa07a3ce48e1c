/*
 * Directory user search screen built on SearchBaseActivity. Typing without submitting fills the
 * history list with the stored keys that DirectorySearchHistoryHelper.loadTopTenKey returns for
 * the text. Submitting records the key and runs a server-side user search, and its results replace
 * the list's adapter. Tapping a result row opens UserDetailActivity for that user.
 */
package collaboration.infrastructure.ui;

import android.common.DensityUtils;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.invokeitems.SearchUser;
import collaboration.infrastructure.ui.adapter.UserAdapter;
import collaboration.infrastructure.ui.searchhistory.DirectorySearchHistoryHelper;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends SearchBaseActivity {
	/**
	 * Kept so the asynchronous success callback can build a UserAdapter.
	 */
	private LayoutInflater inflater;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAbTitleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_iface_bg));
		mAbTitleBar.setTitleText(R.string.action_directory_search);
		// The hint asks for a name, an email address or a mobile number.
		searchView.setQueryHint("请输入姓名、邮箱或手机号");

		inflater = LayoutInflater.from(this);

		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchActivity.this,
						UserDetailActivity.class);
				Bundle bundle = new Bundle();
				// The id comes from the adapter's item at the tapped position and travels as the
				// serializable UserId extra.
				bundle.putSerializable("UserId",
						((UserAdapter) list.getAdapter()).getItem(position).id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void query(String text, boolean submit) {
		super.query(text, submit);

		DirectorySearchHistoryHelper directorySearchHistoryHelper = DirectorySearchHistoryHelper
				.getInstance(this);
		// A submit stores the key and searches; plain typing only refreshes the history
		// suggestions.
		if (submit) {
			directorySearchHistoryHelper.addKey(text);
			startResultActivity(text);
		} else {
			List<String> result = directorySearchHistoryHelper
					.loadTopTenKey(text);
			searchHistory
					.setAdapter(new ArrayAdapter<String>(this,
							R.layout.search_history_list_item, R.id.text,
							result));
		}
	}

	@Override
	protected void startResultActivity(final String searchWords) {
		super.startResultActivity(searchWords);
		// The base class handles its part of the switch to results first, then the server search
		// starts.
		searchKeyword(searchWords);
	}

	private ArrayList<DirectoryUser> filterKeyword(
			ArrayList<DirectoryUser> directoryUsers, String searchWords) {
		ArrayList<DirectoryUser> result = new ArrayList<DirectoryUser>();
		searchWords = searchWords.toUpperCase();
		for (DirectoryUser du : directoryUsers) {
			if (du.mobile.contains(searchWords)) {
				result.add(du);
				continue;
			}

			String name = du.name.toUpperCase();
			if (name.contains(searchWords)) {
				result.add(du);
				continue;
			}

			String namePinyinWbs = DirectoryUser.getIndexString(du.name);

			if (namePinyinWbs.contains(searchWords)) {
				result.add(du);
				continue;
			}

			String englishName = du.englishName.toUpperCase();
			if (englishName.contains(searchWords)) {
				result.add(du);
				continue;
			}

			String email = du.email.toUpperCase();
			if (email.contains(searchWords)) {
				result.add(du);
				continue;
			}
		}
		return result;
	}

	private void searchKeyword(final String searchWords) {
		// The loading dialog opens before the engine is looked up, so the no-engine branch must
		// dismiss it too.
		LoadingView.show(this, this, R.string.dialog_searching);

		SearchUser searchUser = new SearchUser(
				DirectoryConfiguration.getUserId(this), searchWords);

		HttpEngine engine = DirectoryApplication
				.getDirectoryEngineInstance();
		if (engine != null) {
			engine.invokeAsync(searchUser, 4, true,
					new HttpEngineCallback() {
						@Override
						public void handleSuccess(HttpInvokeItem item,
								boolean isCache) {
							LoadingView.dismiss();

							list.setVisibility(View.VISIBLE);
							ArrayList<DirectoryUser> directoryUsers = ((SearchUser) item)
									.getOutput();
							// A new adapter is set even for an empty or null result, which
							// replaces the previous rows, and the toast then reports that no user
							// was found.
							list.setAdapter(new UserAdapter(SearchActivity.this, inflater,
								directoryUsers, DensityUtils.dp2px(50.0F)));

							if (directoryUsers == null
									|| directoryUsers.size() == 0) {
								Toast.makeText(SearchActivity.this,
										getString(R.string.no_user_found),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void handleFailure(
								HttpInvokeItem item, boolean isCache) {
							// A failure is reported only when it did not come from the cache.
							if (!isCache) {
								LoadingView.dismiss();
								Toast.makeText(SearchActivity.this,
										getString(R.string.network_disable),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			LoadingView.dismiss();
			Toast.makeText(this, getString(R.string.loadingdata_http_error),
					Toast.LENGTH_SHORT).show();
		}
	}
}
