/*
 * Shows a full-screen picker for choosing one or several directory users, and returns the choice
 * to the caller through setResult. Intent extras set single or multi selection, users to hide,
 * preselected ids, colours and the PickType. The type decides whether an external-contacts page
 * exists. renderViewTab loads and sorts users asynchronously and fills the indexed list, then
 * applies the preselected ids. For iTask it first loads external users, whose callback applies
 * those ids. In multi mode every page feeds the shared selectedUsers list, merged with
 * externalSelectedUsers. After each change the bottom avatar strip is cleared and rebuilt, and the
 * submit button's text and enabled state are recomputed. Submitting returns the "users" extra and
 * broadcasts "action.refreshList".
 */
package collaboration.infrastructure.ui;

import android.app.Activity;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.common.Constants;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.ExternalUser.DirectoryExternalUser;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.directory.models.FrequentUser;
import collaboration.infrastructure.invokeitems.ExternalUser.GetUserExternalUsersItem;
import collaboration.infrastructure.invokeitems.GetUsers;
import collaboration.infrastructure.sort.UserSortRule;
import collaboration.infrastructure.ui.adapter.ExternalUserSelectedAdapter;
import collaboration.infrastructure.ui.adapter.SelectedIndexUserAdapter;
import collaboration.infrastructure.ui.adapter.SelectedIndexUserResultAdapter;
import collaboration.infrastructure.ui.adapter.SelectedUser;
import collaboration.infrastructure.ui.adapter.TabAdapter;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.andbase.PickFriendsType;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.ui.util.KeyboardManager;
import collaboration.infrastructure.ui.view.BitmapMemoryImageView;
import collaboration.infrastructure.ui.view.BladeView;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.ui.view.PinnedHeaderListView;
import collaboration.infrastructure.ui.view.PinnedHeaderPullToRefreshListView;
import collaboration.infrastructure.ui.view.SegmentedRadioGroup;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * Handles item clicks for both the indexed list and the search result list. It keeps the hidden
 * TabHost and the ViewPager on the same position in both directions.
 */
public class PickFriendsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	/**
	 * Backs the indexed user list. Its setItemSelected returns the current selection list, which
	 * replaces selectedUsers each time it is called, so that list's contents follow this adapter.
	 */
	private SelectedIndexUserAdapter adapter;

	/**IndexListView adpter 已经选择的用户*/
	private ArrayList<SelectedUser> selectedUsers;

	/**已经选择的外部联系人*/
	private ArrayList<SelectedUser> externalSelectedUsers = new ArrayList<SelectedUser>();

	/**
	 * While this overlay is visible, onItemClick ignores taps and the overlay's own touch listener
	 * swallows every touch.
	 */
	private View loading;
	/**
	 * Hidden when the filtered user list is empty, shown otherwise.
	 */
	private BladeView mBladeView;

	/**
	 * Visible only while a non-empty search keyword is applied. resultListShow mirrors this so
	 * onItemClick knows which adapter a position belongs to.
	 */
	private ListView searchResultList;

	/**已选择图片显示的滚动框*/
	private LinearLayout group;

	/**搜索结果listView adpter*/
	private SelectedIndexUserResultAdapter resultAdapter;

	/**
	 * Full sorted server result, set by renderViewTab; filterUser searches this list.
	 */
	private ArrayList<DirectoryUser> users;

	/**获取数据成功并排完序后的搜索结果数据*/
	private ArrayList<DirectoryUser> searchUserList;

	/**发送好友按钮*/
	private Button submit;

	/** 是否单选*/
	private boolean isSingleSelected;

	/** 是否仅仅只是添加可选择项目*/
	private boolean justAddEnable;

	/** 已选好友id*/
	private ArrayList<Guid> ids;

	/** 过滤掉的Users*/
	private ArrayList<Guid> withoutUsers;

	/** 是否不显示最近使用联系人列表 */
	private boolean noCommon;

    /**
     * 是否需要合并数据集(选相关人)
     */
    private boolean needMerge;

	/** 底部显示图片的尺寸-宽*/
	private int bottomAvatarWidth;

	private SearchView searchView ;

	/** PickFriendsActivity 执行定制化功能类型*/
	private PickFriendsType type = PickFriendsType.NONE;

	/**
	 * Set in onCreate and cleared in onDestroy. Every network callback returns early when it is
	 * null, so no view is touched after destruction.
	 */
	private Activity mActivity;

	/**
	 * Zero means no extra was given, and the default action bar background is used instead.
	 */
	private int actionBarBackgroundResId;
	private int actionBarIconResId;
	/**
	 * Zero falls back to R.color.iface for the selection oval and leaves the blade view colour at
	 * 0.
	 */
	private int mainColorResId;

	private View emptyView;
	private CustomDrawView customDrawView;
	/**
	 * Created only in multi-select mode. refreshSelectedCustom dereferences it and is reached only
	 * from multi-select paths.
	 */
	public SelectedCustomDrawView selectedCustomDawView;
	private FrequentUserAdapter _FrequentUserAdapter;
	private TextView userNoData;

	/**
	 * Holds the avatar strip. It is scrolled to its right end after each rebuild so the newest
	 * avatar shows.
	 */
	private HorizontalScrollView confirmScrollView;
	/**
	 * Pages are added in this order: indexed users, organisation structure, frequent contacts
	 * unless noCommon, then external contacts for iTask only.
	 */
	private CustomViewPager _viewPager;
	private TabHost _tabHost;
	private ArrayList<View> _pageViews = new ArrayList<View>();

	private String title;

	/**
	 * True only after filterUser ran with a non-empty keyword. It is reset when back or the first
	 * segment hides the result list.
	 */
	private boolean resultListShow;

	private ArrayList<SelectedUser> tabSelectUser = new ArrayList<SelectedUser>();

	private ExternalUserSelectedAdapter externalUserSelectedAdapter;//外部联系人tab适配器
	private PinnedHeaderPullToRefreshListView externalUserListView;//外部联系人tab列表
	private BladeView externalUserBladeView;//外部联系人索引栏

	private View externalNoDataView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below. Flags are read first because the
        // segmented control and the pages depend on them.
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.pick_user);
        mActivity = this;

        Intent intent = this.getIntent();

		// Each flag is false unless the extra is present and true.
		isSingleSelected = intent.hasExtra("isSingleSelected") && intent.getBooleanExtra("isSingleSelected",false);
		justAddEnable = intent.hasExtra("justAddEnable") && intent.getBooleanExtra("justAddEnable",false);
		noCommon = intent.hasExtra("noCommon") && intent.getBooleanExtra("noCommon", false);
        needMerge = intent.hasExtra("Merge") && intent.getBooleanExtra("Merge",false);
		// A missing "PickType" extra is read as 0.
		type = PickFriendsType.valueOf(intent.getIntExtra("PickType",0));

		if(intent.hasExtra("title")){
			title = intent.getStringExtra("title");
		}
		if(intent.hasExtra("IconRes")){
			actionBarIconResId = intent.getIntExtra("IconRes",0);
		}
		if(intent.hasExtra("BackgroundRes")){
			actionBarBackgroundResId = intent.getIntExtra("BackgroundRes",0);
		}
		if(intent.hasExtra("MainColorRes")){
			mainColorResId = intent.getIntExtra("MainColorRes",0);
		}
        if(intent.hasExtra("withoutUsers")){
            withoutUsers = (ArrayList<Guid>) intent.getSerializableExtra("withoutUsers");
        }

		// The preselected ids are applied only after the user list arrives, in
		// renderSelectedUsers.
		if(intent.hasExtra("selectedUsers")){
			ids = (ArrayList<Guid>) intent.getSerializableExtra("selectedUsers");
		}
        AbTitleBar mAbTitleBar = this.getTitleBar();
        // The title text area is emptied and replaced by the segmented control that switches
        // pages.
        LinearLayout linearLayout = mAbTitleBar.getTitleTextLayout();
        linearLayout.removeAllViews();
        final RelativeLayout rl_segmentedControl=(RelativeLayout) getLayoutInflater().inflate(R.layout.segmentedcontrol,null);
        // The external-contacts segment exists only for iTask pickers.
        if(type != null&&PickFriendsType.iTask.equals(type)){
            rl_segmentedControl.findViewById(R.id.button_external).setVisibility(View.VISIBLE);
        }else{
            rl_segmentedControl.findViewById(R.id.button_external).setVisibility(View.GONE);
        }
		//隐藏联系人tab
        if(noCommon){
            rl_segmentedControl.findViewById(R.id.button_three).setVisibility(View.GONE);
        }else{
            rl_segmentedControl.findViewById(R.id.button_three).setVisibility(View.VISIBLE);
        }

        rl_segmentedControl.setVisibility(View.VISIBLE);

        final SegmentedRadioGroup segmentedControl = (SegmentedRadioGroup)rl_segmentedControl.findViewById(R.id.segment_text);
		segmentedControl.changeButtonsImages(type);
        // Each segment moves the pager to a fixed page index. In multi mode, pages other than the
        // first hide the search box. The organisation and frequent pages refresh their selection
        // markers from selectedUsers before they are shown.
        segmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group,
                                         int checkedId) {
                if (group == segmentedControl) {
                    if (checkedId == R.id.button_one) {

                        if(isSingleSelected){
							searchView.setVisibility(View.VISIBLE);
                            searchResultList.setVisibility(View.GONE);
                            resultListShow = false;
                            _viewPager.setCurrentItem(0);
                        }else{
							searchView.setVisibility(View.VISIBLE);
							// Multi mode collapses the search box back to its icon when returning
							// to the first page.
							searchView.setIconified(true);

                            searchResultList.setVisibility(View.GONE);
                            resultListShow = false;
                            _viewPager.setCurrentItem(0);
                        }
                    } else if (checkedId == R.id.button_two) {
                        if(isSingleSelected){
                            _viewPager.setCurrentItem(1);
                        }else{
                            searchView.setVisibility(View.GONE);
                            searchResultList.setVisibility(View.GONE);
                            _viewPager.setCurrentItem(1);
                            refreshSelectedCustom();
                        }

                    } else if (checkedId == R.id.button_three) {
                        if(isSingleSelected){
							searchView.setVisibility(View.VISIBLE);
                            searchResultList.setVisibility(View.GONE);
                            _viewPager.setCurrentItem(2);
                        }else{
							searchView.setVisibility(View.GONE);
                            searchResultList.setVisibility(View.GONE);
                            _viewPager.setCurrentItem(2);
                            refreshFrequentUserList();
                        }
                    }else if (checkedId == R.id.button_external) {
                        if(type!=null&&PickFriendsType.iTask.equals(type)){
                            if(isSingleSelected){
								searchView.setVisibility(View.GONE);
                                searchResultList.setVisibility(View.GONE);
                                _viewPager.setCurrentItem(3);
                                // Passing false reloads external users without re-applying the
                                // preselected ids, so the current selection is kept.
                                getExternalUsers(false);//获取最新数据
                            }else{
								searchView.setVisibility(View.GONE);
                                searchResultList.setVisibility(View.GONE);
                                _viewPager.setCurrentItem(3);
                                getExternalUsers(false);//获取最新数据
                            }
                        }
                    }
                }
            }
        });

        linearLayout.addView(rl_segmentedControl);

		mAbTitleBar.setLogo(getIntent().getIntExtra("AddLogo", R.drawable.btn_talk_back_arrow_nomal));
		mAbTitleBar.setLogoLine(R.drawable.actionbar_line);

		// A zero background id means no "BackgroundRes" extra was given, so the default drawable
		// is used.
		mAbTitleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(actionBarBackgroundResId == 0 ? R.drawable.actionbar_iface_bg : actionBarBackgroundResId));

		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PickFriendsActivity.this.onBackPressed();
			}
		});


		// Computed before any avatar is built, because renderSelectedUsersInBottomView sizes every
		// image with it.
		bottomAvatarWidth = DensityUtils.dp2px(38f);

		searchView = (SearchView)findViewById(R.id.search_view);
		searchView.setIconifiedByDefault(false);
		submit = (Button) findViewById(R.id.submit);
		// Starts disabled. setSubmitButtonEnable turns it on once any enabled user is selected, or
		// always when needMerge is set.
		submit.setEnabled(false);

		confirmScrollView = (HorizontalScrollView)findViewById(R.id.selected_users_scroll_view);
		group = (LinearLayout) findViewById(R.id.selected_users);
		// The bottom strip of selected avatars only exists in multi-select mode.
		findViewById(R.id.multi_user_detail).setVisibility((isSingleSelected ? View.GONE : View.VISIBLE));
		loading = findViewById(R.id.loading);

		//拦截事件,加载玩dialog时,loading不能被点击
		loading.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so nothing under the overlay reacts while
				// it is shown.
				return true;
			}
		});

		// Builds a 20dp circle in the main colour and wraps it in a LayerDrawable. The same
		// instance is handed to the search, indexed, frequent and external adapters.
		int width = DensityUtils.dp2px(20f);
		ShapeDrawable oval = new ShapeDrawable(new OvalShape());
		oval.setIntrinsicHeight(width);
		oval.setIntrinsicWidth(width);
		oval.setBounds(new Rect(0, 0, width, width ));
		oval.getPaint().setColor(getResources().getColor( mainColorResId == 0 ? R.color.iface : mainColorResId ) );

		Drawable[] d = {oval};
		LayerDrawable drawable1 = new LayerDrawable(d);

		resultAdapter = new SelectedIndexUserResultAdapter(this,BOImageLoader.getInstance(),mainColorResId,drawable1);
		searchResultList = (ListView)findViewById(R.id.pick_user_filter_list);
		searchResultList.setAdapter(resultAdapter);
		searchResultList.setOnItemClickListener(this);

		//空数据view
		emptyView = View.inflate(this,R.layout.layout_search_empty_view, null);
		searchResultList.setEmptyView(emptyView);
		ViewGroup vg = (ViewGroup) searchResultList.getParent();
		// The empty view is added to the list's parent so setEmptyView has something attached to
		// show. It starts hidden and onTabChanged hides it again.
		vg.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setVisibility(View.GONE);

        setSubmitButtonText();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedUsers stays null until a user is picked or a preselected id is applied.
                if (selectedUsers == null) {
                    Toast.makeText(PickFriendsActivity.this,R.string.list_is_empty,Toast.LENGTH_SHORT).show();
                    return;
                }

                // needMerge allows submitting an empty selection, for example to clear the related
                // people.
                if (selectedUsers.size() > 0 || needMerge) {
                    Intent intent = new Intent();
                    ArrayList<DirectoryUser> users = new ArrayList<DirectoryUser>();
                    ArrayList<Guid> userIds = new ArrayList<Guid>();
                    // Every id counts toward the frequent statistics, but with justAddEnable only
                    // users whose enable flag is true are returned. For example, 3 selected users
                    // with 1 disabled return 2 users and record 3 ids.
                    for (SelectedUser user : selectedUsers) {
                        userIds.add(user.user.id);
                        if (justAddEnable && user.enable) {
                            users.add(user.user);
                        } else if (!justAddEnable){
                            users.add(user.user);
                        }
                    }
                    if(type == PickFriendsType.iChat){
                        FrequentContactsStatistics.addFrequentUserCount(userIds);
                    }
                    intent.putExtra("users", users);
                    setResult(Activity.RESULT_OK, intent);
					// The refresh broadcast goes out before finish, on every successful submit.
					Intent intentBrocast = new Intent();
					intentBrocast.setAction("action.refreshList");
					PickFriendsActivity.this.sendBroadcast(intentBrocast);
                    finish();
                } else {
                    Toast.makeText(PickFriendsActivity.this, R.string.list_is_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });

		// initView must run before renderViewTab, because the load callback writes into adapter
		// and mBladeView. renderFrequentUserList needs the adapter that initFrequentContacts
		// creates.
		initView(savedInstanceState,drawable1);
		renderViewTab();
		if(!noCommon){
            renderFrequentUserList();
        }
	}

	public void initView(Bundle savedInstanceState,LayerDrawable drawable1) {
		// The tab widget is hidden. The tabs exist only so tab and page positions can be kept in
		// step.
		_tabHost = (TabHost) findViewById(android.R.id.tabhost);
		_tabHost.setup();

		if (null != _tabHost.getTabWidget()) {
			_tabHost.getTabWidget().setVisibility(View.GONE);
			_tabHost.getTabWidget().setDividerDrawable(
					getResources().getDrawable(android.R.color.transparent));
		}

		_tabHost.setOnTabChangedListener(this);
		_viewPager = (CustomViewPager) findViewById(R.id.pager);
		// Keeps two pages on each side of the current one alive, so switching pages does not
		// rebuild them.
		_viewPager.setOffscreenPageLimit(2);
		_viewPager.setOnPageChangeListener(this);
		_pageViews = new ArrayList<View>();


		//选取人员
		initUserPage(getLayoutInflater().inflate(R.layout.fragment_pick_user, null),drawable1);
		//组织结构
		initOrganizationalStructure();
		//联系人
		if (!noCommon) {
			initFrequentContacts(getLayoutInflater().inflate(R.layout.fragment_frequent_users, null),drawable1);
		}
		//外部联系人
		if(type.equals(PickFriendsType.iTask)){
			initExternalUserContacts(View.inflate(mContext, R.layout.fragment_external_users, null),drawable1);
		}
		
		// The adapter serves _pageViews in insertion order, so pager indexes match the order of
		// the init calls above.
		final TabAdapter _tabsAdapter = new TabAdapter(
				_pageViews);
		_viewPager.setAdapter(_tabsAdapter);
		_tabHost.setCurrentTab(0);
		// Tabs are cleared and re-added: tab_0 always, tab_2 unless noCommon, and tab_3 only for
		// iChat.
		_tabHost.clearAllTabs();

		_tabHost.addTab(setupTab(getResources().getString(R.string.tab_0)));
		if (!noCommon) {
			_tabHost.addTab(setupTab(getResources().getString(R.string.tab_2)));
		}
		if(type.equals(PickFriendsType.iChat)){
			_tabHost.addTab(setupTab(getResources().getString(R.string.tab_3)));
		}
		
		if (savedInstanceState != null) {
			// A restored state selects the tab saved under the "tab" key, by its label tag.
			_tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		// Keeps the keyboard closed when the picker opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		searchView.clearFocus();


		ImageView view = (ImageView) searchView.findViewById(R.id.search_button);
		view.setImageResource(R.drawable.actionbar_itask_search);

		searchView.setQueryHint(getString(R.string.input_name_email_telephone));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing alone does not filter, because query only acts when isSearch is true.
				// Results appear only on submit.
				query(newText,false);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// An empty submit shows a hint toast and leaves the current results as they are.
				if(TextUtils.isEmpty(query)){
					showToast(getString(R.string.input_search_key));
				}else{
					query(query, true);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					KeyboardManager.hideKeyboard(mContext);
					searchView.clearFocus();
				}
				return true;
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Returning true overrides the default close handling, so the search box neither
				// clears nor collapses on close.
				return true;
			}
		});
	}

	protected void query(String newText, boolean isSearch) {
		// Only a submitted query reaches filterUser; text changes are ignored.
		if (isSearch) {
			filterUser(newText);
		}
	}
	

	@Override
	protected void onDestroy() {
		// Clearing mActivity first makes any later HTTP callback return early.
		mActivity = null;
		super.onDestroy();
		// After super.onDestroy the content is swapped for an empty layout.
		setContentView(R.layout.view_null);
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
        // Taps are ignored while the loading overlay is shown.
        if(loading.getVisibility() == View.VISIBLE){
            return;
        }
		if(isSingleSelected){
			DirectoryUser item = null;
			// The same listener serves both lists. resultListShow tells whether the position
			// indexes resultAdapter or the indexed adapter.
			if(resultListShow){
				item = resultAdapter.getItem(position).user;
			}else{
				if(adapter.getUserItem(position) != null){
					item = adapter.getUserItem(position).user;
				}
			}
			// Indexed positions with no user item give null, so nothing is returned for them.
			if(item != null){
				Intent intent = new Intent();
				intent.putExtra("user", item);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}else{//多选择用户
			if(resultListShow){
				// Users marked not enable cannot be toggled.
				if(!resultAdapter.getItem(position).enable){
					return;
				}
				group.removeAllViews();
				resultAdapter.setOnSelected(position);
				// The search result's userId is mapped to its position in the indexed adapter, so
				// both lists change the same selection.
				selectedUsers = adapter.setItemSelected(adapter.getUserPosition(resultAdapter.getItem(position).userId),true);
				if(type.equals(PickFriendsType.iTask)){//外部联系人风格添加外部联系人选取
					// The indexed adapter's list holds only directory users, so external
					// selections are merged back in after each change.
					addExternalUsers();
				}
			}else{
				if(adapter.getUserItem(position) == null || !adapter.getUserItem(position).enable){
					return;
				}
				group.removeAllViews();
				selectedUsers = adapter.setItemSelected(position,true);
				if(type.equals(PickFriendsType.iTask)){//外部联系人风格添加外部联系人选取
					addExternalUsers();
				}
			}
			// The strip was just cleared. It is rebuilt, then the button text is recounted from
			// the new avatars.
			setSubmitButtonEnable();
			renderSelectedUsersInBottomView();
			setSubmitButtonText();
		}
	}

	/**
	 * Appends each external selection not already in selectedUsers, as judged by
	 * SelectedUser.equals, so repeated calls add no duplicates. With a non-empty external list,
	 * selectedUsers must already be non-null.
	 */
	private void addExternalUsers() {
		if(externalSelectedUsers == null || externalSelectedUsers.isEmpty()){
			return;
		}
		for(SelectedUser user :externalSelectedUsers){
			if(!selectedUsers.contains(user)){
				selectedUsers.add(user);
			}
		}
	}

	private void setSubmitButtonText() {
		// The count shown is the number of avatars in the strip, not selectedUsers.size(). With
		// justAddEnable, 3 selections of which 1 was preselected show 2.
		if(group != null && group.getChildCount() > 0){
			String str = MessageFormat.format(getResources().getString(R.string.pick_friends_completed), String.valueOf(group.getChildCount()));
			submit.setText(str);
		}else{
			submit.setText(R.string.pick_friends_completed_no_one_selected);
		}

	}
	private void setSubmitButtonEnable() {
		// Enabled when at least one selected user has enable set.
		boolean enable =false;
		if(selectedUsers!=null)
			for(SelectedUser user : selectedUsers){
				if(user.enable) {
					enable = true;
				}
			}

		submit.setEnabled(enable);
        // needMerge forces the button on, even with nothing selected.
        if(needMerge ){
            submit.setEnabled(needMerge);
        }
	}

	private void renderSelectedUsersInBottomView() {
        // Only appends avatars and never clears the strip, so every caller empties group first to
        // avoid duplicates.
        if(selectedUsers != null){
            for(final SelectedUser user : selectedUsers){
                boolean isOld = false;
                // With justAddEnable, users whose id is in ids were chosen before and get no
                // avatar here.
                if (justAddEnable) {
                    for (int i = 0; i < ids.size(); i++) {
                        if (user.userId.equals(ids.get(i))) {//与已选择用户id相同表示不可选择
                            isOld = true;
                            break;
                        }
                    }
                }

                if (!isOld) {
                    final BitmapMemoryImageView image = new BitmapMemoryImageView(this);
                    image.setTag(user);
                    image.setImageResource(R.drawable.default_avatar);
                    image.setLayoutParams(new LinearLayout.LayoutParams(bottomAvatarWidth, bottomAvatarWidth));

                    // The default avatar stays when a selection has no DirectoryUser. Otherwise
                    // the small portrait is loaded from the image hub.
                    if (user.user != null) {
                        String portraitUrl = CollaborationHeart.getDirectoryImageHub().getImageUrl(user.user.portraitId, 7, Constants.portraitSizeS, Constants.portraitSizeS, "png");
                        BOImageLoader.getInstance().DisplayImage(portraitUrl, image);
                    }
                    group.setPadding(2, 2, 2, 2);
                    if(!isSingleSelected){
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The avatar is removed at once; the rest of the handler then
                                // updates the data to match.
                                group.removeView(image);

                                // The search results' checkmark is cleared only when that list is
                                // on screen.
                                if(searchResultList.getVisibility() == View.VISIBLE){
                                    resultAdapter.setOnSelected(user.user.id);
                                }

                                // External users are dropped from both lists directly. Directory
                                // users go back through the indexed adapter, whose returned list
                                // then has externals merged back in.
                                if (type.equals(PickFriendsType.iTask) && externalSelectedUsers.contains(user)) {
                                    selectedUsers.remove(user);
                                    if (externalSelectedUsers != null) {
                                        externalSelectedUsers.remove(user);
                                    }
                                } else {
                                    selectedUsers = adapter.setItemSelected(adapter.getUserPosition(user.user.id), true);
                                    if (type.equals(PickFriendsType.iTask)) {//外部联系人风格添加外部联系人选取
                                        addExternalUsers();
                                    }
                                }
                                // Every page that shows selection markers is refreshed from the
                                // updated lists.
                                adapter.notifyDataSetInvalidated();
                                if(!noCommon){
                                    refreshFrequentUserList();
                                }
                                if (type.equals(PickFriendsType.iTask)) {//更新外部联系人
                                    refreshExternalUserList();
                                }

                                refreshSelectedCustom();

                                setSubmitButtonText();
                                setSubmitButtonEnable();
                            }
                        });
                    }

                    group.addView(image);
                }
            }
            setSubmitButtonText();
            // The 100 ms delay lets the new avatars be laid out, so fullScroll reaches the true
            // right edge.
            confirmScrollView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    confirmScrollView.fullScroll(ScrollView.FOCUS_RIGHT);
                }
            }, 100L);
        }
	}

	private void renderViewTab() {
		// Fetches all directory users for the current user id; the callback may run for a cached
		// reply and again for the network reply.
		GetUsers getUsers = new GetUsers(DirectoryConfiguration.getUserId(this), null);
		HttpEngine engine = DirectoryApplication.getDirectoryEngineInstance();
		if (engine != null) {
			engine.invokeAsync(getUsers, 4, true, new HttpEngineCallback() {
				@Override
				public void handleSuccess(HttpInvokeItem item, boolean isCache) {
					if(mActivity == null){
						return;
					}
					// The result is sorted with UserSortRule before filtering, so the index bar
					// and list keep that order.
					users = ((GetUsers)item).getOutput();
					Collections.sort(users,new UserSortRule());

                    ArrayList<DirectoryUser> list = new ArrayList<DirectoryUser>();

                    // With withoutUsers set, users with null or empty ids and excluded ids are
                    // dropped. Without it, the sorted list is used unchanged.
                    if(withoutUsers != null){
                        for(DirectoryUser user : users){
                            if(!Guid.isNullOrEmpty(user.id) && !withoutUsers.contains(user.id)){
                                list.add(user);
                            }
                        }
                    }else{
                        list = users;
                    }
					mBladeView.setVisibility(list.size() <=0 ? View.GONE :View.VISIBLE);
					searchUserList = list;
					adapter.setData(list);
					// For iTask the preselected ids are applied only after external users load
					// (getExternalUsers(true)), because some ids belong to the external adapter.
					if(!type.equals(PickFriendsType.iTask)){
						renderSelectedUsers();
					}else{
						getExternalUsers(true);//获取最新数据
					}
				}
				@Override
				public void handleFailure(HttpInvokeItem item, boolean isCache) {
					if(mActivity == null){
						return;
					}
					// Only a network failure shows the toast; a failed cache read stays silent.
					if(!isCache){
						Toast.makeText(PickFriendsActivity.this, R.string.network_disable, Toast.LENGTH_LONG).show();
					}


				}
			});
		} else {
			Toast.makeText(PickFriendsActivity.this, R.string.network_disable, Toast.LENGTH_LONG).show();
		}
	}

	private void renderSelectedUsers() {
		if(ids != null && ids.size() > 0){
			for(Guid id :ids){
				// For iTask, every preselected id other than the current user's goes to the
				// external adapter. The current user's id, and every id for other types, goes to
				// the indexed adapter.
				if(type.equals(PickFriendsType.iTask) && !DirectoryConfiguration.getUserId(mContext).equalsBy8(id)){//外部联系人共享人员id 不添加联系人列表
					if(type.equals(PickFriendsType.iTask)){
						SelectedUser eUser = externalUserSelectedAdapter.setItemSelected(externalUserSelectedAdapter.getUserPosition(id),true,true);
						if(eUser != null && !externalSelectedUsers.contains(eUser)){
							externalSelectedUsers.add(eUser);
						}
					}
				}else{
					// The list may answer twice (cache, then network): a user already selected stays so.
					if(adapter.getUserItem(adapter.getUserPosition(id)) == null || !adapter.getUserItem(adapter.getUserPosition(id)).isSelected){
						// needMerge is passed as the selection flag, so preselected users are
						// applied differently in merge mode.
						selectedUsers = adapter.setItemSelected(adapter.getUserPosition(id), (needMerge));
					}

					// A position of -1 means the id is not in the loaded list. The repository
					// lookup only logs the user's name or null.
					if(adapter.getUserPosition(id) == -1){
						final Guid id0 = id;
						CollaborationHeart.getDirectoryRepository().getUser(id, new DirectoryRepository.OnUserData() {
							@Override
							public void onSuccess(DirectoryUser userItem, boolean isCache) {
								if(userItem != null){
									Log.e("" + String.valueOf(id0),"name:"+ userItem.name);
								}else{
									Log.e("" + String.valueOf(id0),"userItem:null");
								}
							}

							@Override
							public void onFailure() {

							}
						});
					}
				}
			}

			if(type.equals(PickFriendsType.iTask)){//外部联系人风格加载外部联系人
				// For iTask, externals are merged in even when no directory user was preselected,
				// so the list is created if needed.
				if(selectedUsers == null){
					selectedUsers = new ArrayList<SelectedUser>();
				}
				if(externalSelectedUsers != null){
					addExternalUsers();
				}
			}


			// The strip is rebuilt only when at least one selection exists.
			if(selectedUsers != null && selectedUsers.size() > 0){
				setSubmitButtonEnable();
				group.removeAllViews();
				renderSelectedUsersInBottomView();
			}
		}

	}

	@Override
	public void onBackPressed() {
		if(type == PickFriendsType.iChat){
			MobclickAgent.onEvent(PickFriendsActivity.this, getString(R.string.Home_iChat_Add_Talk_Back));
		}
		// When search results are showing, back only hides them. A second back returns
		// RESULT_CANCELED.
		if(searchResultList.getVisibility() == View.VISIBLE){
			resultListShow = false;
			searchResultList.setVisibility(View.GONE);
		}else{
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	private void filterUser(String keyword) {

		// An empty keyword hides the result list and clears its data.
		resultListShow = !TextUtils.isEmpty(keyword);
		searchResultList.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
		if(TextUtils.isEmpty(keyword)){
			resultAdapter.setData(new ArrayList<SelectedUser>());
			return;
		}

		// Name, English name and email match case-insensitively. Mobile is matched against the
		// uppercased keyword, which leaves digits unchanged. "ann" becomes "ANN" and matches
		// "Joanna". These fields must be non-null.
		String k = keyword.toUpperCase();
		ArrayList<SelectedUser> filterUsers = new ArrayList<SelectedUser>();
		// Before the user list has loaded, the search returns an empty result.
		if(users == null){
			resultAdapter.setData(filterUsers);
			return;
		}
		for(DirectoryUser user : users){
			if(user.name.toUpperCase().contains(k)
					|| user.englishName.toUpperCase().contains(k)
					|| user.email.toUpperCase().contains(k)
					|| user.mobile.contains(k)){
				filterUsers.add(new SelectedUser(user.id, user));
			}
		}
		// Result items copy isSelected from matching current selections. For example, a selected
		// user found by "ann" shows as checked in the results.
		if(selectedUsers != null && selectedUsers.size()>0){
			for( SelectedUser selectedUser : selectedUsers){
				for(SelectedUser user : filterUsers){
					if(selectedUser.user.id.equals(user.userId)){
						user.isSelected = selectedUser.isSelected;
					}
				}
			}
		}
        resultAdapter.setData(filterUsers);
	}

    private void setSubmitButtonDrawable(){
        StateListDrawable buttonDrawable = (StateListDrawable) submit.getBackground();
        int width = DensityUtils.dp2px(20f);
        GradientDrawable oval = new GradientDrawable();
        oval.setCornerRadius(DensityUtils.dp2px(5f));
        oval.setColor(getResources().getColor( mainColorResId == 0 ? R.color.iface : mainColorResId ) );
        oval.setBounds(new Rect(0, 0, width, width));
        Drawable[] d = {oval};
        LayerDrawable selectedDrawable = new LayerDrawable(d);
        buttonDrawable.addState(new int[0],selectedDrawable);
        submit.setBackgroundDrawable(buttonDrawable);
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Focus in the hidden tab widget is blocked during setCurrentTab, so changing tabs from a
		// swipe does not move focus. The previous focusability is restored afterwards.
		TabWidget widget = _tabHost.getTabWidget();
		if (null != widget) {
			int oldFocusability = widget.getDescendantFocusability();
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			_tabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onTabChanged(String tabId) {
		// The tab position is pushed back to the pager, and the page-specific refresh for that
		// index is run.
		int position = _tabHost.getCurrentTab();
		emptyView.setVisibility(View.GONE);
		_viewPager.setCurrentItem(position);
		if (position == 0) {
			searchView.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			searchView.setVisibility(View.GONE);
			if (!noCommon) {
				 refreshFrequentUserList();
			}
		} else if (position == 2) {
            if( !noCommon){
                refreshFrequentUserList();
            }
		}else if (position == 3) {
            if(type.equals(PickFriendsType.iTask)){
                // Reloads external users and re-applies the preselected ids to them.
                getExternalUsers(true);//获取最新数据
            }
		}
	}

	  /**
     * 初始化外部联系人列表
     */
    private void initExternalUserContacts(View view, LayerDrawable drawable1) {
        // The list header is always hidden, and for iTask the page's own search bar is hidden too.
        RelativeLayout rootView = (RelativeLayout) view;
        rootView.findViewById(R.id.layout_external_user_list_header).setVisibility(View.GONE);
    	if(type.equals(PickFriendsType.iTask)){//外部联系人风格隐藏搜索栏
    		rootView.findViewById(R.id.external_users_search).setVisibility(View.GONE);
		}
        _pageViews.add(rootView);
      
        externalNoDataView = rootView.findViewById(R.id.no_data_container);
        externalUserListView = (PinnedHeaderPullToRefreshListView) rootView
                .findViewById(R.id.external_user_list_view);
        // Pull-to-refresh is turned off; data is reloaded by getExternalUsers instead.
        externalUserListView.setMode(PullToRefreshBase.Mode.DISABLED);

        externalUserBladeView = (BladeView) rootView
                .findViewById(R.id.external_user_index_view);
        externalUserBladeView.setOwnerActivity(this);
        
        externalUserSelectedAdapter = new ExternalUserSelectedAdapter(this,drawable1);
        PinnedHeaderPullToRefreshListView.MyPinnedHeaderListView pinnedHeaderListView = (PinnedHeaderPullToRefreshListView.MyPinnedHeaderListView) externalUserListView
                .getRefreshableView();
        pinnedHeaderListView.setAdapter(externalUserSelectedAdapter);

        externalUserBladeView
                .setOnItemClickListener(new BladeView.OnItemClickListener() {
                    @Override
                    public void onItemClick(String s) {
                        if (externalUserSelectedAdapter != null) {
                            // A negative index position means the letter has no section, so the
                            // list does not move.
                            int position = externalUserSelectedAdapter.getIndexPosition(s);
                            if (position >= 0) {
                                externalUserListView.setSelection(position);
                            }
                        }
                    }
                });

        pinnedHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	// The refreshable list's positions are one higher than the adapter's, so one is
            	// subtracted before any lookup.
            	position--;
            	if (externalUserSelectedAdapter == null) {
					return;
				}
            	if(isSingleSelected){
					DirectoryUser item = null;
					if(externalUserSelectedAdapter != null && externalUserSelectedAdapter.getUserItem(position) != null){
						item = externalUserSelectedAdapter.getUserItem(position).user;
					}
					if(item != null){
						Intent intent = new Intent();
						intent.putExtra("user", item);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
            	}else{
					// In multi mode a tap toggles the user: it is removed from both selection
					// lists if present, otherwise added to both.
					DirectoryUser item = externalUserSelectedAdapter.getUserItem(position).user;
					if(item != null && externalUserSelectedAdapter.getUserItem(position).enable){
						if(selectedUsers == null){
							selectedUsers = new ArrayList<SelectedUser>();
						}
						if(selectedUsers.contains(externalUserSelectedAdapter.getUserItem(position))){
							SelectedUser eUser = externalUserSelectedAdapter.setItemSelected(position,false,true);
							selectedUsers.remove(eUser);
							externalSelectedUsers.remove(eUser);
							refreshExternalUserList();
						}else{
							SelectedUser eUser = externalUserSelectedAdapter.setItemSelected(position,true,true);
							externalSelectedUsers.add(eUser);
							selectedUsers.add(eUser);
							refreshExternalUserList();
						}
						// Rebuilt the same way as the other pages: clear the strip, recompute
						// enablement, redraw the avatars, then recount the button text.
						group.removeAllViews();
						setSubmitButtonEnable();
						renderSelectedUsersInBottomView();
						setSubmitButtonText();
					}
            	}
            }
        });

    }

	private void initFrequentContacts(View inflate,LayerDrawable drawable1) {
		_pageViews.add(inflate);
		ListView userList = (ListView)inflate.findViewById(R.id.frequent_user_list);
		userNoData = (TextView)inflate.findViewById(R.id.user_no_data);
		userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// In single mode the full DirectoryUser is fetched from the repository before
				// returning, because the list holds FrequentUser items. Failure does nothing.
				final FrequentUser user = (FrequentUser) _FrequentUserAdapter.getItem(position);
				if(isSingleSelected){
					CollaborationHeart.getDirectoryRepository().getUser(user.id, new DirectoryRepository.OnUserData() {
						@Override
						public void onSuccess(DirectoryUser userItem, boolean isCache) {
							Intent intent = new Intent();
							intent.putExtra("user", userItem);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}

						@Override
						public void onFailure() {

						}
					});
				}else{
					boolean isSelectItem = _FrequentUserAdapter.isSelectItem(user.id);
					// An already-selected frequent user whose selection is not enable cannot be
					// toggled off.
					if(isSelectItem){
						SelectedUser sUser = _FrequentUserAdapter.getSelectUser(user.id);
						if(sUser != null && !sUser.enable){
							return;
						}
					}
					_FrequentUserAdapter.getSelectItem(position);
					// The frequent user is toggled through the indexed adapter by id, so every
					// page shares one selection.
					selectedUsers = adapter.setItemSelected(adapter.getUserPosition(user.id),true);
					if(type.equals(PickFriendsType.iTask)){//外部联系人风格添加外部联系人选取
						addExternalUsers();
					}
					group.removeAllViews();
					setSubmitButtonEnable();
					renderSelectedUsersInBottomView();
					setSubmitButtonText();
				}
			}
		});
		_FrequentUserAdapter = new FrequentUserAdapter(PickFriendsActivity.this,drawable1,BOImageLoader.getInstance());
		userList.setAdapter(_FrequentUserAdapter);
		userList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return (5 == motionEvent.getAction());
			}
		});

	}
	/**
	 * 初始化组织结构界面
	 */
	private void initOrganizationalStructure() {
		// Single mode uses a view that returns the tapped user at once. Multi mode gets the
		// preselected ids and exclusions so it can mark and hide users.
		if(isSingleSelected){
			customDrawView = new CustomDrawView(PickFriendsActivity.this);
			customDrawView.setOnSelectedClickListener(new CustomDrawView.OnSelectedClickListener() {
				@Override
				public void onSelectedClick(Guid id) {
					if(isSingleSelected){
						DirectoryUser item = null;
						// The tapped id is looked up in the indexed adapter; an unknown id returns
						// nothing.
						if(adapter.getUserItem(adapter.getUserPosition(id)) != null){
							item = adapter.getUserItem(adapter.getUserPosition(id)).user;
						}
						if(item != null){
							Intent intent = new Intent();
							intent.putExtra("user", item);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				}
			});
			_pageViews.add(customDrawView);
		}else{
			selectedCustomDawView = new SelectedCustomDrawView(PickFriendsActivity.this,ids,withoutUsers);
			selectedCustomDawView.setOnSelectedClickListener(new SelectedCustomDrawView.OnSelectedClickListener() {
				@Override
				public void onSelectedClick(ArrayList<Guid> ids,Guid id,int code,int type) {
					// Code 0 toggles one id, and code 1 toggles every id in the given list. An
					// empty list leaves the selection unchanged.
					if(type == 0){
						selectedUsers = adapter.setItemSelected(adapter.getUserPosition(id), true);
					}else if(1 == type && ids != null && ids.size() > 0){
						for(Guid guid : ids){
							selectedUsers = adapter.setItemSelected(adapter.getUserPosition(guid), true);
						}
					}

					if(selectedUsers == null){
						selectedUsers = new ArrayList<SelectedUser>();
					}
					// The callback's int parameter named type hides the field, so the
					// PickFriendsType is reached through PickFriendsActivity.this.
					if(PickFriendsActivity.this.type.equals(PickFriendsType.iTask)){//外部联系人风格添加外部联系人选取
						addExternalUsers();
					}
					group.removeAllViews();
					setSubmitButtonEnable();
					renderSelectedUsersInBottomView();
					setSubmitButtonText();
                }
            });
            _pageViews.add(selectedCustomDawView);
        }
    }
    /**
     * 初始化选择联系人页面
     */
	private void initUserPage(View indexUserList,LayerDrawable drawable1) {
		_pageViews.add(indexUserList);
		mBladeView = (BladeView) indexUserList.findViewById(R.id.contacts_index_list);
		adapter = new SelectedIndexUserAdapter(PickFriendsActivity.this,new ArrayList<SelectedUser>(),BOImageLoader.getInstance(),mainColorResId,drawable1);
		// Checkmarks appear only in multi-select mode.
		if(isSingleSelected){
			adapter.setMarkIsVisible(false);
		}else{
			adapter.setMarkIsVisible(true);
		}
		final PinnedHeaderListView listView = (PinnedHeaderListView)indexUserList.findViewById(R.id.pinnedListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		mBladeView.setOwnerActivity(this);
		// Without a main colour extra the blade view gets 0 instead of a resolved colour.
		mBladeView.setColor(mainColorResId == 0 ?0 : getResources().getColor(mainColorResId) );
		mBladeView.setOnItemClickListener(new BladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				if (adapter != null) {
					int position = adapter.getIndexPosition(s);
					if (position >= 0) {
						listView.setSelection(position);
					}
				}
			}
		});
	}

	/**
	 * The label doubles as the tab tag. Each tab's content is an empty TextView, because the pager
	 * shows the real pages.
	 */
	private TabHost.TabSpec setupTab(String label) {
		return _tabHost
				.newTabSpec(label)
				.setIndicator(createTabView(_tabHost.getContext(), label))
				.setContent(new TabHost.TabContentFactory() {
					@Override
					public View createTabContent(String tag) {
						return new TextView(PickFriendsActivity.this);
					}
				});
	}

	private static View createTabView(final Context context, final String text) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.task_fragment_tab_view, null);

		// A null inflation gives a null indicator view.
		if (null == view) {
			return null;
		}

		TextView title = (TextView) view.findViewById(R.id.tabsText);
		title.setTag("title");
		title.setText(text);

		return view;
	}

    private void renderFrequentUserList() {
        // Frequent contacts come from local statistics, which the submit button updates for iChat
        // pickers.
        ArrayList<FrequentUser> frequentUsers = FrequentContactsStatistics.getFrequentUsers(PickFriendsActivity.this);

        ListIterator<FrequentUser> it = frequentUsers.listIterator();
        if(withoutUsers != null){
            while (it.hasNext()) {
                FrequentUser frequentUser = it.next();
                // The ListIterator removes excluded users in place while looping, without a
                // ConcurrentModificationException.
                if (frequentUser.id != null && withoutUsers.contains(frequentUser.id)) {//如果数据库中存储的相关联系人，存在于选择框过滤用户列表中（过滤用户直接不添加）
                    it.remove();
                }
            }
        }
        if(frequentUsers != null && frequentUsers.size() > 0){
            userNoData.setVisibility(View.GONE);
        }else{
            userNoData.setVisibility(View.VISIBLE);
        }
        // The no-data label follows the filtered list, and the selection markers are applied right
        // after the data is set.
        _FrequentUserAdapter.setData(frequentUsers);
        refreshFrequentUserList();
    }

    private void refreshFrequentUserList() {
        // Builds a map keyed by userId from the current selection; with duplicate ids, the last
        // one wins. An empty map clears all markers.
        Map<Guid,SelectedUser> selectedUsers = new HashMap<Guid,SelectedUser>();
        if(this.selectedUsers != null && this.selectedUsers.size() > 0){
            for(SelectedUser user : this.selectedUsers){
                selectedUsers.put(user.userId, user);
            }
        }
        if(selectedUsers != null){
            _FrequentUserAdapter.setSelectUser(selectedUsers);
        }
    }

    private void refreshExternalUserList() {
    	 // Uses only externalSelectedUsers, so the external page marks just the external choices.
    	 Map<Guid,SelectedUser> selectedUsers = new HashMap<Guid,SelectedUser>();
         if(this.externalSelectedUsers != null && this.externalSelectedUsers.size() > 0){
             for(SelectedUser user : this.externalSelectedUsers){
                 selectedUsers.put(user.userId, user);
             }
         }
         if(selectedUsers != null){
        	 externalUserSelectedAdapter.setSelectUser(selectedUsers);
         }
    }

    private void refreshSelectedCustom() {
        // Passes the shared list, which may be null when nothing is selected yet.
        this.selectedCustomDawView.refreshSelectedUser(selectedUsers);
    }

	/**
	 * The flag says whether the preselected ids should be applied once the list arrives. Tab
	 * switches pass false to keep the current selection.
	 */
	private void getExternalUsers(final boolean isRenderSelectedUsers) {
		GetUserExternalUsersItem getUserExternalUsersItem = new GetUserExternalUsersItem(DirectoryConfiguration.getUserId(this));
		HttpEngine engine = DirectoryApplication.getDirectoryEngineInstance();
		if(engine != null){
			 engine.invokeAsync(getUserExternalUsersItem, 4,true,new HttpEngineCallback() {
				@Override
				public void handleSuccess(HttpInvokeItem item, boolean isCache) {
					// The early return also covers pickers that never built the external page,
					// where the adapter is null.
					if(mActivity == null || externalUserSelectedAdapter == null ){
						return;
					}
					LoadingView.dismiss();	
					ArrayList<DirectoryExternalUser> externalUsers = ((GetUserExternalUsersItem)item).getOutput();
					ListIterator<DirectoryExternalUser> it = externalUsers.listIterator();
					// Excluded ids are removed in place, as in the frequent list.
					if(withoutUsers != null){
					    while (it.hasNext()) {
					    	DirectoryExternalUser  directoryExternalUser = it.next();
	                        if (directoryExternalUser.id != null && withoutUsers.contains(directoryExternalUser.id)) {
	                            it.remove();
	                        }
	                    }
					}
					// A non-empty list shows the list view; otherwise the no-data view replaces
					// it.
					if(externalUsers != null && externalUsers.size() > 0){
						externalUserListView.setVisibility(View.VISIBLE);
						externalNoDataView.setVisibility(View.GONE);
						externalUserSelectedAdapter.setData(externalUsers);
						externalUserSelectedAdapter.notifyDataSetChanged();

					}else{
						externalUserListView.setVisibility(View.GONE);
						externalNoDataView.setVisibility(View.VISIBLE);
					}
					
					// renderSelectedUsers runs after setData, so getUserPosition can find the
					// external ids.
					if(isRenderSelectedUsers){//选中用户中包含外部联系人处理未在联系人列表中不显示为选中状态 
						renderSelectedUsers();
					}					
					// Selection markers are reapplied after each load, because setData replaces
					// the adapter's items.
					refreshExternalUserList();
				}
				@Override
				public void handleFailure(HttpInvokeItem item, boolean isCache) {
					if(mActivity == null){
						return;
					}
					// A failed cache read shows the loading overlay while the network request
					// continues. A network failure dismisses it and shows the no-data state with a
					// toast.
					if(isCache){
						LoadingView.show(PickFriendsActivity.this, PickFriendsActivity.this);
					}else{
						LoadingView.dismiss();	
						if(mActivity != null && externalUserListView != null && externalNoDataView != null){
							externalUserListView.setVisibility(View.GONE);
							externalNoDataView.setVisibility(View.VISIBLE);
							Toast.makeText(PickFriendsActivity.this, R.string.network_disable, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}else{
			// Without an HTTP engine the page shows its no-data state at once, but only if the
			// external page was built.
			if(mActivity != null && externalUserListView != null && externalNoDataView != null){
				externalUserListView.setVisibility(View.GONE);
				externalNoDataView.setVisibility(View.VISIBLE);
				Toast.makeText(PickFriendsActivity.this, R.string.network_disable, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
