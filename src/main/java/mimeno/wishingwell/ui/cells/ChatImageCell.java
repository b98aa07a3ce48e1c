/*
 * Shows an image attachment of a wish log entry as a chat cell, sized to fit a square limit, and
 * lets the user open it full screen or copy it into the wish's materials. setMessageObject records
 * the attachment and its id, sizes the ImageView and requests a preview from AttachmentManager.
 * fileDidLoaded displays the local file only while the id still matches, and stores its path;
 * onClick needs that path before it opens the detail screen. For the applicant of an editable wish
 * that is not approved, rejected or cancelled, a long click shows a menu whose first item runs
 * addMaterials: fetch the wish, append the attachment to its materials, save it, then copy the
 * local file.
 */
package mimeno.wishingwell.ui.cells;

import android.app.Activity;
import android.app.Dialog;
import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.StorageUtility;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;
import android.common.log.Logger;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import mimeno.common.Constants;
import mimeno.wishingwell.invokeitems.GetWish;
import mimeno.wishingwell.invokeitems.UpdateWish;
import mimeno.wishingwell.model.Wish;
import mimeno.wishingwell.model.WishLog;
import mimeno.wishingwell.model.WishStatus;
import mimeno.wishingwell.ui.R;
import mimeno.wishingwell.ui.WishingWellApplication;
import mimeno.wishingwell.ui.utils.AttachmentManager;

import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.ui.CollaborationIntentCenter;
import collaboration.infrastructure.ui.download.AttachmentDirectory;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.ui.util.ImageUtils;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatImageCell extends BaseCell implements AttachmentManager.FileLoaderDelegate,View.OnClickListener,View.OnLongClickListener {

    public static final String TAG = ChatImageCell.class.getName();

    private ImageView imageView;

    /**
     * Local path of the loaded preview. It stays empty until fileDidLoaded runs, and onClick does
     * nothing while it is empty.
     */
    private String filePath;

    private Attachment attachment;

    private Guid wishId;

    private int position;

    /**
     * Id of the attachment currently bound, or null when the log entry had none. Load callbacks
     * for any other id are ignored.
     */
    private Guid mAttachmentId;

    /**
     * The wish this entry belongs to, set from outside through setWish. onLongClick offers the
     * menu only when it is set.
     */
    private Wish wish;

    public ChatImageCell(Context context) {
        super(context);
    }

    public Wish getWish() {
        return wish;
    }

    public void setWish(Wish wish) {
        this.wish = wish;
    }

    @Override
    public View onCreateCellView(Context context, View parent) {
        imageView = new ImageView(context);
        return imageView;
    }

    @Override
    public void onCellViewCreated(Context context,View rootView) {
        imageView.setOnClickListener(this);
        imageView.setOnLongClickListener(this);
    }

    /**
     * Returns {width, height} in pixels for the ImageView. It starts from the attachment's own
     * size, or a square of Constants.portraitSizeL when either side is zero, and scales down so
     * the longer side equals that limit. For example, with a limit of 300 a 600x400 image becomes
     * 300x200, a 400x800 image becomes 150x300, and a 200x100 image is kept as is. Because the
     * zero case sets both sides to the limit, the scaling branch is skipped there and never
     * divides by a zero dimension.
     */
    private int[] resizeView(){
        int width = attachment.width;
        int height = attachment.height;
        if (width == 0 || height ==0 ){
            width = Constants.portraitSizeL;
            height = Constants.portraitSizeL;
        }
        // 计算宽高比
        if (width > Constants.portraitSizeL || height > Constants.portraitSizeL)
        {
            if (width > height) {
                width = Constants.portraitSizeL;
                // The ratio comes from the attachment's original sides, not the clamped ones.
                height = (int) (width * 1.0  / attachment.width * attachment.height);
            } else {
                height = Constants.portraitSizeL;
                width = (int) (height * 1.0 / attachment.height * attachment.width);
            }
        }
        return new int[]{width,height};
    }


    @Override
    public void setMessageObject(int position,Guid wishId, final WishLog wishLog) {
        super.setMessageObject(position,wishId, wishLog);
        if (!Guid.isNullOrEmpty(wishId) && wishLog != null)
        {
            this.wishId = wishId;
            this.position = position;
            Logger.info(TAG, "setMessageObject :  " +  wishLog.getAttachmentsJson());
            // The placeholder is set first so a recycled cell does not show the previous image
            // during loading.
            imageView.setImageResource(R.drawable.default_image);
            attachment = WishLog.deserializeAttachment(wishLog);
            if (attachment != null) {
                mAttachmentId = attachment.id;
                int[] size = resizeView();
                // Casts to LinearLayout params, so the view must sit in a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = size[0];
                layoutParams.height = size[1];
                layoutParams.gravity = Gravity.LEFT;
                imageView.setLayoutParams(layoutParams);
                // Requests a preview at the computed size. The delegate callbacks below arrive on
                // this cell.
                AttachmentManager.getInstance().loadImagePreview(getContext(), wishId, attachment, size[0],size[1], true, false, this);
            } else {
                // Clearing the id makes any pending callback from an earlier binding fail the id
                // check.
                mAttachmentId = null;
            }
        }
    }

    @Override
    public void fileUploadProgressChanged(String filePath, float progress) {

    }

    @Override
    public void fileDidUploaded(String filePath, Guid attachmentId) {

    }

    @Override
    public void fileDidFailedUpload(String filePath) {

    }

    @Override
    public void fileDidLoaded(final Guid attachmentId,final String filePath, final File finalFile, int requestId) {

        // The id is checked here and again inside the Runnable, because the cell may be rebound
        // between this callback and the posted run.
        if (imageView != null && attachmentId.equals(mAttachmentId) )
        {
            this.filePath = filePath;
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    if (imageView != null && attachmentId.equals(mAttachmentId) )
                    {
                        Logger.info(TAG, "fileDidLoaded :  " +  filePath);
                        // The tag holds the adapter position the cell was bound at.
                        imageView.setTag(position);
                        int[] size = resizeView();
                        // The display uses the same size as the layout params set in
                        // setMessageObject.
                        BOImageLoader.getInstance().DisplayLocalFile(filePath, imageView, size[0], size[1]);
                    }
                }
            });
        }
    }

    @Override
    public void fileDidFailedLoad(Guid id, String filePath, int canceled) {
        // Unlike fileDidLoaded, there is no id check, so a failure for any request puts the
        // placeholder back.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                if (imageView != null)
                {
                    imageView.setTag(position);
                    imageView.setImageResource(R.drawable.default_image);
                }
            }
        });
    }

    @Override
    public void fileLoadProgressChanged(String filePath, float progress) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        if (!TextUtils.isEmpty(filePath)) {
            // Fits the original image size to the screen to pick the preview resolution. The
            // detail screen also gets the full attachment URL, the local download path and the
            // byte size.
            int[] imageSize = ImageUtils.getReSize(attachment.width, attachment.height, DensityUtils.getScreenWidth(context), DensityUtils.getScreenHeight(context));
            String previewUrl = WishingWellApplication.getPreviewImageUrl(wishId,attachment.id,imageSize[0],imageSize[1]);
            String attachmentUrl = WishingWellApplication.getAttachmentUrl(wishId,attachment.id);
            String attachmentPath = AttachmentDirectory.getWishingWishAttachmentPath(wishId, attachment.id.toString());
            Intent intent = CollaborationIntentCenter.createImageDetailIntent(context,previewUrl,attachmentUrl,attachmentPath,(int)attachment.size);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The menu is offered only to the wish's applicant, while the wish is editable and not
        // approved, rejected or cancelled. The method returns true in every case, so the long
        // press is always consumed.
        if (attachment != null && wish != null && !Guid.isNullOrEmpty(wishId)) {
            Guid currentUserId = DirectoryConfiguration.getUserId(mContext);
            if (wish.isApplicant(currentUserId) && wish.isEditable() &&
                    (wish.getStatus() != WishStatus.Approved) &&
                    (wish.getStatus() != WishStatus.Rejected) &&
                    (wish.getStatus() != WishStatus.Cancelled)) {
                showActionDialog();
            }
        }
        return true;
    }

    private void showActionDialog() {
        final Dialog dlg = new Dialog(getContext());
        View view = View.inflate(getContext(), R.layout.list_dialog, null);
        ListView menus = (ListView) view.findViewById(R.id.list_menu);
        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1,
                new String[] { getResources().getString(R.string.ww_log_dialog_add_Materials), getResources().getString(R.string.dialog_menu_cancel) });
        menus.setAdapter(adapter);
        menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item 0 adds the attachment to the materials and item 1 only closes. The dismiss
                // after the switch closes the dialog for either item.
                switch (position) {
                    case 0:
                        addMaterials();
                        break;
                    case 1:
                        dlg.dismiss();
                        break;
                }
                dlg.dismiss();
            }
        });
        dlg.setContentView(view);
        dlg.setTitle(R.string.action_dialog_title);
        dlg.show();
    }

    private void addMaterials(){
        // Casts mContext, so it must be an Activity. The loading overlay stays up until one of the
        // callbacks below dismisses it.
        LoadingView.show(mContext, (Activity) mContext);
        // Fetches the wish from the server, so the update starts from the materials list it
        // returns rather than the local copy.
        GetWish getWish = new GetWish(wishId, new Date());
        WishingWellApplication.getWishingWellEngine().invokeAsync(getWish, 3, true, new HttpEngineHandleStatusCallBack(mContext, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
            @Override
            public void handleStatusSuccess(HttpInvokeItem httpInvokeItem, boolean success) {
                GetWish getWish = (GetWish) httpInvokeItem;
                final Wish wish = getWish.getOutput();
                try {
                    ArrayList<Attachment> attachments;
                    // Empty JSON and a null parse result both start from an empty list.
                    if (TextUtils.isEmpty(wish.getMaterialsJson())){
                        attachments = new ArrayList<Attachment>();
                    }else {
                        attachments = Attachment.deserialize(new JSONObject(wish.getMaterialsJson()));
                        if (attachments == null){
                            attachments = new ArrayList<Attachment>();
                        }
                    }
                    // The duplicate check uses Attachment's equality. A match only shows a toast,
                    // and the wish is not updated.
                    if (attachments.contains(attachment)){
                        Toast.makeText(mContext, R.string.ww_log_toast_added_materials, Toast.LENGTH_LONG).show();
                        LoadingView.dismiss();
                    }
                    else {
                        attachment.CreatedDate = new Date();
                        attachments.add(attachment);
                        // Every item's date, both the new one and those read from the server,
                        // passes through convertLocalToUtc before serialization.
                        for (Attachment attachmentItem : attachments) {
                            attachmentItem.CreatedDate = DateTimeUtility.convertLocalToUtc(attachmentItem.CreatedDate);
                        }
                        JsonWriter jsonWriter = new JsonWriter();
                        Attachment.serialize(jsonWriter, attachments);
                        // The whole list is written back as materials JSON and sent with
                        // UpdateWish.
                        wish.setMaterialsJson(jsonWriter.close());
                        UpdateWish updateWish = new UpdateWish(wish);
                        WishingWellApplication.getWishingWellEngine().invokeAsync(updateWish, 3, true, new HttpEngineHandleStatusCallBack(mContext, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                            @Override
                            public void handleStatusSuccess(HttpInvokeItem httpInvokeItem, boolean success) {
                                LoadingView.dismiss();
                                UpdateWish updateWish = (UpdateWish) httpInvokeItem;
                                HttpInvokeItem.HttpInvokeItemStandardOutput output = updateWish.getOutput();
                                int code = (int) output.code;
                                // Output code 0 means the update succeeded; any other code shows
                                // the failure toast.
                                if (code == 0) {
                                    try {
                                        // Copies the downloaded file from the wish attachment
                                        // folder to the path keyed by attachment id with an
                                        // image/jpeg type. A failed copy is only printed, and the
                                        // notification and success toast still follow.
                                        String attachmentDownloadPathSrc = AttachmentDirectory.getWishingWishAttachmentPath(wishId, attachment.id.toString());
                                        File srcAttachmentFile = new File(
                                                attachmentDownloadPathSrc);
                                        String attachmentDownloadPathDesc = AttachmentDirectory.getWWAttachmentPath(attachment.id,"image/jpeg");
                                        File desAttachmentFile = new File(
                                                attachmentDownloadPathDesc);
                                        StorageUtility.copyFile(srcAttachmentFile, desAttachmentFile);
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }

                                    // Posts notification 8287 with no payload before the success
                                    // toast.
                                    NotificationCenter.getInstance().postNottification(8287, null);
                                    Toast.makeText(mContext, R.string.result_code_wishwell_add_materials_success, Toast.LENGTH_LONG).show();
                                }
                                else {
                                    Toast.makeText(mContext, R.string.result_code_wishwell_add_materials_failed, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void handleStatusFailure(HttpInvokeItem httpInvokeItem, boolean success) {
                                LoadingView.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleStatusFailure(HttpInvokeItem httpInvokeItem, boolean success) {
                // The overlay is dismissed here only when success is false.
                if (!success) {
                    LoadingView.dismiss();
                }
            }
        });
    }
}
