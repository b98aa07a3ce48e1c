package mimeno.wishingwell.model;

/**
 * The short form of a wish (its BriefInformationJson): title, one line of content and a
 * description.
 */
public class BriefInformation {
	private String title = "";
	private String briefContent = "";
	private String description = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBriefContent() {
		return briefContent;
	}

	public void setBriefContent(String briefContent) {
		this.briefContent = briefContent;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
