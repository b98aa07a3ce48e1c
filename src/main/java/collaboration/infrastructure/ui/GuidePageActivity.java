/*
 * Shows a one-time guide screen chosen by the integer "ioffice_type" extra, marks that guide as
 * seen in the user preferences map, then posts the whole map to the server through the directory
 * HttpEngine. onCreate picks the title, description and preference flag for the type and writes
 * the flag back with CollaborationHeart.setUserPreferencesMap. Only afterwards does it read the
 * map again for the upload, so the request already carries the new flag. Taps go to
 * finishListener, where spType decides whether a tap closes the screen or, for type 0, first swaps
 * in a second tip image pinned top-right using the two margin fields.
 */
package collaboration.infrastructure.ui;

import android.app.Activity;
import android.common.DensityUtils;
import android.common.http.HttpEngine;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mimeno.common.entity.PreferencesMap;
import mimeno.common.invokeitems.PostUserPreferencesExtendInvokeItem;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import org.json.JSONObject;

public class GuidePageActivity extends Activity{
	
	/**
	 * 根布局
	 */
	private RelativeLayout rootView;
	
	/**
	 * SharedPerformence类型
	 */
	private String spType;
	
	/**
	 * Top margin in pixels for the type-0 follow-up tip image, from the "guide_view_margin_top"
	 * extra, default 100.
	 */
	private int guidViewMarginTop;
	
	/**
	 * Right margin in pixels for the same tip image, from the "guid_view_margin_right" extra.
	 * Without that extra it is half of what DensityUtils.dp2px returns for 15, rounded down by
	 * integer division (for example 45 becomes 22).
	 */
	private int guidViewMarginRight;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before any setContentView call below, since Android rejects window feature
		// requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// iOffice类型
		int ioffice_type = getIntent().getIntExtra("ioffice_type", 0);
		guidViewMarginTop = getIntent().getIntExtra("guide_view_margin_top", 100);
		guidViewMarginRight = getIntent().getIntExtra("guid_view_margin_right", DensityUtils.dp2px(15.0F)/2);
		
		View v = null;
		//设置引导页视图，以及相关点击事件监听
		switch(ioffice_type){
		// Type 0 is the only branch that stores rootView, which the click listener needs so it can
		// rebuild the layout on the first tap.
		case 0:			
			spType = "key_iface_maillist";
			v = View.inflate(this, R.layout.activity_guid_page, null);
			rootView = (RelativeLayout)v.findViewById(R.id.guid_root_view);//根布局
			TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);//标题
			tvTitle.setText(R.string.iFace);
			TextView tvDesc = (TextView)v.findViewById(R.id.tv_desc);//描述
			tvDesc.setText(R.string.desc_maillist);
			v.setOnClickListener(finishListener);
			setContentView(v);
			//保存引导页已经引导，否则下次还会提示引导
			PreferencesMap perferencesMap = CollaborationHeart.getUserPreferencesMap(this);
			if(perferencesMap != null){
				perferencesMap.putBoolean("userGuideUserList", true);
				CollaborationHeart.setUserPreferencesMap(this, perferencesMap);
			}
			break;
		case 1:
			spType = "key_iface_department";
			v = View.inflate(this, R.layout.activity_guid_page, null);
			TextView tvTitle_IfaceDept = (TextView)v.findViewById(R.id.tv_title);//标题
			tvTitle_IfaceDept.setText(R.string.iFace);
			TextView tvDesc_IfaceDept = (TextView)v.findViewById(R.id.tv_desc);//描述
			tvDesc_IfaceDept.setText(R.string.desc_department);
			v.setOnClickListener(finishListener);
			setContentView(v);
			//保存引导页已经引导，否则下次还会提示引导
			PreferencesMap perferencesMap2 = CollaborationHeart.getUserPreferencesMap(this);
			if(perferencesMap2 != null){
				perferencesMap2.putBoolean("userGuideUserDepartment", true);
				CollaborationHeart.setUserPreferencesMap(this, perferencesMap2);
			}
			break;
		case 2:
			spType = "key_itask";
			v = View.inflate(this, R.layout.activity_guid_page, null);
			TextView tvTitle_Itask = (TextView)v.findViewById(R.id.tv_title);//标题
			tvTitle_Itask.setText(R.string.itask);
			TextView tvDesc_Itask = (TextView)v.findViewById(R.id.tv_desc);//描述
			tvDesc_Itask.setText(R.string.desc_itask);
			v.setOnClickListener(finishListener);
			setContentView(v);
			//保存引导页已经引导，否则下次还会提示引导
			PreferencesMap perferencesMap3 = CollaborationHeart.getUserPreferencesMap(this);
			if(perferencesMap3 != null){
				perferencesMap3.putBoolean("userGuideTaskList", true);
				CollaborationHeart.setUserPreferencesMap(this, perferencesMap3);
			}
			break;
		case 3:
			spType = "key_ichat";
			v = View.inflate(this, R.layout.activity_guid_page, null);
			TextView tvTitle_Ichat = (TextView)v.findViewById(R.id.tv_title);//标题
			tvTitle_Ichat.setText(R.string.ichat);
			tvTitle_Ichat.setTextColor(Color.parseColor("#FF55CA28"));
			TextView tvDesc_Ichat = (TextView)v.findViewById(R.id.tv_desc);//描述
			tvDesc_Ichat.setText(R.string.desc_ichat);
			v.setOnClickListener(finishListener);
			setContentView(v);
			//保存引导页已经引导，否则下次还会提示引导
			PreferencesMap perferencesMap4 = CollaborationHeart.getUserPreferencesMap(this);
			if(perferencesMap4 != null){
				perferencesMap4.putBoolean("userGuideTalkList", true);
				CollaborationHeart.setUserPreferencesMap(this, perferencesMap4);
			}
			break;
		// There is no case 4: for 4 or any unlisted value no content view is set and no flag is
		// written, but the upload after the switch still runs.
		case 5:
			spType = "key_inews";
			v = View.inflate(this, R.layout.activity_guid_page, null);
			TextView tvTitle_Inews = (TextView)v.findViewById(R.id.tv_title);//标题
			tvTitle_Inews.setText(R.string.inews);
			tvTitle_Inews.setTextColor(Color.parseColor("#FF0000"));
			TextView tvDesc_Inews = (TextView)v.findViewById(R.id.tv_desc);//描述
			tvDesc_Inews.setText(R.string.desc_inews);
			v.setOnClickListener(finishListener);
			setContentView(v);
			//保存引导页已经引导，否则下次还会提示引导
			PreferencesMap perferencesMap5 = CollaborationHeart.getUserPreferencesMap(this);
			if(perferencesMap5 != null){
				perferencesMap5.putBoolean("userGuideNewsList", true);
				CollaborationHeart.setUserPreferencesMap(this, perferencesMap5);
			}
			break;
		// Cases 6 to 8 leave spType null, so the first tap finishes the activity.
		case 6:
			v = View.inflate(this, R.layout.activity_guid_page, null);
			TextView tvTitle_Playground = (TextView)v.findViewById(R.id.tv_title);//标题
			tvTitle_Playground.setText(R.string.inews);
			tvTitle_Playground.setTextColor(Color.parseColor("#FF0000"));
			TextView tvDesc_Playground = (TextView)v.findViewById(R.id.tv_desc);//描述
			tvDesc_Playground.setText(R.string.desc_inews);
			v.setOnClickListener(finishListener);
			setContentView(v);
			//保存引导页已经引导，否则下次还会提示引导
			PreferencesMap perferencesMap6 = CollaborationHeart.getUserPreferencesMap(this);
			if(perferencesMap6 != null){
				perferencesMap6.putBoolean("userGuideNewsPlayground", true);
				CollaborationHeart.setUserPreferencesMap(this, perferencesMap6);
			}
			break;
		case 7:
			v = View.inflate(this, R.layout.activity_guid_page, null);
			TextView tvTitle_footPrint = (TextView)v.findViewById(R.id.tv_title);//标题
			tvTitle_footPrint.setText(R.string.footprint);
			tvTitle_footPrint.setTextColor(Color.parseColor("#FF0000"));
			TextView tvDesc_footPrint = (TextView)v.findViewById(R.id.tv_desc);//描述
			tvDesc_footPrint.setText(R.string.desc_footprint);
			v.setOnClickListener(finishListener);
			setContentView(v);
			//保存引导页已经引导，否则下次还会提示引导
			PreferencesMap perferencesMap7 = CollaborationHeart.getUserPreferencesMap(this);
			if(perferencesMap7 != null){
				perferencesMap7.putBoolean("userGuideFootprintGraph", true);
				CollaborationHeart.setUserPreferencesMap(this, perferencesMap7);
			}
			break;
		case 8:
			v = View.inflate(this, R.layout.activity_guid_page, null);
			TextView tvTitle_dataCube = (TextView)v.findViewById(R.id.tv_title);//标题
			tvTitle_dataCube.setText(R.string.datacube);
			tvTitle_dataCube.setTextColor(Color.parseColor("#8143ba"));
			TextView tvDesc_dataCube= (TextView)v.findViewById(R.id.tv_desc);//描述
			tvDesc_dataCube.setText(R.string.desc_datacube);
			v.setOnClickListener(finishListener);
			setContentView(v);
			//保存引导页已经引导，否则下次还会提示引导
			PreferencesMap perferencesMap8 = CollaborationHeart.getUserPreferencesMap(this);
			if(perferencesMap8 != null){
				perferencesMap8.putBoolean("userGuideDatacubeList", true);
				CollaborationHeart.setUserPreferencesMap(this, perferencesMap8);
			}
			break;
		}
		// Runs after the switch so the posted map includes the flag just written. A missing map or
		// a missing engine skips the post.
		try{
			//向后台post数据保存跳过
			if(CollaborationHeart.getUserPreferencesMap(this) != null && CollaborationHeart.getDirectoryEngineInstance() != null){
				JSONObject requestObj = new JSONObject();
				// The whole preferences map is nested under the "Preferences" key and sent for the
				// user id from DirectoryConfiguration.
				requestObj.putOpt("Preferences", new JSONObject(CollaborationHeart.getUserPreferencesMap(this)));
				PostUserPreferencesExtendInvokeItem postUserPreferencesInvokeItem = new PostUserPreferencesExtendInvokeItem(DirectoryConfiguration.getUserId(this), requestObj);
				HttpEngine engine = CollaborationHeart.getDirectoryEngineInstance();
				// The call is asynchronous and passes no callback, so its result is not observed
				// here and the screen does not wait for it.
				if (engine != null) {
					//更新信息接口
					engine.invokeAsync(postUserPreferencesInvokeItem, 3, true, null);
				}
			}
		}catch(Exception e){
			// Any failure while building or sending the request is only printed; the guide stays
			// on screen.
			e.printStackTrace();
		}
	}
	
	/**
	 * 关闭该页面的监听
	 */
	View.OnClickListener finishListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Matches only while spType still holds the value set in case 0, which marks the first
			// tap on the type-0 guide.
			if(spType == "key_iface_maillist"){
				// Changing spType sends the next tap to the else branch, so the type-0 guide takes
				// two taps: the first shows the tip image, the second closes the screen.
				spType = "list_change_department";
				rootView.removeAllViews();
				ImageView ivTips = new ImageView(GuidePageActivity.this);
				ivTips.setImageResource(R.drawable.list_change_department_guid);
				// The tip image keeps its own size and is pinned to the parent's top-right corner,
				// offset by guidViewMarginTop from the top and guidViewMarginRight from the right;
				// the left and bottom margins are 0.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.setMargins(0, guidViewMarginTop, guidViewMarginRight, 0);
				ivTips.setLayoutParams(lp);
				rootView.addView(ivTips);
			}else{
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Swaps in the view_null layout before super.onDestroy, so the inflated guide view is
		// detached from the window as the activity is destroyed.
		setContentView(R.layout.view_null);
		super.onDestroy();
	}

	
}
