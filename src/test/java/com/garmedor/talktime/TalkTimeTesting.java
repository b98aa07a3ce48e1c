package com.garmedor.talktime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngine;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.entity.MessageType;
import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkParticipantEntity;
import com.garmedor.talktime.entity.TalkParticipantRole;
import com.garmedor.talktime.entity.TalkType;
import com.garmedor.talktime.invokeitems.message.CreateMessage;
import com.garmedor.talktime.invokeitems.talk.CreateTalk;

import java.util.ArrayList;
import java.util.Date;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.Initialize;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import mimeno.stub.Backend;
import mimeno.talktime.ui.TalkTimeApplication;
import mimeno.testing.TestSupport;

/** Seeded users, and what other users do on the TalkTime service while the app is signed in. */
public final class TalkTimeTesting {
    public static final Guid ALICE = Guid.parse("6B3F1AB6-5C39-42EA-9898-3C725012AD1D");
    public static final Guid BOB = Guid.parse("6B3F1AB6-3EDA-4BED-94AF-1876A6775C41");
    public static final Guid CAROL = Guid.parse("6B3F1AB6-A358-4209-96C7-6549712E396D");

    private TalkTimeTesting() {
    }

    /** Stores what sign-in stores for a seeded user, so TalkTime's classes act as that user. */
    public static void actAs(Backend backend, Guid userId) {
        Context context = RuntimeEnvironment.getApplication();
        DirectoryConfiguration.setUserId(context, userId);
        DirectoryConfiguration.setAccessToken(context, backend.newToken(userId.toString()));
        DirectoryConfiguration.setDefaultTalkTimeService(context, backend.url("talktime"));
        CollaborationHeart.initializeUser(context, userId);
    }

    /** The TalkTime service as the user sees it, beside the app's own sign-in. */
    public static HttpEngine engineOf(Backend backend, Guid userId) {
        return new HttpEngine(backend.url("talktime"), backend.newToken(userId.toString()), Initialize.auth);
    }

    /** The next activity of that class the activity starts (waiting for it), skipping others. */
    public static Intent nextStarted(Activity activity, Class<?> type) {
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A talk the creator makes with the others (a group when named or more than two). */
    public static Guid createTalk(Backend backend, Guid creator, String name, Guid... others) {
        TalkEntity talk = new TalkEntity();
        talk.Name = name;
        talk.Type = name != null || others.length > 1 ? TalkType.Group : TalkType.OneToOne;
        talk.CreatedDate = new Date();
        talk.Participants = new ArrayList<TalkParticipantEntity>();
        for (Guid user : others) {
            TalkParticipantEntity p = new TalkParticipantEntity();
            p.UserId = user;
            p.Role = TalkParticipantRole.Attendee;
            talk.Participants.add(p);
        }
        return ((CreateTalk) engineOf(backend, creator).invoke(new CreateTalk(talk), 3)).getOutput().talkId;
    }

    /** A file the user uploads to the talk; its attachment id. */
    public static Guid upload(Backend backend, Guid user, Guid talkId, String mimeType, byte[] bytes) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                    TalkTimeApplication.getUploadAttachmentUrl(talkId, mimeType)).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("AccessToken", backend.newToken(user.toString()));
            connection.setDoOutput(true);
            connection.getOutputStream().write(bytes);
            String answer = new String(connection.getInputStream().readAllBytes(), "UTF-8");
            return Guid.parse(new org.json.JSONObject(answer).getString("AttachmentId"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A message the user sends to the talk; its id on the service. */
    public static Guid send(Backend backend, Guid user, Guid talkId, String text, String attachmentsJson) {
        MessageEntity message = new MessageEntity();
        message.TalkId = talkId;
        message.Type = MessageType.Normal;
        message.Text = text;
        message.AttachmentsJson = attachmentsJson;
        return ((CreateMessage) engineOf(backend, user).invoke(new CreateMessage(talkId, message), 3)).getOutput().messageId;
    }
}
