/*
 * A plain holder of the figures the service computes for a filtered set of reports, each a long
 * with a getter and setter and no checks. The average therefore arrives as a whole number, and a
 * field the service never sets reads 0.
 */
package mimeno.datacube.entity;

/** Count of the filtered reports and sum, average, max and min of one property's L0 over them. */
public class ReportStatistics {
    private long ReportCount;
    private long L0Sum;
    private long L0Average;
    private long L0Max;
    private long L0Min;

    public long getReportCount() {
        return ReportCount;
    }

    public void setReportCount(long reportCount) {
        ReportCount = reportCount;
    }

    public long getL0Sum() {
        return L0Sum;
    }

    public void setL0Sum(long l0Sum) {
        L0Sum = l0Sum;
    }

    public long getL0Average() {
        return L0Average;
    }

    public void setL0Average(long l0Average) {
        L0Average = l0Average;
    }

    public long getL0Max() {
        return L0Max;
    }

    public void setL0Max(long l0Max) {
        L0Max = l0Max;
    }

    public long getL0Min() {
        return L0Min;
    }

    public void setL0Min(long l0Min) {
        L0Min = l0Min;
    }
}
