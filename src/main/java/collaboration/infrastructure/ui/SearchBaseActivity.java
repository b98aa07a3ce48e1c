package collaboration.infrastructure.ui;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import collaboration.infrastructure.ui.util.KeyboardManager;

/**
 * A search screen: a search box, the earlier keys while typing (searchHistory) and the results after
 * a key is submitted (list). Subclasses fill both lists in query and startResultActivity.
 */
public class SearchBaseActivity extends BaseActivity {
    protected SearchView searchView;
    protected ListView list;
    protected ListView searchHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_search_base);
        mAbTitleBar.setLogo(R.drawable.btn_iface_selector);
        mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchView = (SearchView) findViewById(R.id.search_view);
        list = (ListView) findViewById(R.id.list);
        searchHistory = (ListView) findViewById(R.id.search_history);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                if (!TextUtils.isEmpty(text)) {
                    query(text, true);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                query(text, false);
                return true;
            }
        });
        searchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchView.setQuery((String) parent.getItemAtPosition(position), true);
            }
        });
    }

    /** While typing (submit false) the earlier keys show; a submitted key shows the results. */
    public void query(String text, boolean submit) {
        searchHistory.setVisibility(submit ? View.GONE : View.VISIBLE);
        list.setVisibility(submit ? View.VISIBLE : View.GONE);
    }

    /** Puts the keyboard away for the results of the key. */
    protected void startResultActivity(String searchWords) {
        KeyboardManager.hideKeyboard(this);
        searchView.clearFocus();
    }
}
