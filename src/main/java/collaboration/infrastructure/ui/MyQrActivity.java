/*
 * Shows the signed-in account's name and a QR code of a link built from its account name and type.
 * onCreate formats the link with UrlUtility, encode turns it into a square bitmap 240 dp on each
 * side, and a WriterException shows an error toast in place of the image.
 */
package collaboration.infrastructure.ui;

import android.common.DensityUtils;
import android.common.UrlUtility;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import collaboration.infrastructure.utilities.LoginConfiguration;

/**
 * The signed-in user's card as a QR code: the account link that QrCaptureActivity reads
 * (http://m.officehub.example/?accountName=...&accountType=...).
 */
public class MyQrActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_my_qr);
        getTitleBar().setTitleText(R.string.my_qr);
        getTitleBar().setLogo(R.drawable.qr_back_selector);
        getTitleBar().getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String accountName = LoginConfiguration.getAccountName(this);
        ((TextView) findViewById(R.id.my_qr_account)).setText(accountName);
        // The account name fills {0} and the account type fills {1} in the link.
        String link = UrlUtility.format("http://m.officehub.example/?accountName={0}&accountType={1}",
                accountName, LoginConfiguration.getAccountType(this));
        try {
            ((ImageView) findViewById(R.id.my_qr_image)).setImageBitmap(encode(link, DensityUtils.dp2px(240)));
        } catch (WriterException e) {
            showToast(getString(R.string.loadingdata_http_error));
        }
    }

    private static Bitmap encode(String text, int size) throws WriterException {
        // The encoder is asked for exactly size by size, matching the pixel array below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // One int per pixel in row-major order: pixel (x, y) is at y * size + x, so in a 480-pixel
        // square (10, 2) is at index 970.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
