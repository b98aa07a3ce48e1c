/*
 * Fetches one page of online-shop products of one type. The start offset and count pick the page,
 * and languageId picks the language. With Code 0 the Products array becomes a list of Product
 * under "Products"; otherwise only the code is set.
 */
package mimeno.datacube.invokeitem;

import mimeno.datacube.entity.Product;
import mimeno.datacube.enums.ProductType;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

public class GetProductsInvokeItem extends BaseHttpInvokeItem {

    public GetProductsInvokeItem(ProductType productType, int start, int count, String languageId) {
        // The arguments fill {0} to {3} in order; ProductType does not override toString, so the
        // type goes in as its constant name.
        super("GET", "Products?productType={0}&start={1}&count={2}&languageId={3}", productType, start, count, languageId);
    }

    @Override
    protected RequestResult deserializeResult(JSONObject json, RequestResult opResult) throws Exception {
        opResult.code = json.optInt("Code");
        if (opResult.code == 0) {
            opResult.result.put("Products", JSON.parseArray(json.optJSONArray("Products").toString(), Product.class));
        }
        return opResult;
    }
}
