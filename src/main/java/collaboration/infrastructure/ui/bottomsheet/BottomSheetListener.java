package collaboration.infrastructure.ui.bottomsheet;

import android.view.MenuItem;

/** What a BottomSheet tells: shown, an item chosen, gone. */
public interface BottomSheetListener {
    void onSheetShown();

    void onSheetItemSelected(MenuItem item);

    void onSheetDismissed();
}
