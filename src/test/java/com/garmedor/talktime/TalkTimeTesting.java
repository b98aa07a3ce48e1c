package com.garmedor.talktime;

import android.common.Guid;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import mimeno.stub.Backend;

/** Stores what sign-in stores for a seeded user, so TalkTime's classes act as that user. */
public final class TalkTimeTesting {
    public static final Guid ALICE = Guid.parse("6B3F1AB6-5C39-42EA-9898-3C725012AD1D");
    public static final Guid BOB = Guid.parse("6B3F1AB6-3EDA-4BED-94AF-1876A6775C41");
    public static final Guid CAROL = Guid.parse("6B3F1AB6-A358-4209-96C7-6549712E396D");

    private TalkTimeTesting() {
    }

    public static void actAs(Backend backend, Guid userId) {
        Context context = RuntimeEnvironment.getApplication();
        DirectoryConfiguration.setUserId(context, userId);
        DirectoryConfiguration.setAccessToken(context, backend.newToken(userId.toString()));
        DirectoryConfiguration.setDefaultTalkTimeService(context, backend.url("talktime"));
        CollaborationHeart.initializeUser(context, userId);
    }
}
