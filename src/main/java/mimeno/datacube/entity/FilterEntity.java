/*
 * Holds the filter state for one report template: the template, its eligible participants, its
 * metadata properties (tags) and a sort list. Each participant and each tag carries a select flag.
 * setReportTemplated loads a template, and checkIn copies a DCSimpleFilter onto the select flags
 * and the sort. checkOut or checkOutDefault then build a new DCSimpleFilter back from that state.
 * Several tag methods iterate filterTagList without a null check, so it must be loaded first, and
 * the checkout paths read sorts.get(0), so a sort must be set beforehand.
 */
package mimeno.datacube.entity;

import android.common.Guid;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import mimeno.datacube.R;
import mimeno.datacube.enums.ReportPropertyType;
import mimeno.datacube.enums.ReportTemplateParticipantRole;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterEntity implements Parcelable {

    private ReportTemplate filterTemplate;
    private List<ReportTemplateParticipant> filterUserList;
    private List<ReportMetadataProperties> filterTagList;
    private List<Sort> sorts;

    public FilterEntity() {
    }

    public ReportTemplate getFilterTemplate() {
        return filterTemplate;
    }

    public void setFilterTemplate(ReportTemplate filterTemplate) {
        this.filterTemplate = filterTemplate;
    }

    public List<ReportTemplateParticipant> getFilterUserList() {
        return filterUserList;
    }

    public void setFilterUserList(List<ReportTemplateParticipant> filterUserList) {
        this.filterUserList = filterUserList;
    }

    public List<ReportMetadataProperties> getFilterTagList() {
        return filterTagList;
    }

    public List<Sort> getSorts() {
        return sorts;
    }

    public void setSorts(List<Sort> sorts) {
        this.sorts = sorts;
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them (template, participants,
     * tags, sorts); changing one side without the other misaligns every later field.
     */
    protected FilterEntity(Parcel in) {
        filterTemplate = in.readParcelable(ReportTemplate.class.getClassLoader());
        filterUserList = in.createTypedArrayList(ReportTemplateParticipant.CREATOR);
        filterTagList = in.createTypedArrayList(ReportMetadataProperties.CREATOR);
        sorts = in.createTypedArrayList(Sort.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(filterTemplate, 0);
        dest.writeTypedList(filterUserList);
        dest.writeTypedList(filterTagList);
        dest.writeTypedList(sorts);
    }

    public static final Creator<FilterEntity> CREATOR = new Creator<FilterEntity>() {
        @Override
        public FilterEntity createFromParcel(Parcel in) {
            return new FilterEntity(in);
        }

        @Override
        public FilterEntity[] newArray(int size) {
            return new FilterEntity[size];
        }
    };


    /**
     * Replaces the sort list with a new one-element list rather than clearing the old one, so a
     * list obtained earlier from getSorts keeps its old contents.
     */
    public void setSort(Sort sort) {
        sorts = new ArrayList<>();
        sorts.add(sort);
    }

    /**
     * Keeps only participants whose role converts to 0 or 10 and resets their select flag. These
     * are the caller's own objects, so the reset is also visible through the list passed in. An
     * empty or fully filtered input leaves an empty list, never null.
     */
    public void setFilterSelectUserList(List<ReportTemplateParticipant> participants) {
        List<ReportTemplateParticipant> filterUserList = new ArrayList<>();
        for (ReportTemplateParticipant reportTemplateParticipant : participants) {
            int userType = ReportTemplateParticipantRole.toInt(reportTemplateParticipant.getRole());
            // only roles 0 and 10 take part in user filtering
            if (userType == 0 || userType == 10) {
                reportTemplateParticipant.setSelect(false);
                filterUserList.add(reportTemplateParticipant);
            }
        }
        this.filterUserList = filterUserList;
    }

    public List<ReportMetadataProperties> getFilterTags() {
        return filterTagList;
    }

    public void setFilterTagList(List<ReportMetadataProperties> filterTagList) {
        this.filterTagList = filterTagList;
    }

    public void addFilterTag(ReportMetadataProperties reportMetadataProperties) {
        filterTagList.add(reportMetadataProperties);
    }

    /**
     * Appends a tag with id Guid.empty, the dc_fragment_notes string as its name and select off;
     * filterTagList must already be non-null, because addFilterTag adds to it directly.
     */
    public void addBeizhuTag(Context context) {
        ReportMetadataProperties reportMetadataProperties = new ReportMetadataProperties();
        reportMetadataProperties.setId(Guid.empty);
        reportMetadataProperties.setDisplayName(context.getResources().getString(R.string.dc_fragment_notes));
        reportMetadataProperties.setSelect(false);
        addFilterTag(reportMetadataProperties);
    }

    /**
     * Collects the user ids of selected participants in list order; returns an empty list when the
     * participant list is null or empty.
     */
    public List<Guid> getSelectUserIds() {
        List<Guid> ids = new ArrayList<>();
        if (filterUserList != null && !filterUserList.isEmpty()) {
            for (ReportTemplateParticipant reportTemplateParticipant : filterUserList) {
                if (reportTemplateParticipant.isSelect()) {
                    ids.add(reportTemplateParticipant.getUserId());
                }
            }
        }
        return ids;
    }


    public List<Guid> getSelectPropertyIds() {
        List<Guid> ids = new ArrayList<>();
        for (ReportMetadataProperties reportMetadataProperties : filterTagList) {
            if (reportMetadataProperties.isSelect()) {
                ids.add(reportMetadataProperties.getId());
            }
        }
        return ids;
    }

    /**
     * Returns the first selected tag; when the list is null or nothing is selected it returns a
     * new blank ReportMetadataProperties, so callers never get null.
     */
    public ReportMetadataProperties getSelectProperty() {
        if (filterTagList != null) {
            for (ReportMetadataProperties reportMetadataProperties : filterTagList) {
                if (reportMetadataProperties.isSelect()) {
                    return reportMetadataProperties;
                }
            }
        } else {
            return new ReportMetadataProperties();
        }
        return new ReportMetadataProperties();
    }

    /**
     * clear() runs first and empties the current lists in place, then new lists built from the
     * template's metadata and participants replace them; a list handed out before this call is
     * left empty.
     */
    public void setReportTemplated(ReportTemplate templated) {
        clear();
        this.setFilterTemplate(templated);
        // 筛选标签
        this.setFilterTagList(ReportTemplate.deserializeMetadataProperties(templated.getMetadata()));
        this.setFilterSelectUserList(templated.getParticipants());
    }

    /**
     * Empties the held lists in place instead of dropping them, so a list passed in through a
     * setter is emptied for its owner as well.
     */
    public void clear() {
        if (filterTagList != null) {
            filterTagList.clear();
        }
        if (filterUserList != null) {
            filterUserList.clear();
        }
        if (sorts != null) {
            sorts.clear();
        }
        filterTemplate = null;
    }

    /**
     * Ignores the context and returns a new entity whose lists are all null.
     */
    public static FilterEntity getInstance(Context context) {
        return new FilterEntity();
    }

    /**
     * Marks each participant selected exactly when its user id is in the filter's ids and replaces
     * the sort with a copy of the filter's first sort. When the filter names a tag id, it selects
     * that tag and deselects the rest; with a null tag id the tag flags stay as they were.
     * Example: filter ids {u2} with participants u1, u2, u3 leaves only u2 selected.
     */
    public void checkIn(DCSimpleFilter filter) {
        DCSimpleFilter f = filter;
        List<Guid> userIds = f.getFilterUserIds();
        if (filterUserList != null) {
            for (ReportTemplateParticipant reportTemplateParticipant : filterUserList) {
                if (userIds.contains(reportTemplateParticipant.getUserId())) {
                    reportTemplateParticipant.setSelect(true);
                } else {
                    reportTemplateParticipant.setSelect(false);
                }
            }
        }
        // The filter must hold at least one sort; storing a copy keeps this entity's sort
        // independent of later changes to the filter's Sort object.
        Sort s = f.getSorts().get(0);
        setSort(s.copy());

        Guid propertyId = f.getFilterTagId();

        if (propertyId != null && propertyId != Guid.empty) {
            for (ReportMetadataProperties reportMetadataProperties : filterTagList) {
                if (propertyId.equals(reportMetadataProperties.getId())) {
                    reportMetadataProperties.setSelect(true);
                } else {
                    reportMetadataProperties.setSelect(false);
                }
            }
        }
    }

    /**
     * Adds the selected participants' ids and picks the tag id in priority order: the first
     * selected tag, else null when there is no tag list, else the first tag. Each branch attaches
     * a copy of the first sort. Example: tags A, B, C with only B selected give B's id; with none
     * selected they give A's id.
     */
    public DCSimpleFilter checkOut(Context context) {
        DCSimpleFilter filter = DCSimpleFilter.getInstance(context);
        // userIds
        if (filterUserList != null) {
            for (ReportTemplateParticipant rtp : filterUserList) {
                if (rtp.isSelect()) {
                    filter.addFilterUserId(rtp.getUserId());
                }
            }
        }
        if (filterTagList != null) {
            // tag or id
            for (ReportMetadataProperties rp : filterTagList) {
                if (rp.isSelect()) {
                    // tag
                    filter.setFilterTagId(rp.getId());
                    filter.setSort(sorts.get(0).copy());
                    return filter;
                }
            }
        } else {
            filter.setFilterTagId(null);
            filter.setSort(sorts.get(0).copy());
            return filter;
        }
        // 报告库属性筛选
        filter.setFilterTagId(filterTagList.get(0).getId());
        filter.setSort(sorts.get(0).copy());
        return filter;
    }

    /**
     * Builds a default filter with no users and a SelectTime whose select date is 4. The tag id is
     * the first tag marked UsedToDisplay, else the first numeric-type tag, else the first tag, or
     * null without a tag list. Example: A (text), B (numeric), C (UsedToDisplay) give C's id.
     */
    public DCSimpleFilter checkOutDefault(Context context) {
        DCSimpleFilter filter = DCSimpleFilter.getInstance(context);
        SelectTime time = new SelectTime();
        time.setSelectDate(4);
        filter.setTime(time);
        if (filterTagList != null) {
            // tag or id
            for (ReportMetadataProperties rp : filterTagList) {
                if (rp.isUsedToDisplay()) {
                    // tag
                    filter.setFilterTagId(rp.getId());
                    filter.setSort(sorts.get(0).copy());
                    return filter;
                }
            }
            for (ReportMetadataProperties rp : filterTagList) {
                if (ReportPropertyType.isNumType(rp.getType())) {
                    // tag
                    filter.setFilterTagId(rp.getId());
                    filter.setSort(sorts.get(0).copy());
                    return filter;
                }
            }
        } else {
            filter.setFilterTagId(null);
            filter.setSort(sorts.get(0).copy());
            return filter;
        }
        // 报告库属性筛选
        filter.setFilterTagId(filterTagList.get(0).getId());
        filter.setSort(sorts.get(0).copy());
        return filter;
    }

    /**
     * 设置默认属性筛选项
     */
    public void setNumTagIsSelect() {
        // Follows the same priority as checkOutDefault (UsedToDisplay, then numeric type, then the
        // first tag), but only turns one flag on; flags already set on other tags stay set.
        for (ReportMetadataProperties rp : filterTagList) {
            if (rp.isUsedToDisplay()) {
                // tag
                rp.setSelect(true);
                return;
            }
        }
        for (ReportMetadataProperties rp : filterTagList) {
            if (ReportPropertyType.isNumType(rp.getType())) {
                // tag
                rp.setSelect(true);
                return;
            }
        }
        filterTagList.get(0).setSelect(true);
    }

    /**
     * Only sets flags and never clears them, so participants selected earlier stay selected; ids
     * with no matching participant are ignored, and duplicate ids have no further effect.
     */
    public void checkSelectUser(DCSimpleFilter filter) {
        for (Guid id : filter.getFilterUserIds()) {
            for (ReportTemplateParticipant rtp : filterUserList) {
                if (rtp.getUserId().equals(id)) {
                    rtp.setSelect(true);
                }
            }
        }
    }
}
