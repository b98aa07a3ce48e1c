/*
 * Shows one wish, fetched by the Guid in the "WishId" extra, and lets its applicant cancel it.
 * onCreate wires the back and cancel buttons and calls loadWish; each successful load calls
 * showWish, which fills every field through setText, so empty parts stay hidden, and builds the
 * approver rows and observer line, with names and avatars arriving later from the directory.
 * Cancelling asks for confirmation, sends the wish with status Cancelled, then either closes with
 * RESULT_OK or reloads the wish so the screen shows the service's copy again.
 */
package mimeno.wishingwell.ui;

import android.app.AlertDialog;
import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.common.Constants;
import mimeno.wishingwell.invokeitems.GetWish;
import mimeno.wishingwell.invokeitems.UpdateWish;
import mimeno.wishingwell.model.Wish;
import mimeno.wishingwell.model.WishExtensionTime;
import mimeno.wishingwell.model.WishParticipant;
import mimeno.wishingwell.model.WishParticipantRole;
import mimeno.wishingwell.model.WishStatus;
import mimeno.wishingwell.ui.adapter.WWHomeAdapter;
import mimeno.wishingwell.ui.utils.AndroidUtilities;
import mimeno.wishingwell.ui.utils.ChineseTransfer;
import mimeno.wishingwell.ui.widget.WWDetailApproverItem;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.time.TimeFormatCenter;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A wish in full ("WishId"): its kind and subject, who asked and when, its status, content, time
 * slots and materials, its approvers level by level with their answers, and who it is copied to.
 * The applicant may cancel it while it is open; the screen then closes with RESULT_OK.
 */
public class WWDetailActivity extends BaseActivity {
    /**
     * Set once in onCreate; every load and reload fetches by it.
     */
    private Guid wishId;
    /**
     * Null until the first load succeeds; showWish, its helpers and cancelWish all read it.
     */
    private Wish wish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_ww_detail);
        getTitleBar().setTitleText(R.string.ww_detail_title);
        getTitleBar().setLogo(R.drawable.menu_ww_back_selector);
        getTitleBar().getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ww_detail_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCancel();
            }
        });
        // The extra must hold a Guid; another Serializable type makes the cast throw.
        wishId = (Guid) getIntent().getSerializableExtra("WishId");
        loadWish();
    }

    private void loadWish() {
        // Both callbacks dismiss the loading view, so it goes away whether the request succeeds or
        // fails.
        LoadingView.show(this, this);
        GetWish getWish = new GetWish(wishId, new Date());
        WishingWellApplication.getWishingWellEngine().invokeAsync(getWish, 3, true,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                        // Each success, with isCache set or not, replaces wish and redraws the
                        // whole screen from it.
                        wish = ((GetWish) item).getOutput();
                        showWish();
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        // On failure the screen keeps what it showed before; on the first load
                        // that is only the layout.
                        LoadingView.dismiss();
                    }
                });
    }

    private void showWish() {
        // Joins the kind's title from the brief information with the subject, e.g. "Leave: Trip
        // home".
        setText(R.id.ww_detail_title, wish.deserializeBriefInformation().getTitle() + ": " + wish.getSubject());
        final Guid applicantId = wish.getApplicantUserId();
        final TextView applicant = (TextView) findViewById(R.id.ww_detail_applicant);
        // The name arrives later from the directory; until then, or when the user is null, the
        // applicant line keeps its layout text.
        AndroidUtilities.getDirectoryUser(applicantId, new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser user, boolean isCache) {
                if (user != null) {
                    applicant.setText(getString(R.string.ww_detail_applicant, user.name));
                }
            }

            @Override
            public void onFailure() {
            }
        });
        // The click needs only the id, so it works before the name has arrived.
        applicant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtilities.startExternalUserDetailDialog(WWDetailActivity.this, applicantId);
            }
        });
        // The created time is held in UTC and is turned into local time before formatting.
        setText(R.id.ww_detail_created, getString(R.string.ww_detail_created, TimeFormatCenter.timeFormat(
                TimeFormatCenter.TimeFormatType.Mail, DateTimeUtility.convertUtcToLocal(wish.getCreatedTime()))));
        setText(R.id.ww_detail_status, getString(R.string.ww_detail_status, getString(WWHomeAdapter.statusName(wish.getStatus()))));
        setText(R.id.ww_detail_content, wish.getContent());
        setText(R.id.ww_detail_times, timeSlotsText());
        setText(R.id.ww_detail_materials, materialsText());
        showParticipants();
        // The cancel button shows only when the current user is the applicant and isCancelable
        // allows it; in every other case it is gone.
        boolean cancelable = wish.isApplicant(DirectoryConfiguration.getUserId(this)) && wish.isCancelable();
        findViewById(R.id.ww_detail_cancel).setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }

    /**
     * A null or empty text hides the field so missing parts take no room; a non-empty text makes
     * it visible again, which matters when a reload fills a field that was hidden.
     */
    private void setText(int id, String text) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** One line per time slot (when and how long), then their total; "" without slots. */
    private String timeSlotsText() {
        // A wish without an extension, or with an empty US0, has no time slots and the field is
        // hidden.
        String slotsJson = wish.getExtension() == null ? null : wish.getExtension().getUS0();
        if (TextUtils.isEmpty(slotsJson)) {
            return "";
        }
        List<WishExtensionTime> slots;
        // JSON that does not parse gives "" and hides the field instead of failing the whole
        // screen.
        try {
            slots = WishExtensionTime.parseWishExtensionTime(new JSONObject(slotsJson));
        } catch (Exception e) {
            return "";
        }
        if (slots.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (WishExtensionTime slot : slots) {
            // Each line is a slot's date and time, two spaces, then its length in hours; the total
            // over all slots comes last, with no line break after it.
            sb.append(slot.getDateTimeString(this)).append("  ").append(slot.getDateDiffInHours(this)).append("\n");
        }
        sb.append(getString(R.string.ww_detail_total, WishExtensionTime.getHoursOfAggregation(slots, this)));
        return sb.toString();
    }

    /**
     * Lists the names of the wish's materials under a heading, e.g. heading, "\nplan.pdf",
     * "\nbudget.xls"; empty, unparsable or attachment-less JSON gives "", which hides the field.
     */
    private String materialsText() {
        if (TextUtils.isEmpty(wish.getMaterialsJson())) {
            return "";
        }
        ArrayList<Attachment> attachments;
        try {
            attachments = Attachment.deserialize(new JSONObject(wish.getMaterialsJson()));
        } catch (Exception e) {
            return "";
        }
        if (attachments == null || attachments.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(getString(R.string.ww_detail_materials));
        for (Attachment attachment : attachments) {
            sb.append("\n").append(attachment.name);
        }
        return sb.toString();
    }

    /** The approvers by level, each a row; the observers' names in one line. */
    private void showParticipants() {
        List<WishParticipant> approvers = new ArrayList<WishParticipant>();
        // Created anew on each showWish call, so a reload does not repeat names from the last one.
        final List<String> observerNames = new ArrayList<String>();
        for (WishParticipant participant : wish.getParticipants()) {
            if (participant.getRole() == WishParticipantRole.Approver) {
                approvers.add(participant);
            }
        }
        // Lowest Position comes first; equal positions keep the order the wish lists them in,
        // since Collections.sort is stable.
        Collections.sort(approvers, new Comparator<WishParticipant>() {
            @Override
            public int compare(WishParticipant a, WishParticipant b) {
                return Long.compare(a.getPosition(), b.getPosition());
            }
        });
        LinearLayout approverRows = (LinearLayout) findViewById(R.id.ww_detail_approvers);
        // Rows from an earlier load are cleared first, so a reload after a failed cancel does not
        // double them.
        approverRows.removeAllViews();
        for (int i = 0; i < approvers.size(); i++) {
            final WishParticipant approver = approvers.get(i);
            final WWDetailApproverItem item = new WWDetailApproverItem(this);
            // The first row has no line above and the last none below, so a single approver shows
            // neither.
            item.setLineTopIsVisible(i > 0);
            item.setLineBottomIsVisible(i < approvers.size() - 1);
            item.setApproverDefaultAvatar();
            item.setApproverStatus(approver.getStatus());
            long grade = approver.getPosition();
            item.setApproverGrade(grade);
            if (grade > 10) {
                // The row names levels 1 to 10 itself; higher ones are spelt here the same way.
                ((TextView) item.findViewById(R.id.tv_approver)).setText(
                        getString(R.string.ww_detail_approver_item_approver_grade, ChineseTransfer.returnResult(grade)));
            }
            // The portrait loads into this row's image view when the directory answers; a user
            // without a portrait id keeps the default avatar set above.
            AndroidUtilities.getDirectoryUser(approver.getUserId(), new DirectoryRepository.OnUserData() {
                @Override
                public void onSuccess(DirectoryUser user, boolean isCache) {
                    if (user != null && !Guid.isNullOrEmpty(user.portraitId)) {
                        BOImageLoader.getInstance().DisplayImage(CollaborationHeart.getDirectoryImageHub().getImageUrl(
                                user.portraitId, 7, Constants.portraitSizeM, Constants.portraitSizeM, "png"), item.getAvatarImageView());
                    }
                }

                @Override
                public void onFailure() {
                }
            });
            item.setAvatarOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtilities.startExternalUserDetailDialog(WWDetailActivity.this, approver.getUserId());
                }
            });
            approverRows.addView(item);
        }
        // Observers are asked for in list order, but names are joined in the order replies arrive
        // and the line is rewritten after each; if no observer is found, setText is never called
        // and the field keeps its layout state.
        for (WishParticipant participant : wish.getParticipants()) {
            if (participant.getRole() == WishParticipantRole.Observer) {
                AndroidUtilities.getDirectoryUser(participant.getUserId(), new DirectoryRepository.OnUserData() {
                    @Override
                    public void onSuccess(DirectoryUser user, boolean isCache) {
                        if (user != null) {
                            observerNames.add(user.name);
                            setText(R.id.ww_detail_observers, getString(R.string.ww_home_share_cc, TextUtils.join(", ", observerNames)));
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        }
    }

    /**
     * Nothing is sent unless the user confirms; the No button only closes the dialog.
     */
    private void confirmCancel() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title)
                .setMessage(R.string.ww_detail_cancel_confirm)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelWish();
                    }
                })
                .setNegativeButton(R.string.dialog_no, null)
                .show();
    }

    private void cancelWish() {
        LoadingView.show(this, this);
        // The status is set on the local wish before the whole wish is sent; every failure path
        // reloads, which replaces this local change with the service's copy.
        wish.setStatus(WishStatus.Cancelled);
        UpdateWish updateWish = new UpdateWish(wish);
        WishingWellApplication.getWishingWellEngine().invokeAsync(updateWish, 3, false,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                        // Code 0 means the service accepted the cancel, and the caller learns of
                        // it through RESULT_OK; any other code shows a toast and reloads.
                        if (((UpdateWish) item).getOutput().code == 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(WWDetailActivity.this, R.string.ww_detail_cancel_failed, Toast.LENGTH_SHORT).show();
                            loadWish();
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                        // The reload also brings back the service's status, so the screen does not
                        // keep the unsent Cancelled.
                        loadWish();
                    }
                });
    }
}
