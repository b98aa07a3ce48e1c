/*
 * Shows report templates from the online shop in a pull-to-refresh list. onCreate builds a request
 * for the first page (offset 0, PAGER_COUNT items, current language) and sends it through
 * requestData with httpType 4. A pull down reloads from offset 0 and replaces the adapter data,
 * while a pull up requests from the adapter's current count and appends. requestData sends items
 * through the shared online-shop HttpEngine, and its callbacks drive the loading indicator and the
 * list. onDestroy nulls mContext and listView, and both callbacks return early when either is
 * null, so late responses skip the UI.
 */
package mimeno.datacube.ui.activity;

import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.view.View;

import mimeno.datacube.entity.Product;
import mimeno.datacube.enums.ProductType;
import mimeno.datacube.invokeitem.BaseHttpInvokeItem;
import mimeno.datacube.invokeitem.GetProductsInvokeItem;
import mimeno.datacube.ui.DataCubeApplication;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.adapter.TeamplatesShopAdapter;
import mimeno.datacube.ui.utils.DCConstantUtils;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.util.AppProfileUtils;
import collaboration.infrastructure.ui.view.LoadingView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class DCTemplatesShopActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2 {

	private PullToRefreshListView listView;

	private TeamplatesShopAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAbContentView(R.layout.dc_fragment_templates_shop);

		initActionBar();
		initView();
		GetProductsInvokeItem item = new GetProductsInvokeItem(
				ProductType.DataCubeReportTemplate, 0, DCConstantUtils.PAGER_COUNT, AppProfileUtils.getLanguageId(this));
		requestData(item, 4, false);

	}

	private void initActionBar() {

		AbTitleBar abTitleBar = this.getTitleBar();
		abTitleBar.setLogo(R.drawable.dc_menu_back_icon);
		abTitleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_datacube_backbg));
		abTitleBar.setTitleText(getString(R.string.dc_templates_shop));
		responseToBack(abTitleBar);
	}

	private void initView() {

		
		listView = (PullToRefreshListView) findViewById(R.id.listView);

		listView.setOnRefreshListener(this);
		adapter = new TeamplatesShopAdapter(this,
				R.layout.dc_activity_templates_shop_listview_item);
		listView.setAdapter(adapter);

		// In DISABLED mode the list does not respond to pull gestures, so the two refresh
		// callbacks only run if the mode is changed.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		
	}

	private void responseToBack(AbTitleBar abTitleBar) {
		abTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();	

			}
		});

	}
	
	/**
	 * httpType is passed through to the engine and also read in handleFailure, where only 4 (the
	 * value onCreate uses) shows the LoadingView on the cached path.
	 */
	private void requestData(GetProductsInvokeItem item, final int httpType,
			final boolean isRefresh) {
		HttpEngine onlineShopEngine = DataCubeApplication
				.getOnlineShopEngine();

		onlineShopEngine.invokeAsync(item, httpType, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {

						if (null==mContext||null==listView) {
							return;
						}
						
						LoadingView.dismiss();
						listView.onRefreshComplete();
						GetProductsInvokeItem dtItem = (GetProductsInvokeItem)item;
						BaseHttpInvokeItem.RequestResult result = dtItem.getResult();
						// A code of 0 counts as success, and the product list is read from the
						// "Products" entry; isRefresh true replaces the adapter contents, and
						// false appends to them.
						if (result.code == 0) {

							List<Product> products = (List<Product>) result.result
									.get("Products");
							if (isRefresh) {
								adapter.setData(products);
							} else {
								adapter.addAll(products);
							}

						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {

						if (null==mContext||null==listView) {
							return;
						}
						
						// Failures with isCache true may show the loader. Other failures end the
						// pull animation and hide the loader.
						if (isCache) {
							if (httpType == 4) {
								LoadingView.show(mContext,
										(BaseActivity) mContext);
							}
						} else {
							listView.onRefreshComplete();
							LoadingView.dismiss();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext=null;
		listView=null;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		GetProductsInvokeItem item = new GetProductsInvokeItem(
				ProductType.DataCubeReportTemplate, 0, DCConstantUtils.PAGER_COUNT, AppProfileUtils.getLanguageId(this));
		requestData(item, 3, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		GetProductsInvokeItem item = new GetProductsInvokeItem(
				ProductType.DataCubeReportTemplate, adapter.getCount(), DCConstantUtils.PAGER_COUNT, AppProfileUtils.getLanguageId(this));
		requestData(item, 3, false);
	}

}
