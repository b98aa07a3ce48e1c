/*
 * Binds received user reports for one chosen report property, which convert reads for every row,
 * together with optional ReportStatistics. Each row shows an unread dot and the last-modified time
 * followed by the creator name, which is loaded asynchronously. It then shows either a text value
 * or a horizontal bar that scales the row's numeric value against the statistics' max and min
 * within 129dp, split into a negative area, a negative bar and a positive bar. The first row also
 * places an average marker. Tapping a row notifies the OnAnalysisListListener and opens the
 * report; setItemMarkRead later clears that row's unread count and redraws.
 */
package mimeno.datacube.ui.adapter;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.entity.ReportPropertyValue;
import mimeno.datacube.entity.ReportStatistics;
import mimeno.datacube.entity.UserReport;
import mimeno.datacube.enums.ReportPropertyType;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCDateTimeUtils;
import mimeno.datacube.ui.utils.DCDensityUtils;
import mimeno.datacube.ui.utils.DCListUtils;
import mimeno.datacube.ui.utils.DCUIHelper;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.time.TimeFormatCenter;
import collaboration.infrastructure.ui.BaseActivity;

import com.handmark.pulltorefresh.library.internal.Utils;

import java.util.Date;
import java.util.List;

public class ReceiveReportAdapter extends DCAdapter<UserReport> {
    /**
     * Receives checkMarkRead on row taps; convert calls it with no null check, so it must be set
     * before any row is tapped.
     */
    private OnAnalysisListListener listListener;
    /**
     * The property whose value each row shows; an id of Guid.empty means the report's own content
     * is shown instead.
     */
    private ReportMetadataProperties propertis;
    /**
     * Max, min and average of the L0 values; while null, numeric rows show the value without bars.
     */
    private ReportStatistics statisticses;

    public ReportStatistics getReportStatisticses() {
        return statisticses;
    }

    public void setReportStatisticses(ReportStatistics statisticses) {
        this.statisticses = statisticses;
    }

    public ReportMetadataProperties getReportMetadataProperties() {
        return propertis;
    }

    public void setReportMetadataProperties(ReportMetadataProperties propertis) {
        this.propertis = propertis;
    }

    public OnAnalysisListListener getListener() {
        return listListener;
    }

    public void setListener(OnAnalysisListListener listener) {
        this.listListener = listener;
    }

    public ReceiveReportAdapter(Context context, int layout) {
        super(context, layout);
    }

    public ReceiveReportAdapter(Context context, List<UserReport> data, int resource) {
        super(context, data, resource);
    }

    /**
     * Chooses one of three layouts per row: the report content text when the property id is
     * Guid.empty, a text detail for non-numeric property types, or the bar layout for numeric
     * types. The detail and bar layouts read only the first property value.
     */
    @Override
    public void convert(final BaseViewHolder holder, final UserReport item, int position) {
        holder.setViewText(R.id.tvProperty, propertis.getDisplayName());

        // Visible only while unreadLogCount is positive; setItemMarkRead sets it to 0 so the dot
        // disappears after notifyDataSetChanged.
        holder.getView(R.id.unReadDot).setVisibility(item.getUnreadLogCount() > 0 ? View.VISIBLE : View.GONE);
        Date localDate = DateTimeUtility.convertUtcToLocal(item.getReport().getLastModifiedTime());
        // Final so the directory callbacks below can append the creator's name to it.
        final String dateTimeString = TimeFormatCenter.timeFormat(
                TimeFormatCenter.TimeFormatType.Mail, localDate);
        // Tags the recycled row with its current item; the callbacks compare by identity so a late
        // reply for a previous item does not overwrite this row.
        holder.getConvertView().setTag(R.id.tvTimeAndCreator, item);
        CollaborationHeart.getDirectoryRepository().getUser(item.getReport().getCreatorUserId(), new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser data, boolean isNewUserData) {
                if (holder.getConvertView().getTag(R.id.tvTimeAndCreator) == item) {
                    holder.setViewText(R.id.tvTimeAndCreator, dateTimeString + " " + data.name);
                }
            }

            @Override
            public void onFailure() {
                if (holder.getConvertView().getTag(R.id.tvTimeAndCreator) == item) {
                    // On failure only the time remains, followed by a space.
                    holder.setViewText(R.id.tvTimeAndCreator, dateTimeString + " ");
                }
            }
        });

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    // Mark-read is requested before the details screen opens.
                    listListener.checkMarkRead(item);
                    DCUIHelper.showReportDetails(getContext(), item.getReport());
                }
            }
        });

        // Hidden first because a recycled row may still carry the marker from position 0; only the
        // numeric branch with statistics at position 0 shows it again.
        holder.getView(R.id.averageDownLL).setVisibility(View.GONE);
        if (propertis.getId().equals(Guid.empty)) {
            holder.getView(R.id.numLayout).setVisibility(View.GONE);
            holder.getView(R.id.textLayout).setVisibility(View.VISIBLE);
            // Empty content is shown as the gray not-filled text rather than as a blank line.
            if(item.getReport().getContent().isEmpty()){
                holder.setTextColor(R.id.tvDetail , getContext().getResources().getColor(R.color.dc_num_gray));
                holder.setViewText(R.id.tvDetail, R.string.dc_fragment_not_filled);
            }else{
                holder.setTextColor(R.id.tvDetail , getContext().getResources().getColor(R.color.dc_num_black));
                holder.setViewText(R.id.tvDetail, item.getReport().getContent());
            }
        } else {
            ReportPropertyType type = ReportPropertyType.stringToValue(propertis.getType());
            if (!ReportPropertyType.isNumType(type)) {
                holder.getView(R.id.numLayout).setVisibility(View.GONE);
                holder.getView(R.id.textLayout).setVisibility(View.VISIBLE);

                //设置为""则显示未填写
                if (DCListUtils.isEmpty(item.getReport().getPropertyValues())) {
                    holder.setTextColor(R.id.tvDetail , getContext().getResources().getColor(R.color.dc_num_gray));
                    holder.setViewText(R.id.tvDetail, R.string.dc_fragment_not_filled);
                } else {
                    String text = getDetail(item.getReport().getPropertyValues().get(0), type);
                    // getDetail returns an empty string for unset dates and unhandled types, so
                    // these also show as not filled.
                    if (TextUtils.isEmpty(text)) {
                        holder.setTextColor(R.id.tvDetail , getContext().getResources().getColor(R.color.dc_num_gray));
                        holder.setViewText(R.id.tvDetail, R.string.dc_fragment_not_filled);
                    } else {
                        holder.setTextColor(R.id.tvDetail , getContext().getResources().getColor(R.color.dc_num_black));
                        holder.setViewText(R.id.tvDetail, text);
                    }
                }

            } else {

                holder.getView(R.id.numLayout).setVisibility(View.VISIBLE);
                holder.getView(R.id.textLayout).setVisibility(View.GONE);

                //Max Min
                if (DCListUtils.isEmpty(item.getReport().getPropertyValues())) {
                    // Without values the tag is cleared and all three widths become 0, which also
                    // hides the zero line.
                    holder.setViewText(R.id.tvNumTag, "");
                    holder.setTextColor(R.id.tvNumCount , getContext().getResources().getColor(R.color.dc_num_gray));
                    holder.setViewText(R.id.tvNumCount, R.string.dc_fragment_not_filled);
                    //设置长度为0
                    setAllViewWidth(holder, 0, 0, 0);
                } else if(statisticses != null){
                    //最大长度
                    int allWith = DCDensityUtils.dp2Px(getContext(), 129.0f);
                    //Max和Min比较，两种不同的样式，当前值两种不同的样式
                    long max = statisticses.getL0Max();
                    long min = statisticses.getL0Min();

                    // Only the first value's L0 is plotted; allWith is the full bar span, 387px at
                    // density 3 in the examples below.
                    long itemvale = item.getReport().getPropertyValues().get(0).getL0();
                    // The average marker is drawn only in the first row, and is positioned by
                    // setting the width of averageDownMarkView.
                    if (position == 0) {
                        //averageDownLL的LL为其左侧距离边界的WIth，fix为虚线本身占用的宽度
                        int screenwidth =((BaseActivity)getContext()).getWindowManager().getDefaultDisplay().getWidth();
                        int numlineWith = DCDensityUtils.dp2Px(getContext(), 20.0f);
                        // Half of the 20dp numlineWith is subtracted, so the middle of that line
                        // sits at the computed point.
                        int fix = numlineWith/2;
                        int indentstart = 0;
                        //平均值
                        long average = 0;
                        average = statisticses.getL0Average();
                        // Offset of the average inside the bar, e.g. max 200, min 0 and average
                        // 100 give 387*100/200 = 193; min -50, max 100 and average 25 give
                        // 387*75/150 = 193; when both bounds are 0 it is the midpoint.
                        if (max > 0 && min >= 0) {
                            indentstart = (int) (allWith * average / max);
                        } else if (max <= 0 && min < 0) {
                            indentstart = (int) (allWith * average / min);
                            // All-negative bars grow from the right, so the offset is measured
                            // back from the bar's right end: min -120 and average -30 give 96,
                            // then 387-96 = 291.
                            indentstart = allWith - indentstart;
                        } else if (max > 0 && min < 0) {
                            //(num - min) / (max - min)
                            indentstart = (int) (allWith * (average - min) / (max - min));
                        } else if (max == 0 && min == 0) {
                            indentstart = allWith / 2;
                        }

                        // Turns the offset inside the bar into a width from the screen's left
                        // edge, e.g. screen 1080, allWith 387, fix 30 and offset 193 give
                        // 1080-387-30+193 = 856.
                        indentstart = screenwidth - allWith - fix +indentstart;

                        holder.getView(R.id.averageDownLL).setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params_top = holder.getView(R.id.averageDownMarkView).getLayoutParams();
                        params_top.width = indentstart;
                        holder.getView(R.id.averageDownMarkView).setLayoutParams(params_top);
                    } else {
                        holder.getView(R.id.averageDownLL).setVisibility(View.GONE);
                    }


                    int itemWith = 0;
                    int negativeLayoutWith = 0;

                    // Colors the row and tags it as Max or Min before its number is written.
                    checkTextColor(holder, itemvale, max, min);
                    //设置数值到"距离"右侧的距离
                    holder.setViewText(R.id.tvNumCount, ReportPropertyType.getNumUTCToLocal(type, item.getReport().getPropertyValues().get(0).getL0()));

                    //判断状态
                    if (max > 0 && min >= 0) {
                        // All non-negative: the positive bar scales by max, e.g. value 50 with max
                        // 200 gives 19350/200 = 96px; the negative area stays 0, so the zero line
                        // is hidden.
                        itemWith = (int) (allWith * itemvale / max);
                        itemWith = setMinWith(itemWith, itemvale);
                        setAllViewWidth(holder, 0, 0, itemWith);
                    } else if (max <= 0 && min < 0) {
                        // All non-positive: the negative area fills the whole span and the
                        // negative bar scales by min, e.g. -30 with min -120 gives 96px.
                        itemWith = (int) (allWith * itemvale / min);
                        itemWith = setMinWith(itemWith, itemvale);
                        setAllViewWidth(holder, allWith, itemWith, 0);
                    } else if (max > 0 && min < 0) {
                        // Mixed signs: the negative area takes min's share of the range, e.g. min
                        // -50 and max 100 give 387*50/150 = 129px, then it is clamped so both
                        // sides keep at least 3dp.
                        negativeLayoutWith = (int) (allWith * (-min) / (max - min));
                        //设置zero和正数条
                        negativeLayoutWith = checkLayoutWith(negativeLayoutWith, allWith);
                        setViewWidth(holder, negativeLayoutWith, R.id.negativeLayout);

                        if (itemvale == 0) {
                            setAllViewWidth(holder, negativeLayoutWith, 0, 0);
                        } else if (itemvale > 0) {
                            // Positive values scale within the remaining width: with the example
                            // above, value 40 gives (387-129)*40/100 = 103px.
                            itemWith = (int) ((allWith - negativeLayoutWith) * itemvale / max);
                            itemWith = setMinWith(itemWith, itemvale);
                            setAllViewWidth(holder, negativeLayoutWith, 0, itemWith);
                        } else if (itemvale < 0) {
                            // Negative values scale within the negative area: value -25 gives
                            // 129*-25/-50 = 64px.
                            itemWith = (int) (negativeLayoutWith * itemvale / min);
                            itemWith = setMinWith(itemWith, itemvale);
                            setAllViewWidth(holder, negativeLayoutWith, itemWith, 0);
                        }

                    } else if (max == 0 && min == 0) {
                        // Max and min both 0: only the zero line is shown, placed at the middle.
                        setAllViewWidth(holder, allWith / 2, 0, 0);
                    }

                } else{
                    // Statistics not set: the value is shown in black with no tag and no bars.
                    holder.setTextColor(R.id.tvNumTag , getContext().getResources().getColor(R.color.dc_num_black));
                    //无最大值最小值
                    holder.setViewText(R.id.tvNumTag, "");
                    holder.setTextColor(R.id.tvNumCount , getContext().getResources().getColor(R.color.dc_num_black));

                    holder.setViewText(R.id.tvNumCount, ReportPropertyType.getNumUTCToLocal(type, item.getReport().getPropertyValues().get(0).getL0()));
                    //设置长度为0
                    setAllViewWidth(holder, 0, 0, 0);

                }
            }
        }
    }

    //设置没有指负数条的时候的最小宽度
    private int checkLayoutWith(int negativewith, int allwith) {
        // Keeps at least 3dp on each side of the zero line when signs are mixed, e.g. max 1000 and
        // min -1 compute 387/1001 = 0, which is raised to 3dp (9px at density 3).
        if (negativewith < DCDensityUtils.dp2Px(getContext(), 3)) {
            negativewith = DCDensityUtils.dp2Px(getContext(), 3);
        } else if (allwith - negativewith < DCDensityUtils.dp2Px(getContext(), 3)) {
            negativewith = allwith - DCDensityUtils.dp2Px(getContext(), 3);
        }
        return negativewith;
    }

    //设置显示指负数条时候的最小宽度
    private int setMinWith(int position, long value) {
        // A nonzero value whose bar would be 3dp or less is raised to 3dp so it stays visible, and
        // a zero value gets no bar; position here holds a width in pixels.
        if (position <= DCDensityUtils.dp2Px(getContext(), 3)) {
            if (value != 0) {
                position = DCDensityUtils.dp2Px(getContext(), 3);
            } else {
                position = 0;
            }
        }
        return position;
    }

    //设置view的长度
    private void setAllViewWidth(BaseViewHolder holder, int negativeLayoutWidth, int negativeNumWidth, int positiveNumWidth) {
        // A zero negative-area width means no zero point lies inside the bar, so the zero line is
        // hidden.
        if (negativeLayoutWidth == 0) {
            holder.getView(R.id.zeroLine).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.zeroLine).setVisibility(View.VISIBLE);
        }
        setViewWidth(holder, negativeLayoutWidth, R.id.negativeLayout);
        setViewWidth(holder, negativeNumWidth, R.id.negativeNumView);
        setViewWidth(holder, positiveNumWidth, R.id.positiveNumView);
    }

    //设置为不同长度
    private void setViewWidth(BaseViewHolder holder, int width, int resId) {
        ViewGroup.LayoutParams params = holder.getView(resId).getLayoutParams();
        params.width = width;
        holder.getView(resId).setLayoutParams(params);
    }

    //设置字体颜色
    private void checkTextColor(BaseViewHolder holder, long itemvalue, long max, long min) {
        // The max != min checks leave rows untagged when every value is equal; Max is tested
        // before Min.
        if (itemvalue == max && max != min) {
            holder.setTextColor(R.id.tvNumTag , getContext().getResources().getColor(R.color.dc_num_blue));
            holder.setViewText(R.id.tvNumTag, "Max");
            holder.setTextColor(R.id.tvNumCount , getContext().getResources().getColor(R.color.dc_num_blue));

        } else if (itemvalue == min && max != min) {
            holder.setTextColor(R.id.tvNumTag , getContext().getResources().getColor(R.color.dc_num_red));
            holder.setViewText(R.id.tvNumTag, "Min");
            holder.setTextColor(R.id.tvNumCount , getContext().getResources().getColor(R.color.dc_num_red));
        } else {
            holder.setTextColor(R.id.tvNumTag , getContext().getResources().getColor(R.color.dc_num_black));
            holder.setViewText(R.id.tvNumTag, "");

            holder.setTextColor(R.id.tvNumCount , getContext().getResources().getColor(R.color.dc_num_black));
        }
    }

    //当默认为""是时候，显示未填写
    private String getDetail(ReportPropertyValue detail, ReportPropertyType type) {
        // Returns an empty string for Date, DateTime and TimeSpan values whose L0 is 0 and for
        // unhandled types; convert shows that as not filled.
        String temp = "";
        switch (type) {
            case String:
                temp = detail.getMS0();
                break;
            case Percentage:
                temp = ReportPropertyType.getNumUTCToLocal(type, detail.getL0());
                break;
            case SingleSelection:
                temp = detail.getMS0();
                break;
            case Date:
                if (detail.getL0() != 0) {
                    temp = DCDateTimeUtils.getDateYY_MM_DD(detail.getL0TimeUTCToLocal());
                }
                break;
            case DateTime:
                if (detail.getL0() != 0) {
                    temp = DCDateTimeUtils.getDateYY_MM_DD(detail.getL0TimeUTCToLocal()) + " " + DCDateTimeUtils.getTimeHH_MM(detail.getL0TimeUTCToLocal());
                }
                break;
            case TimeSpan:
                if (detail.getL0() != 0) {
                    temp = DCDateTimeUtils.getTimeHH_MM(detail.getL0TimeUTCToLocal());
                }
                break;
            default:
                temp = "";
                break;
        }
        return temp;
    }

    public String getUserName(Guid id) {
        // A one-element array lets the anonymous callback write the name; the method returns
        // whatever name[0] holds when getUser returns.
        final String[] name = new String[1];
        CollaborationHeart.getDirectoryRepository().getUser(id, new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser data, boolean isNewUserData) {
                name[0] = data.name;
            }

            @Override
            public void onFailure() {
                name[0] = "";
            }
        });
        return name[0];
    }

    public void clear() {
        // After this, setReportMetadataProperties must be called again before rows bind, since
        // convert reads propertis for every row.
        propertis = null;
        statisticses = null;
        setData(null);
    }

    // 当点击一个item的时候，变为已读状态
    public void setItemMarkRead(Guid id) {
        // An empty id skips both the search and the redraw; null entries are skipped, and every
        // report whose id matches gets its count set to 0.
        if (!id.isEmpty()) {
            if (getData() != null) {
                for (UserReport userReport : getData()) {
                    if (userReport != null) {
                        if (userReport.getReportId().equals(id)) {
                            userReport.setUnreadLogCount(0);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    public interface OnAnalysisListListener {
        void checkMarkRead(UserReport curRepport);
    }
}
