/*
 * Lists report templates from the online shop engine in a pull-to-refresh list and fetches the
 * first page as soon as the view is initialised. requestData replaces the adapter data on refresh
 * and appends it otherwise. It also drives a global LoadingView: a cache-stage failure of the
 * initial request shows it, and a success or a non-cache failure dismisses it and ends the pull
 * animation. newInstance returns one shared instance.
 */
package mimeno.datacube.ui.fragment;

import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;

import mimeno.datacube.entity.Product;
import mimeno.datacube.enums.ProductType;
import mimeno.datacube.invokeitem.BaseHttpInvokeItem;
import mimeno.datacube.invokeitem.GetProductsInvokeItem;
import mimeno.datacube.ui.DataCubeApplication;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.adapter.TeamplatesShopAdapter;
import mimeno.datacube.ui.utils.DCConstantUtils;

import collaboration.infrastructure.ui.util.AppProfileUtils;
import collaboration.infrastructure.ui.view.LoadingView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class DCOnlineReportTemplatedFragment extends DCBaseFragment
        implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView listView;
    private TeamplatesShopAdapter adapter;
    /**
     * Cached instance returned by newInstance; nothing in this class resets it.
     */
    private static DCOnlineReportTemplatedFragment fragment = null;

    public static DCOnlineReportTemplatedFragment newInstance() {
        if (fragment == null) {
            synchronized (DCUserReportFragment.class) {
                if (fragment == null) {
                    fragment = new DCOnlineReportTemplatedFragment();
                }
            }
        }
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_fragment_templates_shop;
    }

    @Override
    public void initView() {
        listView = findViewByIds(R.id.listView);
        listView.setOnRefreshListener(this);
        adapter = new TeamplatesShopAdapter(activity, R.layout.dc_activity_templates_shop_listview_item);
        listView.setAdapter(adapter);
        // DISABLED turns off both pull directions, so only the initial load runs unless the mode
        // is changed.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The first load starts here during view setup, not from an outside call to
        // requestGetData.
        requestGetData();
    }

    @Override
    public void requestGetData() {
        // First page of report-template products: offset 0, PAGER_COUNT items, in the user's
        // language. isRefresh=false, so the result is appended to the adapter.
        GetProductsInvokeItem invokeItem = new GetProductsInvokeItem(ProductType.DataCubeReportTemplate,
                0, DCConstantUtils.PAGER_COUNT, AppProfileUtils.getLanguageId(activity));
        requestData(invokeItem, 4, false);
    }

    private void requestData(final GetProductsInvokeItem item, final int httpType, final boolean isRefresh) {
        HttpEngine engine = DataCubeApplication.getOnlineShopEngine();
        engine.invokeAsync(item, httpType, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem httpItem, boolean isCache) {
                if (activity != null && listView != null) {
                    LoadingView.dismiss();
                    listView.onRefreshComplete();
                    GetProductsInvokeItem invoke = (GetProductsInvokeItem) httpItem;
                    BaseHttpInvokeItem.RequestResult result = invoke.getResult();
                    // Non-zero codes are dropped silently; the spinner and the loading view were
                    // already cleared above.
                    if (result.code == 0L) {
                        List<Product> list = (List<Product>) result.result.get("Products");
                        if (isRefresh) {
                            adapter.setData(list);
                        } else {
                            adapter.addAll(list);
                        }
                    }
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                if (activity != null && listView != null) {
                    // On a cache-stage failure only the initial load, which uses priority 4, shows
                    // the loading view; pull requests use 3 and show nothing.
                    if (isCache) {
                        if (httpType == 4) {
                            LoadingView.show(activity, activity);
                        }
                    } else {
                        // A non-cache failure ends the pull animation and hides the loading view.
                        listView.onRefreshComplete();
                        LoadingView.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        GetProductsInvokeItem invokeItem = new GetProductsInvokeItem(ProductType.DataCubeReportTemplate, 0, DCConstantUtils.PAGER_COUNT,
                AppProfileUtils.getLanguageId(activity));
        requestData(invokeItem, 3, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The next page's offset equals the number of items already loaded; e.g. 20 items loaded
        // requests from offset 20.
        GetProductsInvokeItem invokeItem = new GetProductsInvokeItem(ProductType.DataCubeReportTemplate, adapter.getCount(), DCConstantUtils.PAGER_COUNT,
                AppProfileUtils.getLanguageId(activity));
        requestData(invokeItem, 3, false);
    }
}
