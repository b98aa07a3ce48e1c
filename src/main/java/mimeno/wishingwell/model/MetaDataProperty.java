package mimeno.wishingwell.model;

/**
 * One property of a wish template's metadata ("Properties"), known by its type (see WWConstDef's
 * APPLY_* types).
 */
public class MetaDataProperty {
	private String Type;

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}
}
