/*
 * Displays a location attachment of a wish log entry as an address, and opens LocationActivity
 * with its coordinates when tapped. setMessageObject stores the deserialized attachment, and
 * onClick later reads its id, address and coordinates.
 */
package mimeno.wishingwell.ui.cells;

import android.common.Guid;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import mimeno.wishingwell.model.WishLog;

import collaboration.common.view.ui.LocationActivity;
import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.ui.util.TextSizeFormatUtil;
import collaboration.infrastructure.ui.view.LocationView;
import collaboration.infrastructure.utilities.LoginConfiguration;

public class ChatLocationCell extends BaseCell implements View.OnClickListener{

    private LocationView locationView;

    private Guid wishId;

    private Attachment attachment;


    public ChatLocationCell(Context context) {
        super(context);
    }

    @Override
    public View onCreateCellView(Context context, View parent) {
        // The view and its click listener are set up once when the cell view is built. The address
        // text is sized from LoginConfiguration's default text size.
        locationView = new LocationView(context);
        locationView.setOnClickListener(this);
        TextSizeFormatUtil.setTitleSize(LoginConfiguration.getDefaultTextSize(context),locationView.address);
        return locationView;
    }

    @Override
    public void onCellViewCreated(Context context,View rootView) {

    }

    @Override
    public void setMessageObject(Guid wishId, WishLog wishLog) {
        super.setMessageObject(wishId, wishLog);
        if (!Guid.isNullOrEmpty(wishId) && wishLog != null)
        {
            this.wishId = wishId;
            // Kept in a field because onClick reads the address and coordinates from it.
            this.attachment = WishLog.deserializeAttachment(wishLog);
            locationView.setAddress(attachment.address);
        }
    }


    @Override
    public void onClick(View v) {
        // Only clicks on the location view itself, with a non-empty attachment id, start the map
        // screen. The address and coordinates travel as the Address, Lat and Lon extras.
        if (v == locationView && !Guid.isNullOrEmpty(attachment.id))
        {
            Intent intent = new Intent(getContext(), LocationActivity.class);
            intent.putExtra("Address", attachment.address);
            intent.putExtra("Lat",attachment.latitude);
            intent.putExtra("Lon",attachment.longitude);
            getContext().startActivity(intent);
        }
    }
}
