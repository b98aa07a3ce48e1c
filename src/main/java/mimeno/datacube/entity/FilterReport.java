package mimeno.datacube.entity;

import java.util.List;

/** The reports and statistics loaded for one filter, kept to show them again without a request. */
public class FilterReport {
    private DCSimpleFilter simpleFilter;
    private List<UserReport> reports;
    private ReportStatistics statisticses;

    public DCSimpleFilter getSimpleFilter() {
        return simpleFilter;
    }

    public void setSimpleFilter(DCSimpleFilter simpleFilter) {
        this.simpleFilter = simpleFilter;
    }

    public List<UserReport> getReports() {
        return reports;
    }

    public void setReports(List<UserReport> reports) {
        this.reports = reports;
    }

    public ReportStatistics getStatisticses() {
        return statisticses;
    }

    public void setStatisticses(ReportStatistics statisticses) {
        this.statisticses = statisticses;
    }
}
