/*
 * Models a wish with its participants, dates, template data and extension, and converts it between
 * forms: Android Parcels through the Parcel constructor and writeToParcel, and JSON through
 * fastjson in deserialize, deserializeWish and serialize. deserializeWish also copies the
 * Placeholder value from TemplateMetadata into displayNameStr, which getDisplayName turns lazily
 * into a DisplayName. The participant helpers scan Participants in list order, match by user id
 * and usually by role, and stop at the first hit. isEditable and isCancelable apply the same
 * status rule.
 */
package mimeno.wishingwell.model;

import android.common.Guid;
import android.common.json.JsonUtility;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Wish implements Parcelable {
	private Guid Id = Guid.empty;

	private Guid UniversalId = Guid.empty;

	private Guid CorporationId = Guid.empty;

	private long ReadableId = 1;

	private String Subject = "";

	private String Content = "";

	private String MaterialsJson = "";

	private WishImportance Importance = WishImportance.Normal;

	private WishStatus Status = WishStatus.Draft;

	/**
	 * Fastjson writes this field in yyyyMMdd form, so the JSON keeps only the day, while the
	 * Parcel path keeps the full Date.
	 */
	@JSONField(format = "yyyyMMdd")
	private Date CreatedTime = new Date();

	@JSONField(format = "yyyyMMdd")
	private Date DueTime = new Date();

	@JSONField(format = "yyyyMMdd")
	private Date CompletedTime = new Date();

	@JSONField(format = "yyyyMMdd")
	private Date ClosedTime = new Date();

	@JSONField(format = "yyyyMMdd")
	private Date Timestamp = new Date();

	private Guid TemplateId = Guid.empty;

	private String TemplateMetadata = "";

	private List<WishParticipant> Participants = new ArrayList<WishParticipant>();

	private WishExtension Extension = new WishExtension();

	private String BriefInformationJson = "";
	
	/**
	 * Not parceled or set directly; getDisplayName builds it from displayNameStr on first use, so
	 * after unparceling it is rebuilt from the parceled string.
	 */
	private DisplayName displayName;

	/**
	 * Raw language-keyed JSON for the display name; in this class only the Parcel constructor and
	 * deserializeWish assign it.
	 */
	private String displayNameStr;

	public Wish() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
	 * one method but not the other shifts every later read. Participants is filled in place into
	 * the list created by its field initializer.
	 */
	public Wish(Parcel in) {
		Id = (Guid) in.readSerializable();
		UniversalId = (Guid) in.readSerializable();
		CorporationId = (Guid) in.readSerializable();
		ReadableId = in.readLong();
		Subject = in.readString();
		Content = in.readString();
		MaterialsJson = in.readString();
		// Enums cross the parcel as ints through toInt and valueOf(int), so those two mappings
		// must return the same constant.
		Importance = WishImportance.valueOf(in.readInt());
		Status = WishStatus.valueOf(in.readInt());
		CreatedTime = (Date) in.readSerializable();
		DueTime = (Date) in.readSerializable();
		CompletedTime = (Date) in.readSerializable();
		ClosedTime = (Date) in.readSerializable();
		Timestamp = (Date) in.readSerializable();
		TemplateId = (Guid) in.readSerializable();
		TemplateMetadata = in.readString();
		in.readList(Participants, WishParticipant.class.getClassLoader());
		Extension = in.readParcelable(WishExtension.class.getClassLoader());
		BriefInformationJson = in.readString();
		displayNameStr = in.readString();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(Id);
		dest.writeSerializable(UniversalId);
		dest.writeSerializable(CorporationId);
		dest.writeLong(ReadableId);
		dest.writeString(Subject);
		dest.writeString(Content);
		dest.writeString(MaterialsJson);
		dest.writeInt(Importance.toInt());
		dest.writeInt(Status.toInt());
		dest.writeSerializable(CreatedTime);
		dest.writeSerializable(DueTime);
		dest.writeSerializable(CompletedTime);
		dest.writeSerializable(ClosedTime);
		dest.writeSerializable(Timestamp);
		dest.writeSerializable(TemplateId);
		dest.writeString(TemplateMetadata);
		dest.writeList(Participants);
		dest.writeParcelable(Extension, flags);
		dest.writeString(BriefInformationJson);
		dest.writeString(displayNameStr);
	}

	/**
	 * Lets Android rebuild Wish instances from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Wish> CREATOR = new Creator<Wish>() {

		@Override
		public Wish[] newArray(int size) {

			return new Wish[size];
		}

		@Override
		public Wish createFromParcel(Parcel source) {

			return new Wish(source);
		}
	};

	/**
	 * Creates the DisplayName on first call and caches it. A null or empty displayNameStr gives an
	 * empty JSON object, so getName then returns an empty string.
	 */
	public DisplayName getDisplayName() {
		if (displayName==null) {
			displayName = new DisplayName(displayNameStr);
		}
		return displayName ;
	}
	/**
	 * Plain fastjson parse that, unlike deserializeWish, leaves displayNameStr unset, so
	 * getDisplayName yields empty names.
	 */
	public static Wish deserialize(String json){

		return JSON.parseObject(json, Wish.class);
	}
	public static String serialize(Wish wish){
		return JSON.toJSONString(wish);
	}

	public Guid getId() {
		return Id;
	}

	public void setId(Guid id) {
		Id = id;
	}

	public Guid getUniversalId() {
		return UniversalId;
	}

	public void setUniversalId(Guid universalId) {
		UniversalId = universalId;
	}

	public Guid getCorporationId() {
		return CorporationId;
	}

	public void setCorporationId(Guid corporationId) {
		CorporationId = corporationId;
	}

	public long getReadableId() {
		return ReadableId;
	}

	public void setReadableId(long readableId) {
		ReadableId = readableId;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getMaterialsJson() {
		return MaterialsJson;
	}

	public void setMaterialsJson(String materialsJson) {
		this.MaterialsJson = materialsJson;
	}

	public WishImportance getImportance() {
		return Importance;
	}

	public void setImportance(WishImportance importance) {
		Importance = importance;
	}

	public WishStatus getStatus() {
		return Status;
	}

	public void setStatus(WishStatus status) {
		Status = status;
	}

	public Date getCreatedTime() {
		return CreatedTime;
	}

	public void setCreatedTime(Date createdTime) {
		CreatedTime = createdTime;
	}

	public Date getDueTime() {
		return DueTime;
	}

	public void setDueTime(Date dueTime) {
		DueTime = dueTime;
	}

	public Date getCompletedTime() {
		return CompletedTime;
	}

	public void setCompletedTime(Date completedTime) {
		CompletedTime = completedTime;
	}

	public Date getClosedTime() {
		return ClosedTime;
	}

	public void setClosedTime(Date closedTime) {
		ClosedTime = closedTime;
	}

	public Date getTimestamp() {
		return Timestamp;
	}

	public void setTimestamp(Date timestamp) {
		Timestamp = timestamp;
	}

	public Guid getTemplateId() {
		return TemplateId;
	}

	public void setTemplateId(Guid templateId) {
		TemplateId = templateId;
	}

	public String getTemplateMetadata() {
		return TemplateMetadata;
	}

	public void setTemplateMetadata(String templateMetadata) {
		TemplateMetadata = templateMetadata;
	}

	public List<WishParticipant> getParticipants() {
		return Participants;
	}

	public void setParticipants(List<WishParticipant> participants) {
		Participants = participants;
	}

	public WishExtension getExtension() {
		return Extension;
	}

	public void setExtension(WishExtension extension) {
		Extension = extension;
	}

	public String getBriefInformationJson() {
		return BriefInformationJson;
	}

	public void setBriefInformationJson(String briefInformationJson) {
		BriefInformationJson = briefInformationJson;
	}

	/**
	 * An empty TemplateMetadata gives an empty list. Otherwise the Properties array of the
	 * metadata JSON is turned back into text, and fastjson maps each element to a
	 * MetaDataProperty.
	 */
	public List<MetaDataProperty> deserializeMetaData() {
		List<MetaDataProperty> metaDataProperties;
		if (TextUtils.isEmpty(TemplateMetadata)) {
			metaDataProperties = new ArrayList<MetaDataProperty>();
		} else {
			String metaData = JsonUtility.parseJsonObject(TemplateMetadata)
					.optJSONArray("Properties").toString();
			metaDataProperties = JSON.parseArray(metaData,
					MetaDataProperty.class);
		}
		return metaDataProperties;
	}

	/**
	 * After parsing, the Placeholder string from TemplateMetadata becomes displayNameStr. A
	 * metadata object without Placeholder gives an empty string through optString.
	 */
	public static Wish deserializeWish(String wishJson) {
		Wish wish = JSON.parseObject(wishJson, Wish.class);
		if (!TextUtils.isEmpty(wish.getTemplateMetadata())) {
			wish.displayNameStr = JsonUtility.parseJsonObject(
					wish.getTemplateMetadata()).optString("Placeholder");
		}
		return wish;
	}

	/**
	 * Keys missing from the JSON read as empty strings through optString. An empty or malformed
	 * BriefInformationJson returns a BriefInformation with nothing set, and the parse error is
	 * only printed.
	 */
	public BriefInformation deserializeBriefInformation() {
		BriefInformation briefInformation = new BriefInformation();
		if (!TextUtils.isEmpty(BriefInformationJson)) {
			try {
				JSONObject wishJsonObject = new JSONObject(
						BriefInformationJson);
				briefInformation.setTitle(wishJsonObject.optString("Title"));
				briefInformation.setBriefContent(wishJsonObject
						.optString("BriefContent"));
				briefInformation.setDescription(wishJsonObject
						.optString("Description"));
			} catch (JSONException exception) {
				exception.printStackTrace();
			}
		}
		return briefInformation;
	}

	/**
	 * Returns the id of the first participant with the Applicant role, or Guid.empty when no
	 * participant has that role.
	 */
	public Guid getApplicantUserId() {
		Guid userId = Guid.empty;
		for (WishParticipant wishParticipant : this.Participants) {
			if (wishParticipant.getRole() == WishParticipantRole.Applicant) {
				userId = wishParticipant.getUserId();
				break;
			}
		}
		return userId;
	}

	/**
	 * The user must appear in an entry with the Approver role; a match in another role alone
	 * returns false.
	 */
	public boolean isApprover(Guid userId) {
		for (WishParticipant wishParticipant : this.Participants) {
			if (wishParticipant.getUserId().equals(userId)
					&& wishParticipant.getRole() == WishParticipantRole.Approver)
				return true;
		}
		return false;
	}

	public boolean isApplicant(Guid userId) {
		for (WishParticipant wishParticipant : this.Participants) {
			if (wishParticipant.getUserId().equals(userId)
					&& wishParticipant.getRole() == WishParticipantRole.Applicant)
				return true;
		}
		return false;
	}

	/**
	 * Updates only the first Approver entry for the user. Entries for the same user in other roles
	 * are left unchanged, and an unknown user is a no-op.
	 */
	public void changeWishParticipantStatus(Guid userId,
			WishParticipantStatus status) {
		for (WishParticipant wishParticipant : this.Participants) {
			if (wishParticipant.getUserId().equals(userId)
					&& wishParticipant.getRole() == WishParticipantRole.Approver) {
				wishParticipant.setStatus(status);
				break;
			}
		}
	}

	/**
	 * 根据角色查找WishParticipant
	 */
	public WishParticipant getParticipantForRole(Guid userId,
			WishParticipantRole role) {
		// Returns null when no entry matches both user and role, so callers must check the result.
		for (WishParticipant wishParticipant : this.Participants) {
			if (wishParticipant.getUserId().equals(userId)
					&& wishParticipant.getRole() == role) {
				return wishParticipant;
			}
		}

		return null;
	}

	/**
	 * True as soon as any participant has a status other than Unread or Read; an empty list gives
	 * false.
	 */
	public boolean haveChangeStatus() {
		for (WishParticipant wishParticipant : this.Participants) {
			if (wishParticipant.getStatus() != WishParticipantStatus.Unread
					&& wishParticipant.getStatus() != WishParticipantStatus.Read) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Cancelled, Rejected and Approved block editing; every other status, including Draft, allows
	 * it. isCancelable below applies the same three states.
	 */
	public boolean isEditable() {
		boolean isEditable = true;
		if (this.Status == WishStatus.Cancelled
				|| this.Status == WishStatus.Rejected
				|| this.Status == WishStatus.Approved) {
			isEditable = false;
		}
		return isEditable;
	}
	public boolean isCancelable() {
		boolean isCancelable = true;
		if (this.Status == WishStatus.Cancelled
				|| this.Status == WishStatus.Rejected
				|| this.Status == WishStatus.Approved) {
			isCancelable = false;
		}
		return isCancelable;
	}
	/**
	 * Matches the user in any role.
	 */
	public boolean containUserId(Guid userId){
		for (WishParticipant wishParticipant : this.Participants) {
			if (wishParticipant.getUserId().equals(userId)
					) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns false for a null Participants list instead of iterating it.
	 */
	public boolean containsObserver(Guid UserId){
		boolean isObserver = false ;
		if (Participants!=null) {
			for (WishParticipant wishParticipant : Participants) {
				if (wishParticipant.getUserId().equals(UserId)&&wishParticipant.getRole()==WishParticipantRole.Observer) {
					isObserver = true ;
					break ;
				}
			}
		}
		return isObserver ;
	}

	/**
	 * User, Approver role and position must all match, so the same approver at a different
	 * position returns false.
	 */
	public boolean containsApprover(Guid UserId,long position){
		boolean isApprover = false ;
		if (Participants!=null) {
			for (WishParticipant wishParticipant : Participants) {
				if (wishParticipant.getUserId().equals(UserId)&&wishParticipant.getRole()==WishParticipantRole.Approver&&wishParticipant.getPosition()==position) {
					isApprover = true ;
					break ;
				}
			}
		}
		return isApprover ;
	}
}
