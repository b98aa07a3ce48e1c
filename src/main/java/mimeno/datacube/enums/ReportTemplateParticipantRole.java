package mimeno.datacube.enums;

/**
 * Role of a user in a report template: writes reports, reads them, or both. The service names
 * roles by these names; toInt gives their numbers (writers are 0 and 10).
 */
public enum ReportTemplateParticipantRole {
    Writer(0), WriterAndViewer(10), Viewer(20);

    private final int value;

    ReportTemplateParticipantRole(int value) {
        this.value = value;
    }

    public static int toInt(ReportTemplateParticipantRole role) {
        return role == null ? -1 : role.value;
    }

    /** The roles that include the given one, as the service's roleCombination ("Viewer,WriterAndViewer"). */
    public static String getRoleCombination(ReportTemplateParticipantRole role) {
        return role == WriterAndViewer ? role.name() : role.name() + "," + WriterAndViewer.name();
    }

    /** The role of a user who writes and/or views. */
    public static ReportTemplateParticipantRole fromFlags(boolean writes, boolean views) {
        return writes && views ? WriterAndViewer : writes ? Writer : Viewer;
    }

    public static boolean isWriter(ReportTemplateParticipantRole role) {
        return role == Writer || role == WriterAndViewer;
    }

    public static boolean isViewer(ReportTemplateParticipantRole role) {
        return role == Viewer || role == WriterAndViewer;
    }
}
