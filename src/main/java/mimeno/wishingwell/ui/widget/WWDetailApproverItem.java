/*
 * A row view showing one approver. Both constructors inflate its layout into itself and look up
 * the child views in initView, so every setter can rely on them. Callers then set the avatar, the
 * approver level text and the status text, colour and icon, and choose whether the top and bottom
 * lines show.
 */
package mimeno.wishingwell.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mimeno.wishingwell.model.WishParticipantStatus;
import mimeno.wishingwell.ui.R;

import collaboration.infrastructure.ui.view.BitmapMemoryImageView;

public class WWDetailApproverItem extends RelativeLayout{
	
	private Context mContext;
	private RelativeLayout lineTop;
	private RelativeLayout lineBottom;
	//头像
	private BitmapMemoryImageView avatarIv;
	//第几级审批人
	private TextView approverTv;
	//审核状态
	private TextView approverStatusTv;
	//审核状态icon
	private ImageView approverStatusIv;
	
	
	public WWDetailApproverItem(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}
	
	public WWDetailApproverItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}
	
	private void initView(){
		// Inflating with this as root attaches the layout's children straight to this
		// RelativeLayout, so the findViewById calls below find them.
		View.inflate(mContext, R.layout.layout_ww_detail_approver_item, this);
		
		lineTop = (RelativeLayout)findViewById(R.id.line_top);
		lineBottom = (RelativeLayout)findViewById(R.id.line_bottom);
		avatarIv = (BitmapMemoryImageView)findViewById(R.id.iv_avatar);
		approverTv = (TextView)findViewById(R.id.tv_approver);
		approverStatusTv = (TextView)findViewById(R.id.tv_approver_status);
		approverStatusIv = (ImageView)findViewById(R.id.iv_approver_status);
	}
	
	/**
	 * 
	 * @param isVisible 是否显示上面灰线
	 */
	public void setLineTopIsVisible(boolean isVisible){
		if(isVisible)
			lineTop.setVisibility(View.VISIBLE);
		else
			lineTop.setVisibility(View.GONE);
	}
	
	
	/**
	 * 
	 * @param isVisible 是否显示下面灰线
	 */
	public void setLineBottomIsVisible(boolean isVisible){
		if(isVisible)
			lineBottom.setVisibility(View.VISIBLE);
		else
			lineBottom.setVisibility(View.GONE);
	}
	
	/**
	 * 
	 * @param bm 头像
	 */
	public void setApproverAvatar(Bitmap bm){
		avatarIv.setImageBitmap(bm);
	}
	/**
	 * Gives callers the avatar view so they can load an image into it directly.
	 */
	public ImageView getAvatarImageView(){
		return avatarIv;
	}
	/**
	 * 设置默认头像
	 */
	public void setApproverDefaultAvatar(){
		avatarIv.setImageResource(R.drawable.default_avatar);
	}
	
	/**
	 * 
	 * @param status 审核状态
	 */
	public void setApproverStatus(WishParticipantStatus status){
		// A switch on a null status throws NullPointerException. Read and Unread share the
		// untreated look, and any other value leaves the previous text, colour and icon in place.
		switch(status){
			case Accepted:
				approverStatusTv.setText(R.string.ww_detail_approver_item_pass);
				// parseColor turns the "#RRGGBB" string into an opaque colour int.
				approverStatusTv.setTextColor(Color.parseColor("#9DCE51"));
				approverStatusIv.setImageResource(R.drawable.ic_ww_detail_pass);
				break;
			case Rejected:
				approverStatusTv.setText(R.string.ww_detail_approver_item_rejected);
				approverStatusTv.setTextColor(Color.parseColor("#F4D233"));
				approverStatusIv.setImageResource(R.drawable.ic_ww_detail_rejected);
				break;
			case Read:
			case Unread:
				approverStatusTv.setText(R.string.ww_detail_approver_item_untreated);
				approverStatusTv.setTextColor(Color.parseColor("#FF9A16"));
				approverStatusIv.setImageResource(R.drawable.ic_ww_detail_untreated);
				break;
			default:break;
		}
	}
	
	public void setApproverGrade(int grade){
		// The resource string is a format filled with one Chinese numeral for the level. Only
		// levels 1 to 10 set text; any other level leaves the current text.
		String approverStr = mContext.getString(R.string.ww_detail_approver_item_approver_grade);
		switch(grade){
			case 1:
				approverTv.setText(String.format(approverStr, "一"));
				break;
			case 2:
				approverTv.setText(String.format(approverStr, "二"));
				break;
			case 3:
				approverTv.setText(String.format(approverStr, "三"));
				break;
			case 4:
				approverTv.setText(String.format(approverStr, "四"));
				break;
			case 5:
				approverTv.setText(String.format(approverStr, "五"));
				break;
			case 6:
				approverTv.setText(String.format(approverStr, "六"));
				break;
			case 7:
				approverTv.setText(String.format(approverStr, "七"));
				break;
			case 8:
				approverTv.setText(String.format(approverStr, "八"));
				break;
			case 9:
				approverTv.setText(String.format(approverStr, "九"));
				break;
			case 10:
				approverTv.setText(String.format(approverStr, "十"));
				break;
			default:break;
		}
	}
	
	public void setApproverGrade(long grade){
		// The narrowing cast keeps only the low 32 bits, so 4294967297L becomes 1 and shows level
		// 一.
		setApproverGrade((int)grade);
	}
	
	public void setAvatarOnClickListener(View.OnClickListener ocl){
		// The listener goes on the avatar view only, not on the whole row.
		avatarIv.setOnClickListener(ocl);
	}
}
