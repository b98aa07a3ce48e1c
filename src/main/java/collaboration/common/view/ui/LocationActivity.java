/*
 * Runs in one of two modes, chosen by the starting intent. With a Lat extra it only displays the
 * given address and coordinates and hides Send. Otherwise it asks the AMap location proxy for the
 * device's position, fills the same two views from each good fix in onLocationChanged, and enables
 * Send, which returns the last good fix. The location field is shared between that callback and
 * the Send handler. The proxy is created, and its updates removed in onDestroy, only in the second
 * mode.
 */
package collaboration.common.view.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import collaboration.infrastructure.R;
import collaboration.infrastructure.ui.BaseActivity;

/**
 * A location: with the extras Address, Lat and Lon it shows that place. Without them (started by
 * the chat input to send a location) it finds the device's place and its Send button gives it back
 * as Lat, Lon and Address.
 */
public class LocationActivity extends BaseActivity implements AMapLocationListener {
    private TextView addressView;
    private TextView coordinatesView;
    private Button sendButton;
    /**
     * Created only when no coordinates were passed in; it stays null in display mode, which is
     * what onDestroy checks.
     */
    private LocationManagerProxy locationManager;
    /**
     * Last fix without an error code; it is set before Send is enabled, so Send's handler never
     * reads it as null.
     */
    private AMapLocation location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_location);
        getTitleBar().setTitleText(R.string.location_title);
        getTitleBar().setLogo(R.drawable.back_btn_ichat_selector);
        getTitleBar().getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addressView = (TextView) findViewById(R.id.location_address);
        coordinatesView = (TextView) findViewById(R.id.location_coordinates);
        sendButton = (Button) findViewById(R.id.location_send);

        Intent intent = getIntent();
        // The presence of Lat alone picks display mode; a missing Lon defaults to 0, and a missing
        // Address gives null text.
        if (intent.hasExtra("Lat")) {
            show(intent.getStringExtra("Address"), intent.getDoubleExtra("Lat", 0), intent.getDoubleExtra("Lon", 0));
            sendButton.setVisibility(View.GONE);
        } else {
            addressView.setText(R.string.location_finding);
            // Stays disabled until onLocationChanged stores a good fix.
            sendButton.setEnabled(false);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("Lat", location.getLatitude());
                    data.putExtra("Lon", location.getLongitude());
                    data.putExtra("Address", location.getAddress());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            locationManager = LocationManagerProxy.getInstance(this);
            // If the request throws IllegalStateException, the screen shows the unavailable text
            // and Send stays disabled for good.
            try {
                locationManager.requestLocationData("lbs", -1, 0, this);
            } catch (IllegalStateException e) {
                addressView.setText(R.string.location_unavailable);
            }
        }
    }

    private void show(String address, double latitude, double longitude) {
        addressView.setText(address);
        // Uses plain double concatenation, so for example 31.2 and 121.5 give "31.2, 121.5".
        coordinatesView.setText(latitude + ", " + longitude);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null fix or a nonzero error code leaves location and the button as they were, so after
        // an earlier success Send still returns that earlier fix while the text says unavailable.
        if (aMapLocation == null || aMapLocation.getAMapException().getErrorCode() != 0) {
            addressView.setText(R.string.location_unavailable);
            return;
        }
        location = aMapLocation;
        show(aMapLocation.getAddress(), aMapLocation.getLatitude(), aMapLocation.getLongitude());
        sendButton.setEnabled(true);
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
}
