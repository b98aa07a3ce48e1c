// Stand-in for the Skype for Business App SDK's Application (not served by any registry): the
// entry point for joining a meeting. Skype for Business is not available on this device, so
// joining fails with an SFBException.
package com.microsoft.office.sfb.appsdk;

import android.content.Context;

import java.net.URI;

public class Application {

    public static Application getInstance(Context context) {
        return new Application();
    }

    public Conversation joinMeetingAnonymously(String displayName, URI meetingUri) throws SFBException {
        throw new SFBException("Skype for Business is not available");
    }
}
