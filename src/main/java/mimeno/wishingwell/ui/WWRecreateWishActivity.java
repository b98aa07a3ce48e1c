/*
 * Creates a new wish from an existing one. onCreate reads the old wish's id from the intent and
 * starts two independent requests, one for the old wish and one for the template list. Each
 * success callback fills its own field and then calls checkOldTemplate, which acts only once both
 * fields are set, so the order in which they arrive does not matter. submit builds the new Wish
 * from the checked template, the edited subject and content, and the old wish's remaining data. It
 * then posts the wish and, on a success code, returns the new id to the caller.
 */
package mimeno.wishingwell.ui;

import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import mimeno.wishingwell.invokeitems.CreateWish;
import mimeno.wishingwell.invokeitems.GetWish;
import mimeno.wishingwell.invokeitems.WishTemplateGroupInvokeItem;
import mimeno.wishingwell.model.BriefInformation;
import mimeno.wishingwell.model.Wish;
import mimeno.wishingwell.model.WishParticipant;
import mimeno.wishingwell.model.WishParticipantStatus;
import mimeno.wishingwell.model.WishTemplate;
import mimeno.wishingwell.model.WishTemplateBean;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Asks again for what an old wish ("WishId") asked: a new wish of the chosen template (the old
 * one's at first), with the old subject and content to change, and the old wish's time slots,
 * materials, approvers and observers. Once the service has it, the screen closes with RESULT_OK
 * and the new wish's "WishId".
 */
public class WWRecreateWishActivity extends BaseActivity {
    private Guid wishId;
    /**
     * Null until loadWish's request succeeds; submit and checkOldTemplate both wait on it.
     */
    private Wish oldWish;
    /**
     * Null until loadTemplates succeeds. Its order matches the list rows, so a checked position
     * indexes it directly.
     */
    private List<WishTemplateBean> templates;
    private ListView templateList;
    private EditText subject;
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_ww_recreate_wish);
        getTitleBar().setTitleText(R.string.ww_recreate_title);
        getTitleBar().setLogo(R.drawable.menu_ww_back_selector);
        getTitleBar().getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        templateList = (ListView) findViewById(R.id.ww_recreate_templates);
        // Single choice, so getCheckedItemPosition in submit yields at most one template.
        templateList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        subject = (EditText) findViewById(R.id.ww_recreate_subject);
        content = (EditText) findViewById(R.id.ww_recreate_content);
        findViewById(R.id.ww_recreate_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        wishId = (Guid) getIntent().getSerializableExtra("WishId");
        loadWish();
        loadTemplates();
    }

    private void loadWish() {
        GetWish getWish = new GetWish(wishId, new Date());
        WishingWellApplication.getWishingWellEngine().invokeAsync(getWish, 3, true,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        // Filling the fields here puts the old text in place for editing;
                        // checkOldTemplate then selects the old template if the list has already
                        // arrived.
                        oldWish = ((GetWish) item).getOutput();
                        subject.setText(oldWish.getSubject());
                        content.setText(oldWish.getContent());
                        checkOldTemplate();
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                    }
                });
    }

    private void loadTemplates() {
        WishTemplateGroupInvokeItem item = new WishTemplateGroupInvokeItem();
        WishingWellApplication.getWishingWellEngine().invokeAsync(item, 3, true,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        templates = ((WishTemplateGroupInvokeItem) item).getOutput();
                        List<String> names = new ArrayList<String>();
                        for (WishTemplateBean bean : templates) {
                            // One row name per bean in the same order, so row i stands for
                            // templates.get(i).
                            names.add(bean.getWishTemplate().getName().getName(WWRecreateWishActivity.this));
                        }
                        templateList.setAdapter(new ArrayAdapter<String>(WWRecreateWishActivity.this,
                                android.R.layout.simple_list_item_single_choice, names));
                        // Covers the case where the old wish arrived before the templates.
                        checkOldTemplate();
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                    }
                });
    }

    /** Once both are loaded, the old wish's template is the one chosen. */
    private void checkOldTemplate() {
        // Called from both load callbacks: the first to arrive returns here and the second does
        // the selection. For example, if the templates come first, oldWish is still null, so
        // nothing is checked until the wish's callback calls again.
        if (oldWish == null || templates == null) {
            return;
        }
        for (int i = 0; i < templates.size(); i++) {
            if (templates.get(i).getWishTemplate().getId().equals(oldWish.getTemplateId())) {
                // In single choice mode each call unchecks the previous row, so if several
                // templates share the id, the last match stays checked. If none matches, no row is
                // checked and submit asks the user to choose.
                templateList.setItemChecked(i, true);
            }
        }
    }

    private void submit() {
        // INVALID_POSITION when nothing is checked, for example before the template list has
        // loaded.
        int position = templateList.getCheckedItemPosition();
        if (oldWish == null || templates == null || position == ListView.INVALID_POSITION) {
            Toast.makeText(this, R.string.ww_recreate_choose_template, Toast.LENGTH_SHORT).show();
            return;
        }
        WishTemplate template = templates.get(position).getWishTemplate();
        Wish wish = new Wish();
        wish.setTemplateId(template.getId());
        wish.setTemplateMetadata(template.getMetadata());
        wish.setSubject(subject.getText().toString());
        wish.setContent(content.getText().toString());
        wish.setImportance(oldWish.getImportance());
        wish.setExtension(oldWish.getExtension());
        wish.setMaterialsJson(oldWish.getMaterialsJson());
        // The Title is the chosen template's name, while BriefContent and Description are taken
        // unchanged from the old wish's brief information; the home list shows this Title as the
        // wish's kind.
        BriefInformation brief = oldWish.deserializeBriefInformation();
        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        writer.name("Title").value(template.getName().getName(this));
        writer.name("BriefContent").value(brief.getBriefContent());
        writer.name("Description").value(brief.getDescription());
        writer.endObject();
        wish.setBriefInformationJson(writer.close());
        List<WishParticipant> participants = new ArrayList<WishParticipant>();
        // Each old participant is copied with its user, role and position but with a fresh Unread
        // status, so the new wish starts unread for everyone on it.
        for (WishParticipant old : oldWish.getParticipants()) {
            WishParticipant participant = new WishParticipant();
            participant.setUserId(old.getUserId());
            participant.setRole(old.getRole());
            participant.setPosition(old.getPosition());
            participant.setStatus(WishParticipantStatus.Unread);
            participants.add(participant);
        }
        wish.setParticipants(participants);

        // The loading view is dismissed in both callbacks, so it does not stay up once a response
        // arrives.
        LoadingView.show(this, this);
        CreateWish createWish = new CreateWish(wish);
        WishingWellApplication.getWishingWellEngine().invokeAsync(createWish, 3, false,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                        CreateWish.Result result = ((CreateWish) item).getOutput();
                        // Only a zero code with a returned wish counts as created; any other
                        // result shows a toast and keeps the screen open for another try.
                        if (result.code == 0 && result.wish != null) {
                            Intent data = new Intent();
                            data.putExtra("WishId", result.wish.getId());
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            Toast.makeText(WWRecreateWishActivity.this, R.string.ww_recreate_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                    }
                });
    }
}
