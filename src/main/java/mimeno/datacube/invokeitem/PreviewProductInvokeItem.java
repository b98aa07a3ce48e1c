package mimeno.datacube.invokeitem;

import android.common.Guid;

import mimeno.datacube.enums.ProductType;

import org.json.JSONObject;

/** The package (a zip) of a product; its URL is downloaded as a file. */
public class PreviewProductInvokeItem extends BaseHttpInvokeItem {

    public PreviewProductInvokeItem(ProductType productType, Guid productId) {
        super("GET", "Products/{1}/Package?productType={0}", productType, productId);
    }

    @Override
    protected RequestResult deserializeResult(JSONObject json, RequestResult opResult) throws Exception {
        opResult.code = json.optInt("Code");
        return opResult;
    }
}
