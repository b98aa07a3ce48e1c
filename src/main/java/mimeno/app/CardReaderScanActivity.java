package mimeno.app;

import collaboration.infrastructure.ui.CaptureActivity;

/** The scanner as the sign-in screen would open it to read a card. */
public class CardReaderScanActivity extends CaptureActivity {
}
