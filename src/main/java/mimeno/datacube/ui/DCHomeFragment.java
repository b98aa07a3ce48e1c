package mimeno.datacube.ui;

import android.app.Activity;
import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import mimeno.common.ModuleMainFragmentTitleParams;
import mimeno.datacube.entity.UnreadSummary;
import mimeno.datacube.invokeitem.BaseHttpInvokeItem;
import mimeno.datacube.invokeitem.GetUnreadSummaryInvokeItem;
import mimeno.datacube.ui.adapter.MainViewPagerAdapter;
import mimeno.datacube.ui.fragment.DCBaseFragment;
import mimeno.datacube.ui.fragment.DCIWriteReportFragment;
import mimeno.datacube.ui.fragment.DCReceiveReportFragment;
import mimeno.datacube.ui.fragment.DCUserReportFragment;
import mimeno.datacube.ui.utils.DCUIHelper;
import mimeno.datacube.ui.widget.ControlScrollViewPager;
import mimeno.datacube.ui.widget.SegmentButtonViewGroup;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.invokeitems.GetUserCorporationSummary;
import collaboration.infrastructure.invokeitems.NotificationEntity;
import collaboration.infrastructure.ui.BOFragment;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.GuidePageActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.ui.view.UnreadRadioButton;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import com.handmark.pulltorefresh.library.internal.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DCHomeFragment extends BOFragment implements ViewPager.OnPageChangeListener {
    private UnreadRadioButton reportButton;
    private UnreadRadioButton writeButton;
    private UnreadRadioButton receiveButton;
    private Activity activity;
    private ControlScrollViewPager mainViewPager;
    private TextView rightTextView;
    private List<DCBaseFragment> fragments = new ArrayList<>();
    private Observer observerDataCubeMarkRead = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            getUnreadSummary();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CollaborationHeart.getUserPreferencesMap(activity) != null) {
            if (!CollaborationHeart.getUserPreferencesMap(activity).getBoolean("userGuideDatacubeList")) {
                Intent intent = new Intent(activity, GuidePageActivity.class);
                intent.putExtra("ioffice_type", 8);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        // notification id for "report marked as read"
        NotificationCenter.getInstance().addObserver(8256, observerDataCubeMarkRead);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dc_fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActionBar();
        initView();
        getUnreadSummary();
    }

    private void initActionBar() {
        AbTitleBar titleBar = ((BaseActivity) activity).getTitleBar();
        setActionBarFromApplication(titleBar);
        titleBar.clearTitleView();
        LinearLayout titleLayout = titleBar.getTitleTextLayout();
        titleLayout.removeAllViews();
        final View rootView = View.inflate(activity, R.layout.dc_fragment_home_title_bar, null);
        titleLayout.addView(rootView);
        SegmentButtonViewGroup segmentGroup = (SegmentButtonViewGroup) rootView.findViewById(R.id.segment_group);
        reportButton = (UnreadRadioButton) rootView.findViewById(R.id.tab_01);
        writeButton = (UnreadRadioButton) rootView.findViewById(R.id.tab_02);
        receiveButton = (UnreadRadioButton) rootView.findViewById(R.id.tab_03);
        segmentGroup.changeButtonsImages();
        setOnCheckChangeListener(segmentGroup);
        View rightView = LayoutInflater.from(activity).inflate(R.layout.actionbar_right_view_layout, null);
        rightTextView = (TextView) rightView.findViewById(R.id.tvRight);
        rightTextView.setText(getString(R.string.dc_manage));
        rightTextView.setVisibility(View.VISIBLE);
        titleBar.clearRightView();
        titleBar.addRightView(rightView);
        responeToManagement();

    }

    private void setOnCheckChangeListener(SegmentButtonViewGroup segmentGroup) {
        segmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                if (null != mainViewPager || isAdded()) {
                    if (R.id.tab_01 == checkedId) {
                        mainViewPager.setCurrentItem(0);
                    } else if (R.id.tab_02 == checkedId) {
                        mainViewPager.setCurrentItem(1);
                    } else if (R.id.tab_03 == checkedId) {
                        mainViewPager.setCurrentItem(2);
                    }
                }
            }
        });
    }

    private void responeToManagement() {
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    DCUIHelper.showManageActivity(activity);
                }
            }
        });
    }

    private void getUnreadSummary() {
        HttpEngine dataCubeEngine = DataCubeApplication.getDataCubeEngine();
        Guid userId = DirectoryConfiguration.getUserId(activity);
        GetUnreadSummaryInvokeItem invoke = new GetUnreadSummaryInvokeItem(userId);
        if (null != dataCubeEngine) {
            dataCubeEngine.invokeAsync(invoke, 3, true, new HttpEngineCallback() {
                @Override
                public void handleSuccess(HttpInvokeItem invokeItem, boolean b) {
                    BaseHttpInvokeItem.RequestResult requestResult = ((GetUnreadSummaryInvokeItem) invokeItem).getResult();
                    if (requestResult.code == 0) {
                        UnreadSummary unreadSummary = (UnreadSummary) requestResult.result.get("UnreadSummary");
                        initTab(unreadSummary);
                    }
                }

                @Override
                public void handleFailure(HttpInvokeItem httpInvokeItem, boolean b) {

                }
            });
        }
    }

    private void initTab(UnreadSummary unreadSummary) {
        NotificationEntity entity = new NotificationEntity();
        if (unreadSummary.getNewTemplateCount() > 0) {
            reportButton.showUnreadView();
            entity.setFlag(true);
        } else {
            reportButton.hideUnreadView();
            entity.setFlag(false);
        }
        if (unreadSummary.getUnreadReportCount() > 0) {
            writeButton.showUnreadView();
        } else {
            writeButton.hideUnreadView();
        }
        if (unreadSummary.getUnreadViewerReportCount() > 0) {
            receiveButton.showUnreadView();
        } else {
            receiveButton.hideUnreadView();
        }
        entity.setNumber((int) (unreadSummary.getUnreadReportCount() + unreadSummary.getUnreadViewerReportCount()));
        // notification id for the data cube unread badge
        NotificationCenter.getInstance().postNottification(8255, entity);
    }

    private void getUserIsAdmin() {
        GetUserCorporationSummary getUserCorporationSummary = new GetUserCorporationSummary(DirectoryConfiguration.getCorporationId(activity),
                LoginConfiguration.getAccountType(activity), LoginConfiguration.getAccountName(activity));
        HttpEngine mAccountEngine = CollaborationHeart.getDirectoryEngineInstance();
        if (null != mAccountEngine) {
            mAccountEngine.invokeAsync(getUserCorporationSummary, 4, true, getUserCorporationSummaryCallBack);
        } else {
            rightTextView.setVisibility(View.INVISIBLE);
        }
    }

    HttpEngineCallback getUserCorporationSummaryCallBack = new HttpEngineCallback() {
        @Override
        public void handleSuccess(HttpInvokeItem invokeItem, boolean isFirst) {
            LoadingView.dismiss();
            GetUserCorporationSummary.GetUserCorporationSummaryResult out = ((GetUserCorporationSummary) invokeItem).getOutput();
            if (out.code == 0) {
                GetUserCorporationSummary.UserCorporationSummary mUserCorporationSummary = out.userCorporationSummary;
                if (mUserCorporationSummary != null) {
                    if (mUserCorporationSummary.IsAdmin) {
                        rightTextView.setVisibility(View.VISIBLE);
                    } else {
                        rightTextView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    rightTextView.setVisibility(View.INVISIBLE);
                }
            } else {
                rightTextView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void handleFailure(HttpInvokeItem invokeItem, boolean isFirst) {
            if (isFirst) {
                LoadingView.show(activity, activity, R.string.dc_refreshing);
            } else {
                LoadingView.dismiss();
                rightTextView.setVisibility(View.INVISIBLE);
            }
        }
    };

    private void setActionBarFromApplication(AbTitleBar abTitleBar) {
        try {
            ModuleMainFragmentTitleParams moduleApplication = DataCubeApplication.getApplicationInstance(activity);
            if (null != moduleApplication) {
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

    private void initView() {
        mainViewPager = (ControlScrollViewPager) getView().findViewById(R.id.viewPager);
        mainViewPager.setOffscreenPageLimit(2);
        MainViewPagerAdapter mainViewPagerAdapter = new MainViewPagerAdapter(getChildFragmentManager());
        //今日
        DCUserReportFragment dcUserReportFragment = DCUserReportFragment.newInstance();
        fragments.add(dcUserReportFragment);
        //历史
        DCIWriteReportFragment dcIWriteReportFragment = DCIWriteReportFragment.newInstance();
        fragments.add(dcIWriteReportFragment);
        //@我的
        DCReceiveReportFragment dcReceiveReportFragment = DCReceiveReportFragment.newInstance();
        fragments.add(dcReceiveReportFragment);
        mainViewPagerAdapter.setDate(fragments);
        mainViewPager.setAdapter(mainViewPagerAdapter);
        mainViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (fragments != null && isAdded()) {
            DCBaseFragment dcBaseFragment = fragments.get(position);
            dcBaseFragment.onRefreshFragment();
            if (dcBaseFragment instanceof DCUserReportFragment) {
                MobclickAgent.onEvent(activity, getString(R.string.Home_CheckIn_Today));
            } else if (dcBaseFragment instanceof DCIWriteReportFragment) {
                MobclickAgent.onEvent(activity, getString(R.string.Home_CheckIn_History));
            } else if (dcBaseFragment instanceof DCReceiveReportFragment) {
                MobclickAgent.onEvent(activity, getString(R.string.Home_CheckIn_At));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(8256, observerDataCubeMarkRead);
        activity = null;
    }
}
