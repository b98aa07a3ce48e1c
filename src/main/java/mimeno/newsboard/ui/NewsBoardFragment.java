package mimeno.newsboard.ui;

import android.app.Activity;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.common.ModuleMainFragmentTitleParams;
import mimeno.newsboard.invokeitems.GetCategoryNewsListInvokeItem;
import mimeno.newsboard.invokeitems.GetUserNewsCategories;
import mimeno.newsboard.invokeitems.MarkReadCategoryNews;
import mimeno.newsboard.models.News;
import mimeno.newsboard.models.NewsCategory;
import mimeno.newsboard.models.UpdateEntity;
import mimeno.newsboard.ui.adapter.BannerNewsAdapter;
import mimeno.newsboard.ui.adapter.NewsAdapter;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.ui.BOFragment;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.GuidePageActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.view.CirclePageIndicator;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.handmark.pulltorefresh.library.GetDataType;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class NewsBoardFragment extends BOFragment implements TabHost.TabContentFactory {
	/**
	 * Page size for both list and banner requests.
	 */
	private final static int COUNT = 20;
	private View container;
	private ViewPager headerDataView;
	private TextView noNewsView;
	private LinearLayout listHeader;
	private PullToRefreshListView mListView;
	private CirclePageIndicator mIndicator;

	private Activity _hostActivity;
	private TabHost tabHost;

	private NewsAdapter newsAdapter;
	private BannerNewsAdapter bannerNewsAdapter;
	private ArrayList<NewsCategory> _categorys;

	/**
	 * Ids of categories with unread news. Selecting one of these fetches it from the server and
	 * then marks it read.
	 */
	private ArrayList<Guid> hasUnreadIds = new ArrayList<Guid>();
	private Guid currentNewsCategoryId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news_broad, container, false);
		initActionBarView();
		// _hostActivity is set in onAttach, which runs before onCreateView.
		bannerNewsAdapter = new BannerNewsAdapter(_hostActivity, DensityUtils.getScreenWidth(_hostActivity));
		noNewsView = (TextView) rootView.findViewById(R.id.no_news_text);

		mListView = (PullToRefreshListView) rootView.findViewById(R.id.news_list);
		// initListView uses mListView, so it must run after the lookup above.
		initListView();
		tabHost = (TabHost) rootView.findViewById(R.id.tabHost);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String s) {
				// A category in hasUnreadIds is loaded through getCategoryNewsServer, which marks
				// it read on success; any other category uses the cached path and the FIRST_GET
				// type. The banner is always reloaded from offset 0.
				currentNewsCategoryId = Guid.parse(s);
				getBannerCategoryNews(currentNewsCategoryId, 0, COUNT);
				if (hasUnreadIds.contains(currentNewsCategoryId)) {
					getCategoryNewsServer(currentNewsCategoryId, COUNT, GetDataType.REGET);
				} else {
					getCategoryNews(currentNewsCategoryId, COUNT, GetDataType.FIRST_GET);
				}
			}

		});

		// setup() must run before any addTab on a TabHost found by id. getCategories adds tabs
		// only after it.
		tabHost.setup();
		getCategories();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Setting the adapter again on resume shows counts changed while another screen was open.
		newsAdapter.notifyDataSetChanged();
		mListView.setAdapter(newsAdapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_hostActivity = activity;
		// These three observers are removed in onDestroy with the same numbers; any change must be
		// made in both places.
		NotificationCenter.getInstance().addObserver(9055, readCountObserver);
		NotificationCenter.getInstance().addObserver(9056, commentCountObserver);
		NotificationCenter.getInstance().addObserver(8274, refreshNewsObserver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void initActionBarView() {
		setActionBarFromApplication(((BaseActivity) _hostActivity).getTitleBar());
		((BaseActivity) _hostActivity).getTitleBar().setVisibility(View.VISIBLE);
		((BaseActivity) _hostActivity).getTitleBar().clearTitleView();
		((BaseActivity) _hostActivity).getTitleBar().clearRightView();
	}

	private void setActionBarFromApplication(AbTitleBar abTitleBar) {
		try {
			ModuleMainFragmentTitleParams moduleApplication = NewsBoardApplication.getApplicationInstance(_hostActivity);
			if (moduleApplication != null) {
				String title = moduleApplication.title;
				abTitleBar.setTitleText(title);
				abTitleBar.setBackgroundDrawable(getResources().getDrawable(moduleApplication.actionBarBackgroundResourceId));
				int iconResource = moduleApplication.actionBarIconResourceId;
				int iconActionBarResource = moduleApplication.actionBarResourceId;
				if (iconResource != 0) {
					abTitleBar.setLogo(iconActionBarResource);
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	private Observer readCountObserver = new Observer() {

		@Override
		public void update(Observable observable, final Object data) {
			// The payload is a news id. The matching item's page views rise by one; the list is
			// refreshed even when no item matches.
			if (data != null) {
				Guid newsId = (Guid) data;
				ArrayList<News> newses = newsAdapter.getData();
				if (newses != null) {
					News currentNews = null;
					for (News news : newses) {
						if (news.id.equals(newsId)) {
							currentNews = news;
							break;
						}
					}
					if (currentNews != null) {
						currentNews.pageViews += 1;
					}
					newsAdapter.notifyDataSetChanged();
				}
			}

		}
	};

	private Observer commentCountObserver = new Observer() {

		@Override
		public void update(Observable observable, final Object data) {
			if (data != null) {
				// The payload is an UpdateEntity; its update count is added to the matching item's
				// comment count.
				UpdateEntity entity = (UpdateEntity) data;
				Guid newsId = entity.getNewsId();
				ArrayList<News> newses = newsAdapter.getData();
				if (newses != null) {
					News currentNews = null;
					for (News news : newses) {
						if (news.id.equals(newsId)) {
							currentNews = news;
							break;
						}
					}
					if (currentNews != null) {
						currentNews.commentCount += entity.getUpdateCount();
					}
					newsAdapter.notifyDataSetChanged();
				}
			}

		}
	};
	/**
	 * The payload is a category id. A null or empty id is ignored; otherwise the category is
	 * marked unread and its dot shown, so the next selection of that tab reloads from the server.
	 */
	private Observer refreshNewsObserver = new Observer() {
		@Override
		public void update(Observable observerable, final Object data) {
			Guid categoryId = (Guid) data;
			if (!Guid.isNullOrEmpty(categoryId)) {
				hasUnreadIds.add(categoryId);
				updateTabHostUnread(categoryId);
			}
		}
	};

	@Override
	public void refreshFragmentData() {
		// Categories are reloaded only when none have been loaded yet.
		if (_categorys == null || _categorys.size() == 0) {
			getCategories();
		}
	}

	public void getCategories() {
		NewsBoardApplication.getNewsEngine().invokeAsync(new GetUserNewsCategories(DirectoryConfiguration.getUserId(_hostActivity)), 4, true,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean isCache) {
						LoadingView.dismiss();
						// The callback can arrive after onDestroy has nulled tabHost; it then
						// returns without touching the views.
						if (_hostActivity == null || tabHost == null) {
							return;
						}
						// Tabs are cleared before the rebuild so a repeated load adds no
						// duplicates. If the response has no categories, the tab host is left
						// empty and _categorys keeps its old value.
						tabHost.clearAllTabs();
						GetUserNewsCategories.NewsCategories newsCategories = ((GetUserNewsCategories) httpInvokeItem).getOutput();
						ArrayList<NewsCategory> categories = (ArrayList<NewsCategory>) newsCategories.getNewCategories();
						if (categories != null && categories.size() > 0) {
							_categorys = categories;
							for (NewsCategory category : categories) {
								View singleTabView = LayoutInflater.from(_hostActivity).inflate(R.layout.layout_new_categorys_item, null);
								TextView textView = (TextView) singleTabView.findViewById(R.id.tab_text);
								textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
								textView.setText(category.name);

								ImageView unreadDotView = (ImageView) singleTabView.findViewById(R.id.unread_dot_view);
								// The tag is the category id string; updateTabHost and
								// updateTabHostUnread find this dot by that tag, so both must use
								// Guid.toString of the same id.
								unreadDotView.setTag(category.id.toString());
								if (category.unreadCount > 0) {
									unreadDotView.setVisibility(View.VISIBLE);

									if (!hasUnreadIds.contains(category.id)) {
										hasUnreadIds.add(category.id);
									}
								} else {
									unreadDotView.setVisibility(View.GONE);
								}
								// The tab tag is the category id string; onTabChanged and both
								// pull listeners turn it back into a Guid with Guid.parse.
								TabHost.TabSpec tabSpec = tabHost.newTabSpec(category.id.toString()).setIndicator(singleTabView).setContent(NewsBoardFragment.this);
								tabHost.addTab(tabSpec);
							}
							tabHost.getTabWidget().setDividerDrawable(R.drawable.transparent);
							tabHost.setCurrentTab(0);
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem httpInvokeItem, boolean isCache) {
						// A failed cache read shows the loading view. Only a non-cache failure
						// dismisses it, shows the toast and ends any pull-to-refresh.
						if (isCache) {
							LoadingView.show(_hostActivity, _hostActivity);
						} else {
							LoadingView.dismiss();
							Toast.makeText(_hostActivity, _hostActivity.getResources().getString(R.string.network_disable), Toast.LENGTH_SHORT).show();
							if (mListView != null) {
								mListView.onRefreshComplete();
							}
						}
					}
				});
	}

	public void getCategoryNews(Guid newsCategoryId, int count, final GetDataType getDataType) {
		// LOAD_MORE starts after the items already loaded; FIRST_GET and REGET start again from 0.
		// With 20 items loaded, LOAD_MORE asks for start 20 and count 20.
		int start = newsAdapter.getCount();
		if (getDataType == GetDataType.FIRST_GET) {
			start = 0;
		}
		if (getDataType == GetDataType.REGET) {
			start = 0;
		}
		GetCategoryNewsListInvokeItem invokeItem = new GetCategoryNewsListInvokeItem(newsCategoryId, start, count, false);
		NewsBoardApplication.getNewsEngine().invokeAsync(invokeItem, 4, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean isCache) {
				if (tabHost == null) {
					return;
				}
				if (isAdded()) {
					ArrayList<News> newses = ((GetCategoryNewsListInvokeItem) httpInvokeItem).getOutput();
					if (getDataType == GetDataType.FIRST_GET) {
						newsAdapter.setData(newses);
						mListView.getRefreshableView().setSelection(0);
					} else if (getDataType == GetDataType.REGET) {
						newsAdapter.setData(newses);
						mListView.onRefreshComplete();
					} else if (getDataType == GetDataType.LOAD_MORE) {
						if (newses.isEmpty()) {
							Toast.makeText(_hostActivity, _hostActivity.getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
						}
						newsAdapter.addData(newses);
						mListView.onRefreshComplete();
					}

					// The empty text shows only when both the response and the adapter are empty,
					// so an empty LOAD_MORE page keeps the list visible.
					if (newses.size() > 0 || newsAdapter.getCount() > 0) {
						noNewsView.setVisibility(View.GONE);
					} else {
						noNewsView.setVisibility(View.VISIBLE);
					}
				}
				// The guide page opens only when the current tab view is a TextView whose text
				// matches one of the two strings and the matching preference flag is not set. The
				// preferences map is checked for null before it is read.
				if (tabHost.getCurrentTabView() instanceof TextView) {
					@SuppressWarnings("deprecation")
					TextView textView = (TextView) tabHost.getCurrentTabView();
					// 首次进入时显示引导页
					@SuppressWarnings("deprecation")
					String hint = getString(R.string.news_head);
					if (textView.getText().equals(hint) && CollaborationHeart.getUserPreferencesMap(_hostActivity) != null
							&& !CollaborationHeart.getUserPreferencesMap(_hostActivity).getBoolean("userGuideNewsList")) {
						Intent intent = new Intent(_hostActivity, GuidePageActivity.class);
						intent.putExtra("ioffice_type", 5);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						_hostActivity.startActivity(intent);
					} else if (textView.getText().equals(getString(R.string.news_ioffice_playground)) && CollaborationHeart.getUserPreferencesMap(_hostActivity) != null
							&& !CollaborationHeart.getUserPreferencesMap(_hostActivity).getBoolean("userGuideNewsPlayground")) {
						Intent intent = new Intent(_hostActivity, GuidePageActivity.class);
						intent.putExtra("ioffice_type", 6);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						_hostActivity.startActivity(intent);
					}
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem httpInvokeItem, boolean isCache) {

			}
		});
	}

	/**
	 * Same offset rules as getCategoryNews. It shows the loading view and marks the category read
	 * once the list has loaded.
	 */
	public void getCategoryNewsServer(Guid newsCategoryId, int count, final GetDataType getDataType) {
		int start = newsAdapter.getCount();
		if (getDataType == GetDataType.FIRST_GET) {
			start = 0;
		}
		if (getDataType == GetDataType.REGET) {
			start = 0;
		}
		// The loading view is dismissed on success and on a non-cache failure; a cache failure
		// leaves it showing.
		LoadingView.show(_hostActivity, _hostActivity);
		GetCategoryNewsListInvokeItem invokeItem = new GetCategoryNewsListInvokeItem(newsCategoryId, start, count, false);
		NewsBoardApplication.getNewsEngine().invokeAsync(invokeItem, 3, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean isCache) {
				LoadingView.dismiss();
				if (tabHost == null) {
					return;
				}
				if (isAdded()) {
					ArrayList<News> newses = ((GetCategoryNewsListInvokeItem) httpInvokeItem).getOutput();
					if (getDataType == GetDataType.FIRST_GET) {
						newsAdapter.setData(newses);
						mListView.getRefreshableView().setSelection(0);
					} else if (getDataType == GetDataType.REGET) {
						newsAdapter.setData(newses);
						mListView.onRefreshComplete();
					} else if (getDataType == GetDataType.LOAD_MORE) {
						if (newses.isEmpty()) {
							Toast.makeText(_hostActivity, _hostActivity.getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
						}
						newsAdapter.addData(newses);
						mListView.onRefreshComplete();
					}

					if (newses.size() > 0 || newsAdapter.getCount() > 0) {
						noNewsView.setVisibility(View.GONE);
					} else {
						noNewsView.setVisibility(View.VISIBLE);
					}
					// A category is marked read only after its list has loaded from this request.
					markReadViaNewsId();
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem httpInvokeItem, boolean isCache) {
				if (!isCache) {
					LoadingView.dismiss();
					mListView.onRefreshComplete();
				}
			}
		});
	}

	public void getBannerCategoryNews(final Guid newsCategoryId, int start, int count) {
		// The last argument is true for banner requests and false for list requests.
		GetCategoryNewsListInvokeItem invokeItem = new GetCategoryNewsListInvokeItem(newsCategoryId, start, count, true);
		NewsBoardApplication.getNewsEngine().invokeAsync(invokeItem, 4, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean isCache) {
				if (_hostActivity == null || tabHost == null) {
					return;
				}
				ArrayList<News> newses = ((GetCategoryNewsListInvokeItem) httpInvokeItem).getOutput();
				bannerNewsAdapter.setData(newses);
				setHeaderAdapter(bannerNewsAdapter);
			}

			@Override
			public void handleFailure(HttpInvokeItem httpInvokeItem, boolean isCache) {
			}
		});
	}

	public void getBannerCategoryNewsServer(final Guid newsCategoryId, int start, int count) {
		LoadingView.show(_hostActivity, _hostActivity);
		GetCategoryNewsListInvokeItem invokeItem = new GetCategoryNewsListInvokeItem(newsCategoryId, start, count, true);
		NewsBoardApplication.getNewsEngine().invokeAsync(invokeItem, 3, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean isCache) {
				LoadingView.dismiss();
				if (_hostActivity == null || tabHost == null) {
					return;
				}
				ArrayList<News> newses = ((GetCategoryNewsListInvokeItem) httpInvokeItem).getOutput();
				bannerNewsAdapter.setData(newses);
				setHeaderAdapter(bannerNewsAdapter);
			}

			@Override
			public void handleFailure(HttpInvokeItem httpInvokeItem, boolean isCache) {
				if (!isCache) {
					LoadingView.dismiss();
					Toast.makeText(_hostActivity, _hostActivity.getResources().getString(R.string.network_disable), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public View createTabContent(String s) {
		// Every tab's content is an empty TextView. The list and banner are shared by all tabs and
		// reloaded when the tab changes.
		return new TextView(_hostActivity);
	}

	private void initListView() {
		LayoutInflater mInfalter = LayoutInflater.from(_hostActivity);
		listHeader = (LinearLayout) mInfalter.inflate(R.layout.news_list_header_group, null);
		container = listHeader.findViewById(R.id.banner_news_container);
		headerDataView = (ViewPager) listHeader.findViewById(R.id.banner_news_view);
		mIndicator = (CirclePageIndicator) listHeader.findViewById(R.id.indicator);
		// The header is added before setAdapter, which older ListView versions require.
		mListView.getRefreshableView().addHeaderView(listHeader);

		newsAdapter = new NewsAdapter(_hostActivity);
		newsAdapter.notifyDataSetChanged();
		mListView.setAdapter(newsAdapter);
		// Pulling down reloads the list and banner from the server; pulling up appends the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(_hostActivity, NewsDetailActivity.class);
				// 记录信息通知Activity
				intent.putExtra("News", (News) arg0.getItemAtPosition(arg2));
				intent.putExtra("NewsId", ((News) arg0.getItemAtPosition(arg2)).id);
				startActivity(intent);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(_hostActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新上次刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				String currCategoryId = tabHost.getCurrentTabTag();
				// With no current tab, the categories have not loaded, so they are fetched again
				// and the refresh gesture ends at once.
				if (TextUtils.isEmpty(currCategoryId)) {
					getCategories();
					mListView.onRefreshComplete();
				} else {
					currentNewsCategoryId = Guid.parse(currCategoryId);
					getCategoryNewsServer(currentNewsCategoryId, COUNT, GetDataType.REGET);
					getBannerCategoryNewsServer(currentNewsCategoryId, 0, COUNT);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(_hostActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				String currCategoryId = tabHost.getCurrentTabTag();
				if (TextUtils.isEmpty(currCategoryId)) {
					mListView.onRefreshComplete();
				} else {
					currentNewsCategoryId = Guid.parse(currCategoryId);
					getCategoryNews(currentNewsCategoryId, COUNT, GetDataType.LOAD_MORE);
				}
			}
		});
	}

	public void setHeaderAdapter(PagerAdapter pagerAdapter) {
		headerDataView.setAdapter(pagerAdapter);
		mIndicator.setViewPager(headerDataView);
		// The banner container is 240dp tall when there are pages and 0 tall to hide it. The
		// indicator is hidden for a single page, and its visibility is left alone when there are
		// no pages.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
		if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
			lp.height = DensityUtils.dp2px(240);

		} else {
			lp.height = 0;
		}

		if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
			if (pagerAdapter.getCount() == 1) {
				mIndicator.setVisibility(View.GONE);
			} else {
				mIndicator.setVisibility(View.VISIBLE);
			}
		}
		container.setLayoutParams(lp);
	}

	/**
	 * 设置该分类已阅读
	 */
	private void markReadViaNewsId() {
		MarkReadCategoryNews markReadNews = new MarkReadCategoryNews(DirectoryConfiguration.getUserId(_hostActivity), currentNewsCategoryId);
		NewsBoardApplication.getNewsEngine().invokeAsync(markReadNews, 3, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean isCache) {
				MarkReadCategoryNews.MarkReadResult readResult = ((MarkReadCategoryNews) httpInvokeItem).getOutput();
				// Only code 0 counts as success. The dot is hidden, 9033 is posted when the server
				// cleared the notification flag, and the category leaves hasUnreadIds, so later
				// selections of that tab take the non-server path.
				if (readResult.code == 0) {
					updateTabHost(currentNewsCategoryId);
					if (readResult.NotificationFlagCleared) {
						NotificationCenter.getInstance().postNottification(9033, null);
					}
					if (hasUnreadIds.contains(currentNewsCategoryId)) {
						hasUnreadIds.remove(currentNewsCategoryId);
					}
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem httpInvokeItem, boolean isCache) {
			}
		});
	}

	@Override
	public void onDestroy() {
		// With these fields nulled, late network callbacks reach their tabHost null checks and
		// return.
		tabHost = null;
		mListView = null;
		newsAdapter = null;
		bannerNewsAdapter = null;
		noNewsView = null;
		listHeader = null;
		headerDataView = null;
		mIndicator = null;
		container = null;

		NotificationCenter.getInstance().removeObserver(9055, readCountObserver);
		NotificationCenter.getInstance().removeObserver(9056, commentCountObserver);
		NotificationCenter.getInstance().removeObserver(8274, refreshNewsObserver);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void updateTabHost(Guid newsCategoryId) {
		if (tabHost != null) {
			int index = tabHost.getCurrentTab();
			TabWidget tabWidget = tabHost.getTabWidget();
			// The current focusability is saved, tab descendants are blocked from taking focus
			// while the current tab is re-selected, and the saved value is restored right after,
			// so the widget's setting is left unchanged.
			int childCount = tabWidget.getDescendantFocusability();
			tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			tabHost.setCurrentTab(index);
			tabWidget.setDescendantFocusability(childCount);

			// Only the current tab's indicator is searched for the dot tagged with the category
			// id, so a dot on any other tab stays as it is.
			ViewGroup v = (ViewGroup) tabHost.getTabWidget().getChildAt(index);

			for (int i = 0; i < v.getChildCount(); i++) {
				View view = v.getChildAt(i);
				View dot = view.findViewWithTag(newsCategoryId.toString());
				if (dot != null) {
					dot.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 更新该分类有新闻
	 */

	private void updateTabHostUnread(Guid categoryId) {
		// All tabs are searched for the dot tagged with this id; the search stops at the first
		// match.
		if (tabHost != null) {
			TabWidget tabWidget = tabHost.getTabWidget();
			int tabCount = tabWidget.getTabCount();
			for (int i = 0; i < tabCount; i++) {
				ViewGroup v = (ViewGroup) tabWidget.getChildAt(i);
				View dot = v.findViewWithTag(categoryId.toString());
				if (dot != null) {
					dot.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}
}
