/*
 * Holds a data query filter: a time range, creator user ids, a tag id and a sort list. getInstance
 * builds the default filter. The time range comes from the stored "begin,end" preference, or from
 * SelectTime option 4 when nothing is stored; the filter starts with no users, an empty tag and
 * one sort from Sort.getSort. setTimeToFPS writes the range back in the same form that
 * setSPFToTime parses. getFilterJsonStr turns a filter into the JSON request body.
 */
package mimeno.datacube.entity;

import android.common.Guid;
import android.common.json.JsonWriter;
import android.content.Context;

import collaboration.infrastructure.utilities.LoginConfiguration;

import java.util.ArrayList;
import java.util.List;

public class DCSimpleFilter
{
	private String beginTime;
	private String endTime;
	private List<Guid> filterUserIds;
	private Guid filterTagId;
	private List<Sort> sorts;
	
	/**
	 * The copy gets its own user id list, so adding users to it leaves the original unchanged.
	 * Only the first sort is copied, so sorts must be non-empty and filterUserIds non-null.
	 */
	public DCSimpleFilter copy()
	{
		DCSimpleFilter df = new DCSimpleFilter();
		df.beginTime = this.beginTime;
		df.endTime = this.endTime;
		df.filterTagId = this.filterTagId;
		df.filterUserIds = new ArrayList<Guid>();
		df.filterUserIds.addAll(this.filterUserIds);
		df.setSort(this.sorts.get(0).copy());
		return df;
	}
	
	/**
	 * Equality compares the times, the tag id and the user id list, where list order matters; the
	 * sorts are not compared.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(o instanceof DCSimpleFilter)
		{
			DCSimpleFilter rf = (DCSimpleFilter)o;
			if (this.beginTime.equals(rf.getBeginTime()) 
					&& this.endTime.equals(rf.getEndTime())
					&& this.filterTagId != null
					&& this.filterTagId.equals(rf.getFilterTagId())
					&& this.filterUserIds.equals(rf.getFilterUserIds()))
				return true;
		}
		return false;
	}
	
	public static DCSimpleFilter getInstance(Context context)
	{
		DCSimpleFilter dcs = new DCSimpleFilter();
		dcs.setSPFToTime(context);
		dcs.filterUserIds = new ArrayList<Guid>();
		dcs.filterTagId = Guid.empty;
		dcs.setSort(Sort.getSort(0, context, null));
		return dcs;
	}
	
	public void setSPFToTime(Context context) {
		String ct = LoginConfiguration.getDCDefultSelectTime(context);
		if (!ct.isEmpty()) {
			// stored as "begin,end"
			String[] times = ct.split("[,]");
			this.setBeginTime(times[0]);
			this.setEndTime(times[1]);
		} else {
			SelectTime st = new SelectTime();
			st.setSelectDate(4);
			this.setBeginTime(st.getUTCBeginTimeSer());
			this.setEndTime(st.getUTCEndTimeSer());
		}
	}
	
	public void setTime(SelectTime selectTime)
	{
		this.setBeginTime(selectTime.getUTCBeginTimeSer());
		this.setEndTime(selectTime.getUTCEndTimeSer());
	}
	
	public void setTimeToFPS(Context context) {
		// Joins the range with a comma, so setSPFToTime can split it back into begin and end on a
		// later getInstance.
		String initTime = this.getBeginTime() + "," + this.getEndTime(); 
		LoginConfiguration.setDCDefultSelectTime(context, initTime);
	}
	public String getBeginTime()
	{
		return beginTime;
	}
	public void setBeginTime(String beginTime)
	{
		this.beginTime = beginTime;
	}
	public String getEndTime()
	{
		return endTime;
	}
	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}
	public List<Guid> getFilterUserIds()
	{
		return filterUserIds;
	}
	
	public void addFilterUserId(Guid filterUserId)
	{
		this.filterUserIds.add(filterUserId);
	}
	
	public void setFilterUserIds(List<Guid> filterUserIds)
	{
		this.filterUserIds = filterUserIds;
	}
	public Guid getFilterTagId()
	{
		return filterTagId;
	}
	public void setFilterTagId(Guid filterTagId)
	{
		this.filterTagId = filterTagId;
	}
	public List<Sort> getSorts()
	{
		return sorts;
	}
	public void setSorts(List<Sort> sorts)
	{
		this.sorts = sorts;
	}
	/**
	 * Replaces the whole sort list with a single entry rather than appending to it.
	 */
	public void setSort(Sort sort)
	{
		sorts = new ArrayList<Sort>();
		sorts.add(sort);
	}
	/**
	 * Types 0 and 1 sort by CreatedTime, descending and ascending. Types 2 and 3 sort by the tag
	 * property, ascending and descending. Any other value gets type -1 and otherwise behaves like
	 * 0. Types 2 and 3 read filterTagId when this runs, so the tag must be set first.
	 */
	public void selectSort(int sortType)
	{
		sorts = new ArrayList<Sort>();
		Sort sort = new Sort();
		switch (sortType)
		{
			case 0:
				sort.setType(0);
				sort.setPropertyId(Guid.empty);
				sort.setPropertyName("CreatedTime");
				sort.setIsAscending(false);
				break;
			case 1:
				sort.setType(1);
				sort.setPropertyId(Guid.empty);
				sort.setPropertyName("CreatedTime");
				sort.setIsAscending(true);
				break;
			case 2:
				sort.setType(2);
				sort.setPropertyId(filterTagId);
				sort.setPropertyName("");
				sort.setIsAscending(true);
				break;
			case 3:
				sort.setType(3);
				sort.setPropertyId(filterTagId);
				sort.setPropertyName("");
				sort.setIsAscending(false);
				break;
			default:
				sort.setType(-1);
				sort.setPropertyId(Guid.empty);
				sort.setPropertyName("CreatedTime");
				sort.setIsAscending(false);
				break;
		}
		sorts.add(sort);
	}
	
	/**
	 * The output has this shape:
	 * {"Filter":{"CreatorUserIds":[...],"BeginTime":...,"EndTime":...},"IncludedProperties":[],"Sort":[{"PropertyName":...,"IsAscending":...}]}.
	 * A sort's type is never written.
	 */
	public static String getFilterJsonStr(DCSimpleFilter thisFilter)
	{
		JsonWriter jsonWriter = new JsonWriter();
		jsonWriter.beginObject();
		
		jsonWriter.name("Filter").beginObject();
		jsonWriter.name("CreatorUserIds").beginArray();
		List<Guid> userIds = thisFilter.getFilterUserIds();
		for (Guid uid : userIds)
		{
			jsonWriter.value(uid);
		}
		jsonWriter.endArray();
		jsonWriter.name("BeginTime").value(thisFilter.getBeginTime());
		jsonWriter.name("EndTime").value(thisFilter.getEndTime());
		jsonWriter.endObject();
		
		jsonWriter.name("IncludedProperties").beginArray();
		jsonWriter.endArray();
		
		jsonWriter.name("Sort").beginArray();
		List<Sort> sorts = thisFilter.getSorts();
		for (Sort sort : sorts)
		{
			jsonWriter.beginObject();
			jsonWriter.name("PropertyName").value(sort.getPropertyName());
			// PropertyId is written only when it is not empty, so CreatedTime sorts, which set
			// Guid.empty, send just the property name.
			if (!Guid.empty.equals(sort.getPropertyId()))
				jsonWriter.name("PropertyId").value(sort.getPropertyId());
			jsonWriter.name("IsAscending").value(sort.isAscending());
			jsonWriter.endObject();
		}
		jsonWriter.endArray();
		
		jsonWriter.endObject();
		return jsonWriter.close();
	}
}
