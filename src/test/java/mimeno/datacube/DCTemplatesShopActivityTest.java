/*
 * Adds 28 copies of the backend's second product, each with a new id. The shop must then show a
 * first page of 25 with the name localized in language 2052, and after one pull-up it must hold 30
 * products with no id repeated.
 */
package mimeno.datacube;

import static mimeno.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import mimeno.datacube.entity.Product;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.activity.DCTemplatesShopActivity;
import mimeno.datacube.ui.adapter.TeamplatesShopAdapter;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

/** The shop's report templates in the user's language, 25 a page. */
@RunWith(AppTestRunner.class)
public class DCTemplatesShopActivityTest {

    @Test
    public void shopListsProductsByPages() {
        Backend backend = TestSupport.backend();
        JSONArray products = backend.data().getJSONObject("OnlineShop").getJSONArray("Products");
        // The expected total of 30 means the backend starts with two products; 28 copies are added
        // to them.
        for (int i = 0; i < 28; i++) {
            JSONObject product = products.getJSONObject(1).clone();
            // The suffix 10 + i runs 10..37, always two digits, so every copy gets a distinct id
            // of the same length.
            product.put("Id", "3C000000-0000-4000-8000-1000000000" + (10 + i));
            products.add(product);
        }
        TestSupport.signIn("alice@acme.example", "alice123");
        DCTemplatesShopActivity shop = Robolectric.buildActivity(DCTemplatesShopActivity.class).setup().get();
        PullToRefreshListView list = shop.findViewById(R.id.listView);
        TeamplatesShopAdapter adapter = DataCubeTesting.adapterOf(list);
        // The first page stops at 25 although 30 exist.
        waitFor(() -> adapter.getCount() == 25);
        // The app profile's language is the default, 2052.
        assertEquals("客户拜访", adapter.getItem(0).getLocalization().getName());
        // The handler is called directly rather than through a pull gesture.
        shop.onPullUpToRefresh(list);
        waitFor(() -> adapter.getCount() == 30);
        Set<Object> ids = new HashSet<>();
        for (Product product : adapter.getData()) {
            ids.add(product.getId());
        }
        // Thirty distinct ids show the second page continued the first instead of repeating its
        // items.
        assertEquals(30, ids.size());
    }
}
