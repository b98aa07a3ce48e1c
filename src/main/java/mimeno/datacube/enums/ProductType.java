package mimeno.datacube.enums;

/** Kind of product in the online shop; the shop names it by this name. */
public enum ProductType {
    DataCubeReportTemplate
}
