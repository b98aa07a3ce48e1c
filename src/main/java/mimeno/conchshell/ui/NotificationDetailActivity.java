/*
 * Shows the detail of one notification, identified by a Guid that the launching intent carries
 * under "BreezeId". onCreate builds the title bar and views, reads the id, and starts an
 * asynchronous detail request. When the request succeeds with code 0, setData fills the title,
 * time, author name and description. Any other outcome runs setNoData, which hides the content
 * panel and shows the empty message. If the current user has not read the notification yet,
 * markReadBreeze reports the read and updates the read counter. Tapping the read row opens the
 * reader list for the same id.
 */
package mimeno.conchshell.ui;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.conchshell.entity.Breeze;
import mimeno.conchshell.entity.BreezeInfo;
import mimeno.conchshell.httpinvokeitems.GetBreezeDetail;
import mimeno.conchshell.httpinvokeitems.MarkReadBreeze;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.time.TimeFormatCenter;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.util.AppProfileUtils;
import collaboration.infrastructure.ui.util.DialogUtility;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.util.Date;

public class NotificationDetailActivity extends BaseActivity implements View.OnClickListener
{
    private TextView peopleNum;
    private TextView title,time,name,content,noData;
    private LinearLayout contentRl;
    private RelativeLayout readRl;
    private HttpEngine httpEngine;
    /**
     * Stays null when the intent has no "BreezeId" extra; loadData then goes straight to the empty
     * state.
     */
    private Guid breezeId;
    /**
     * Set only by the detail callback; setData and both markReadBreeze callbacks read it, so they
     * must run after that callback has stored a non-null value.
     */
    private BreezeInfo breezeInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.notification_detail);
        initActionBar();
        initView();
        setListener();
        // initView must run before this because loadData uses httpEngine and the views it looks
        // up, and getIntentData must run before loadData because loadData reads breezeId.
        getIntentData();
        loadData();
        // The module check runs after loading has started, so the expired dialog can appear while
        // the loading view is still shown.
        if (!AppProfileUtils.allowCreatingMoudle(this, ConchShellApplication.conchShellAppId))
        {
        	DialogUtility.showExpiredDialog(this);
        }
    }

    private void initActionBar()
    {
        AbTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText(R.string.notification_detail);
        mAbTitleBar.setLogo(R.drawable.btn_setting_back);
        mAbTitleBar.setLogoLine(R.drawable.actionbar_line);
        mAbTitleBar.setBackgroundColor(getResources().getColor( R.color.white));
        mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	NotificationDetailActivity.this.onBackPressed();
            }
        });
          mAbTitleBar.clearRightView();
    }

    private void initView()
    {
        httpEngine = ConchShellApplication.getConchShellEngineInstance();
        contentRl = (LinearLayout) findViewById(R.id.content_rl);
        readRl = (RelativeLayout) findViewById(R.id.read_rl);
        peopleNum = (TextView) findViewById(R.id.people_num);
        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);
        name = (TextView) findViewById(R.id.name);
        content = (TextView) findViewById(R.id.content);
        noData = (TextView) findViewById(R.id.tv_no_content);
        content.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(((TextView)v).getSelectionStart() == -1 && ((TextView)v).getSelectionEnd() == -1)
				{
					
				}
			}
		});
    }
    
    private void setListener()
    {
    	readRl.setOnClickListener(this);
    }
    
    private void getIntentData()
    {
    	breezeId = (Guid) getIntent().getSerializableExtra("BreezeId");
    }
    
    private void loadData()
    {
    	// A missing or empty id skips the request entirely and shows the empty state at once.
    	if (breezeId != null && !breezeId.isEmpty())
    	{
    		LoadingView.show(this, this);
			GetBreezeDetail getBreezeDetail = new GetBreezeDetail(breezeId, false);
			if (httpEngine != null)
			{
				httpEngine.invokeAsync(getBreezeDetail, 3, true, new HttpEngineHandleStatusCallBack(NotificationDetailActivity.this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true)
				{
					@Override
                    public void handleStatusSuccess(HttpInvokeItem source, boolean isFromCache)
					{
						LoadingView.dismiss();
						breezeInfo = ((GetBreezeDetail) source).getOutput();
						if (breezeInfo != null)
						{
							// The code picks the outcome: 0 fills the screen, -10 shows the
							// "cannot find" message, and any other value, such as 1, shows the
							// generic load error; both error cases end in the empty state.
							int resultCode = breezeInfo.getCode();
							if (resultCode == 0)
							{
								setData();
							} else if (resultCode == -10)
							{
								Toast.makeText(NotificationDetailActivity.this, R.string.cannot_find_breeze, Toast.LENGTH_SHORT).show();
								setNoData();
							} else
							{
								Toast.makeText(NotificationDetailActivity.this, R.string.loadingdata_http_error, Toast.LENGTH_SHORT).show();
								setNoData();
							}
						} else
						{
							Toast.makeText(NotificationDetailActivity.this, R.string.loadingdata_http_error, Toast.LENGTH_SHORT).show();
							setNoData();
						}
					}
				 
					@Override
					public void handleStatusFailure(HttpInvokeItem source,boolean isFromCache)
					{
						// A failure reported from cache shows the loading view again instead of
						// the empty state; only a failure that did not come from cache dismisses
						// it and shows no data.
						if (isFromCache)
						{
							LoadingView.show(NotificationDetailActivity.this, NotificationDetailActivity.this);
						} else
						{
							LoadingView.dismiss();
							setNoData();
						}
					}
				});
			}
    	} else
    	{
    		setNoData();
    	}
    }
    
    private void setNoData()
    {
    	contentRl.setVisibility(View.GONE);
    	noData.setVisibility(View.VISIBLE);
    }
    
    private void setData()
    {
    	Breeze breeze = breezeInfo.getBreeze();
    	if (breeze == null)
    	{
    		setNoData();
    	} else
    	{
    		contentRl.setVisibility(View.VISIBLE);
    		noData.setVisibility(View.GONE);
    		// peopleNum is set in both branches: for an unread notification the markReadBreeze
    		// callbacks set it, and for a read one the server counts are shown as they are.
    		if (!breeze.isHasRead())
    		{
    			markReadBreeze(breezeId);
    		} else
    		{
    			int readCount = breezeInfo.getReadUserCount();
    			int allCount = breezeInfo.getTotalUserCount();
    			peopleNum.setText(getString(R.string.read_num, readCount, allCount));
    		}
    		String titleStr = breeze.getTitle();
    		// Empty or null titles and descriptions fall back to the shared content_empty text, so
    		// no field is left blank.
    		if (TextUtils.isEmpty(titleStr))
    		{
    			titleStr = getString(R.string.content_empty);
    		}
    		title.setText(titleStr);
    		String dateStr;
    		if(breeze.getCreatedTime()==null)
    			dateStr = getString(R.string.content_empty);
    		else
    		{
        		// The creation time is shifted from UTC to local time before it is formatted for
        		// the detail view.
        		Date createTime = DateTimeUtility.convertUtcToLocal(breeze.getCreatedTime());
        		dateStr = TimeFormatCenter.timeFormat(TimeFormatCenter.TimeFormatType.NewsDetail,
                        createTime);
    		}
    		time.setText(dateStr);
    		Guid createUserId = breeze.getUserId();
			if (createUserId.isEmpty())
			{
				name.setText(getString(R.string.content_empty));
			} else
			{
				// The author name is filled in asynchronously, so it may appear after the other
				// fields; a null user or a lookup failure both fall back to content_empty.
				CollaborationHeart.getDirectoryRepository().getUser(createUserId, new DirectoryRepository.OnUserData()
				{
				@Override
				public void onSuccess(DirectoryUser obj,boolean isFromCache)
				{
					if (null != obj)
					{
						name.setText(obj.name);
					} else
					{
						name.setText(getString(R.string.content_empty));
					}
				}

				@Override
				public void onFailure()
				{
					name.setText(getString(R.string.content_empty));
					}

				});
			}
    		String contentStr = breeze.getDescription();
    		if (TextUtils.isEmpty(contentStr))
    		{
    			contentStr = getString(R.string.content_empty);
    			content.setText(contentStr);
    		} else
    		{
    			content.setText(contentStr);
    		}
    		
    		
    	}
    }
    
    /**
     * Reports the read to the server and then sets the read counter from breezeInfo, with a local
     * adjustment on success.
     */
    private void markReadBreeze(Guid breezeId)
    {
    	if (!breezeId.isEmpty())
    	{
			MarkReadBreeze markReadBreeze = new MarkReadBreeze(DirectoryConfiguration.getUserId(NotificationDetailActivity.this), breezeId);
			httpEngine.invokeAsync(markReadBreeze, 3, true, new HttpEngineCallback()
			{
                @Override
				public void handleSuccess(HttpInvokeItem item, boolean isFromCache)
				{
                	// The standard output code tells whether the server accepted the read mark; 0
                	// means it did.
                	long resultCode = ((HttpInvokeItem.HttpInvokeItemStandardOutput)((MarkReadBreeze)item).getOutput()).code;
                	int readCount = breezeInfo.getReadUserCount();
                	Guid createUserId = breezeInfo.getBreeze().getUserId();
                	int allCount = breezeInfo.getTotalUserCount();
                	if (resultCode == 0)
                	{
                		// Posts two notifications through NotificationCenter: the first carries
                		// this breeze id, the second has no payload.
                		NotificationCenter.getInstance().postNottification(8295, breezeId);
                		NotificationCenter.getInstance().postNottification(9035, null);
                		// The counts in breezeInfo were fetched before the read was marked, so the
                		// count is raised locally by one only when the reader is not the creator
                		// and the result stays within the total. For example, 4 of 5 becomes 5 of
                		// 5, while 5 of 5 stays 5 of 5.
                		if (!DirectoryConfiguration.getUserId(NotificationDetailActivity.this).equals(createUserId))
                		{
                			if (readCount + 1 <= allCount)
                				readCount += 1;
                		}
                		peopleNum.setText(getString(R.string.read_num, readCount, allCount));
                	} else
                	{
                		peopleNum.setText(getString(R.string.read_num, readCount, allCount));
                	}
				}
				@Override
				public void handleFailure(HttpInvokeItem item, boolean isFromCache)
				{
					// On failure the counter shows the server counts unchanged.
					int readCount = breezeInfo.getReadUserCount();
			    	int allCount = breezeInfo.getTotalUserCount();
            		peopleNum.setText(getString(R.string.read_num, readCount, allCount));
				}

			});
    	}
    }

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.read_rl)
		{
			responseToReadPeople();
		}
	}
	
	private void responseToReadPeople()
	{
		Intent intent = new Intent(this, NotificationReadUserListActivity.class);
		// The id is passed under the same "BreezeId" key that getIntentData reads, so the reader
		// list gets the same notification.
		intent.putExtra("BreezeId", breezeId);
		startActivity(intent);
	}
    
}
