package mimeno.datacube.entity;

import android.common.Guid;

/** Which reports were marked read: one report, all of a template's (reportId null), or all. */
public class MarkReadUpdate {
    public Guid reportId;
    public Guid templateId;
}
