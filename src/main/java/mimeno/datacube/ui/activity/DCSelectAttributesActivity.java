/*
 * Lets the user create or edit one report property by giving it a display name, a required switch
 * and a type picked from five rows: text, percentage, number, option and date. init reads a
 * ReportMetadataProperties from the "MetadataPropertie" extra, or starts a new one in add mode.
 * The type field mirrors the property's type string and every type change passes through
 * showSelectView, which redraws the row ticks and subtitles from it. The number and date rows open
 * single-choice dialogs, and the option row launches an editor whose list comes back in
 * onActivityResult. The OK text writes the name, type and optional flag back and returns the
 * property with RESULT_OK.
 */
package mimeno.datacube.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.enums.ReportPropertyType;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCConstantUtils;
import mimeno.datacube.ui.utils.DCListUtils;
import mimeno.datacube.ui.utils.DCUIHelper;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.util.KeyboardManager;

import com.handmark.pulltorefresh.library.internal.Utils;

public class DCSelectAttributesActivity extends BaseActivity{

	/**
	 * Stays true only when the intent carried a property; it picks the title and decides whether
	 * row clicks are restricted.
	 */
	private boolean isEdit=true;
	
	private EditText typeNameEt;
	
	private ToggleButton toggleButton;
	
	private TextView updatePrompt;
	
	private LinearLayout layoutString;
	private LinearLayout layoutPercentage;
	private LinearLayout layoutNumber;
	private LinearLayout layoutOption;
	private LinearLayout layoutDate;
	
	private TextView stringText;
	private TextView percentageText;
	private TextView numberText;
	private TextView selectText;
	private TextView timeText;
	
	private AbTitleBar abTitleBar;
	
	private ReportMetadataProperties propertie;
	
	/**
	 * Last type set by showSelectView, starting at Unknown; the OK handler writes this field back,
	 * so a type change that skips showSelectView is not saved.
	 */
	private ReportPropertyType type=ReportPropertyType.Unknown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// init must run before initActionBar, which reads isEdit for the title, and before
		// initView, which reads propertie.
		setAbContentView(R.layout.dc_activity_select_attributes);
		
		init();
		
		initActionBar(); 
		
		initView();

	}


	private void init(){
		// The key must match the one used for the result in responseToFinish so the caller can
		// read the property back.
		propertie = getIntent().getParcelableExtra("MetadataPropertie");
		if(propertie==null){
			isEdit=false;
			propertie=new ReportMetadataProperties();
		}
	}
	
	private void initActionBar() {
		
		abTitleBar = this.getTitleBar();
		abTitleBar.setLogo(R.drawable.dc_menu_back_icon);
		if(isEdit){
			abTitleBar.setTitleText(R.string.dc_select_edit_attributes);
		}else{
			abTitleBar.setTitleText(R.string.dc_select_add_attributes);
		}
		abTitleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_datacube_backbg));
		
		View rightView = LayoutInflater.from(this).inflate(R.layout.actionbar_right_view_layout, null);
		TextView rightTextView=(TextView)rightView.findViewById(R.id.tvRight);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText(R.string.dc_select_attributes_ok);
		
		abTitleBar.clearRightView();
		abTitleBar.addRightView(rightView);
		responseToFinish(rightTextView);
		responseToBack(abTitleBar);
	}

	private void initView() {
		
		typeNameEt = (EditText) findViewById(R.id.etTypeName);
		
		toggleButton = (ToggleButton) findViewById(R.id.toggleBtn);
		
		layoutString = (LinearLayout) findViewById(R.id.llLayoutString);
		layoutPercentage = (LinearLayout) findViewById(R.id.llLayoutPercentage);
		
		stringText = (TextView)findViewById(R.id.stringText);
		percentageText = (TextView) findViewById(R.id.percentageText);
		numberText = (TextView)findViewById(R.id.numberText);
		selectText = (TextView)findViewById(R.id.selectText);
		timeText = (TextView)findViewById(R.id.timeText);
		
		layoutNumber = (LinearLayout) findViewById(R.id.llLayoutNumber);
		layoutOption = (LinearLayout) findViewById(R.id.llLayoutOption);
		layoutDate = (LinearLayout) findViewById(R.id.llLayoutDate);
		
		updatePrompt = (TextView) findViewById(R.id.update_prompt);
		
		//单行文本默认选中
		if(isEdit){
			typeNameEt.setText(propertie.getDisplayName());
		}else{
			// Makes the text row the one ticked by showSelectView when initView finishes.
			propertie.setType(ReportPropertyType.valueToString(ReportPropertyType.String));
		}
		// When isOldOrNew is false, the percentage label gets two styles: the first 3 characters
		// use attributeCheck and the rest use attributeCheckPrompt. The string resource must
		// therefore have at least 3 characters for these spans.
		if(!propertie.isOldOrNew()){
			String percentageString=getString(R.string.dc_select_percentage);
			SpannableString percentageSpannableString = new SpannableString(percentageString);
			percentageSpannableString.setSpan(new TextAppearanceSpan(this,R.style.attributeCheck),0,3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			percentageSpannableString.setSpan(new TextAppearanceSpan(this,R.style.attributeCheckPrompt),3,percentageString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			percentageText.setText(percentageSpannableString);
		}
		
		// A checked toggle means required, so it shows the inverse of isOptional; the OK handler
		// stores the inverse again.
		toggleButton.setChecked(!propertie.isOptional());
		
		showSelectView(propertie.getType());
		setListener();
		
	}
	
	private void setListener(){
		
		// When editing a property whose isOldOrNew is true, only the row of its current type gets
		// a click listener, the other labels are greyed out and the prompt is shown. Any type not
		// in the cases below leaves every row without a listener. In every other case all five
		// rows are clickable.
		if(isEdit&&propertie.isOldOrNew()){
			updatePrompt.setVisibility(View.VISIBLE);
			ReportPropertyType type = ReportPropertyType.stringToValue(propertie.getType());
			switch(type){
			case String:
				responseToSelectView(layoutString);
				noResponseToPrompt(layoutString);
				break;
			case Percentage:
				responseToSelectView(layoutPercentage);
				noResponseToPrompt(layoutPercentage);
				break;
			case SingleSelection:
				responseToSelectView(layoutOption);
				noResponseToPrompt(layoutOption);
				break;
			case DateTime:
			case TimeSpan:
			case Date:
				responseToSelectView(layoutDate);
				noResponseToPrompt(layoutDate);
				break;
			case Integer:
			case Decimal6Places:
			case Currency:
				responseToSelectView(layoutNumber);
				noResponseToPrompt(layoutNumber);
				break;
			}
		}else{
			updatePrompt.setVisibility(View.INVISIBLE);
			responseToSelectView(layoutString);
			responseToSelectView(layoutPercentage);
			responseToSelectView(layoutNumber);
			responseToSelectView(layoutOption);
			responseToSelectView(layoutDate);
		}
	}
	
	/**
	 * Greys out the labels of the four rows other than the given one; for the percentage row it
	 * also reapplies the same two-style span that initView sets.
	 */
	private void noResponseToPrompt(LinearLayout haveReponse){
		if(layoutString == haveReponse){
			percentageText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			numberText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			selectText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			timeText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
		}
		if(layoutPercentage == haveReponse){
			stringText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			numberText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			selectText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			timeText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			String percentageString=getString(R.string.dc_select_percentage);
			SpannableString percentageSpannableString = new SpannableString(percentageString);
			percentageSpannableString.setSpan(new TextAppearanceSpan(this,R.style.attributeCheck),0,3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			percentageSpannableString.setSpan(new TextAppearanceSpan(this,R.style.attributeCheckPrompt),3,percentageString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			percentageText.setText(percentageSpannableString);
		}
		if(layoutNumber == haveReponse){
			stringText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			percentageText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			selectText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			timeText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
		}
		if(layoutOption == haveReponse){
			stringText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			percentageText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			numberText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			timeText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
		}
		if(layoutDate == haveReponse){
			stringText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			percentageText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			numberText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
			selectText.setTextColor(getResources().getColor(R.color.prompt_hint_color));
		}
	}
	
	private void responseToSelectView(View layout){
		
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// v is the row registered in responseToSelectView, which is only ever passed one
				// of the five LinearLayouts.
				setSelectView((LinearLayout)v);
			}
		});
	}
	
	/**
	 * Clicking the text or percentage row when it is already selected does nothing. The number and
	 * date rows always open a dialog with the current subtype preselected. The option row opens
	 * the editor and passes the existing options only when the type is already SingleSelection, so
	 * switching from another type starts with an empty list.
	 */
	private void setSelectView(LinearLayout layout){
		
		if(layout == layoutString){
			
			if(type != ReportPropertyType.String){
				propertie.setType(ReportPropertyType.valueToString(ReportPropertyType.String));
				showSelectView(propertie.getType());
			}
			
		}else if(layout == layoutPercentage){
			
			if(type != ReportPropertyType.Percentage){
				propertie.setType(ReportPropertyType.valueToString(ReportPropertyType.Percentage));
				showSelectView(propertie.getType());
			}
			
		}else if(layout == layoutNumber){
			
			showNumberTypeDialog(type);
			
			
		}else if(layout == layoutOption){
			
			if(type != ReportPropertyType.SingleSelection){
				DCUIHelper.showEditOptions(this, DCConstantUtils.RequestCode.EDIT_OPTIONS, null);
			}else{
				DCUIHelper.showEditOptions(this, DCConstantUtils.RequestCode.EDIT_OPTIONS, propertie.getOptions());
			}
			
		}else if(layout == layoutDate){
			
			showDateTypeDialog(type);
			
			
		}
		
	}
	//数字：小数和货币型
	private void showNumberTypeDialog(ReportPropertyType type) {
		// Index 0 is decimal and 1 is currency, so every type other than Currency, Integer
		// included, preselects decimal.
		int checkIndex = 0;
		
		if(type == ReportPropertyType.Currency){
			checkIndex=1;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dc_select_number_type));
		// The array needs at least two entries of at least 2 characters each, because both labels
		// style their first two characters with attributeCheck.
		String[] temp= getResources().getStringArray(R.array.dc_select_attr_number_arrays);
		String numberStr=temp[0];
		SpannableString numberSpannableString =new SpannableString(numberStr);
		numberSpannableString.setSpan(new TextAppearanceSpan(this,R.style.attributeCheck),0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		numberSpannableString.setSpan(new TextAppearanceSpan(this,R.style.attributeCheckPrompt),2,numberStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		String percentageStr=temp[1];
		SpannableString percentageSpannableString =new SpannableString(percentageStr);
		percentageSpannableString.setSpan(new TextAppearanceSpan(this,R.style.attributeCheck),0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		percentageSpannableString.setSpan(new TextAppearanceSpan(this,R.style.attributeCheckPrompt),2,percentageStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString[] test=new SpannableString[]{numberSpannableString,percentageSpannableString};
		// Tapping an item writes the type, refreshes the rows through showSelectView and closes
		// the dialog at once, with no separate confirm step.
		builder.setSingleChoiceItems(test, checkIndex, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0://小数
					propertie.setType(ReportPropertyType.valueToString(ReportPropertyType.Decimal6Places));
					showSelectView(propertie.getType());
					break;
				case 1://货币型
					propertie.setType(ReportPropertyType.valueToString(ReportPropertyType.Currency));
					showSelectView(propertie.getType());
					break;
				default:
					break;
				}
				dialog.dismiss();
				
			}
		});
		builder.create().show();
	}
	//日期和时间，旧类型TimeSpan-时长
	private void showDateTypeDialog(ReportPropertyType type) {
		// Index 0 is Date and 1 is DateTime. A TimeSpan property preselects Date, and because the
		// dialog offers no TimeSpan entry, any pick replaces it.
		int checkIndex = 0;
		
		if(type == ReportPropertyType.DateTime){
			checkIndex=1;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getString(R.string.dc_select_date_type));
		String[] temp=getResources().getStringArray(R.array.dc_select_attr_date_arrays);
		String DateStr=temp[0];
		
		SpannableString DateStStr=new SpannableString(DateStr);
		// The date label styles its first 3 characters as attributeCheck, while the time label
		// below styles its first 5.
		DateStStr.setSpan(new TextAppearanceSpan(this,R.style.attributeCheck), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		DateStStr.setSpan(new TextAppearanceSpan(this,R.style.attributeCheckPrompt),3, DateStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String TimeStr=temp[1];
		SpannableString TimeStStr=new SpannableString(TimeStr);
		TimeStStr.setSpan(new TextAppearanceSpan(this,R.style.attributeCheck),0,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TimeStStr.setSpan(new TextAppearanceSpan(this,R.style.attributeCheckPrompt),5,TimeStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString[] test=new SpannableString[]{DateStStr,TimeStStr};
		builder.setSingleChoiceItems(test,checkIndex , new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				switch(which){
				case 0://日期
					propertie.setType(ReportPropertyType.valueToString(ReportPropertyType.Date));
					showSelectView(propertie.getType());
					break;
				case 1://日期和时间
					propertie.setType(ReportPropertyType.valueToString(ReportPropertyType.DateTime));
					showSelectView(propertie.getType());
					break;
				default:
					break;
				}
				
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Converts the stored string to the enum, records it in this.type, then ticks the matching row
	 * and passes the other four as unchecked, so one row ends up ticked. A type outside these
	 * cases is still recorded, but the icons stay as they were.
	 */
	public void showSelectView(String type){
		ReportPropertyType propertyType = ReportPropertyType.stringToValue(type);
		this.type=propertyType;
		switch(propertyType){
		
		case String://单行文本
		
			setSelectViewIcon(propertyType,layoutString,layoutPercentage,layoutNumber,layoutDate,layoutOption);
			break;
		case Percentage://百分比
			
			setSelectViewIcon(propertyType,layoutPercentage,layoutString,layoutNumber,layoutDate,layoutOption);
			break;
		case SingleSelection://选项
			
			setSelectViewIcon(propertyType,layoutOption,layoutString,layoutPercentage,layoutDate,layoutNumber);
			break;
		case DateTime://日期和时间
		case TimeSpan:
		case Date:
			setSelectViewIcon(propertyType,layoutDate,layoutString,layoutPercentage,layoutNumber,layoutOption);
			break;
		case Integer://数字:整型
		case Decimal6Places:
		case Currency://数字:货币型
			
			setSelectViewIcon(propertyType,layoutNumber,layoutString,layoutPercentage,layoutDate,layoutOption);
			break;
		}
	}
	
	/**
	 * Each row's child 0 must be the tick ImageView, and child 2, when present, is the subtitle
	 * TextView. The checked row's subtitle shows the option count or the number or date subtype,
	 * String and Percentage get empty text, and the subtitles of every unchecked row are cleared.
	 */
	private void setSelectViewIcon(ReportPropertyType type,
			LinearLayout checkView, LinearLayout... unCheckViews) {

		ImageView checkIv = (ImageView) checkView.getChildAt(0);
		TextView typeNameTv = null;
		
		if (checkView.getChildCount() > 2) {
			typeNameTv = (TextView) checkView.getChildAt(2);
		}

		String text = "";

		switch(type){
		case SingleSelection:
			// For example, 3 options format dc_select_options_count with 3, and a null or empty
			// list formats it with 0.
			if(!DCListUtils.isEmpty(propertie.getOptions())){
				 text = getString(R.string.dc_select_options_count,propertie.getOptions().size());
			}else{
				 text = getString(R.string.dc_select_options_count,0);
			}
			break;
		case DateTime:
			text = getString(R.string.dc_select_dateandtime);
			break;
		case TimeSpan:
			text = getString(R.string.dc_select_timespan);
			break;
		case Date:
			text = getString(R.string.dc_select_date);
			break;
		case Integer:
			text = getString(R.string.dc_select_interger);
			break;
		case Decimal6Places:
			text = getString(R.string.dc_select_decimal);
			break;
		case Currency:
			text = getString(R.string.dc_select_currency);
			break;
		default:
			break;
		}

		if (typeNameTv != null) {
			typeNameTv.setText(text);
		}

		checkIv.setImageResource(R.drawable.dc_check_icon);

		for (LinearLayout unCheckView : unCheckViews) {
			ImageView unCheckIv = (ImageView) unCheckView.getChildAt(0);
			unCheckIv.setImageResource(R.drawable.dc_uncheck_icon);

			if (unCheckView.getChildCount() > 2) {
				((TextView) unCheckView.getChildAt(2)).setText("");
			}
		}
	}
	
	private void responseToFinish(TextView rightTextView) {

		rightTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that come in too quickly are dropped, so one burst of clicks cannot set the
				// result twice.
				if(!Utils.isFastDoubleClick()){
					KeyboardManager.hideKeyboard(mContext);
					
					String typeName = typeNameEt.getText().toString();
					
					// With an empty name a toast is shown, the screen stays open and propertie is
					// left unchanged.
					if(TextUtils.isEmpty(typeName)){
						Toast.makeText(mContext, R.string.dc_select_type_name, Toast.LENGTH_SHORT).show();
					}else{
						propertie.setDisplayName(typeName);
						// Stores the tracked type field, which reflects the latest dialog, row or
						// option-editor choice.
						propertie.setType(ReportPropertyType.valueToString(type));
						// An unchecked toggle stores optional as true, and a checked toggle stores
						// false.
						propertie.setIsOptional(toggleButton.isChecked()?false:true);
						
						Intent intent = new Intent();
						intent.putExtra("MetadataPropertie", propertie);
						setResult(RESULT_OK, intent);
						finish();
					}
				}

			}
		});
	}
	
	private void responseToBack(AbTitleBar abTitleBar) {
		abTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Utils.isFastDoubleClick()){
					KeyboardManager.hideKeyboard(mContext);
					onBackPressed();
				}

			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled option editor leaves both the type and the options unchanged.
		if(resultCode == RESULT_OK){
			if(requestCode == DCConstantUtils.RequestCode.EDIT_OPTIONS && data != null){
				// Returning from the option editor switches the type to SingleSelection, even if
				// another type was active, and replaces the options with the returned "options"
				// list.
				propertie.setType(ReportPropertyType.valueToString(ReportPropertyType.SingleSelection));
				propertie.setOptions(data.getStringArrayListExtra("options"));
				showSelectView(propertie.getType());
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	


}
