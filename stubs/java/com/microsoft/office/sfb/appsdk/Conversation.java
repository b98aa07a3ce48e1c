// Stand-in for the Skype for Business App SDK's Conversation (not served by any registry). Skype
// for Business is not available here, so no conversation is ever joined (see Application) and
// none leaves IDLE.
package com.microsoft.office.sfb.appsdk;

public class Conversation extends Observable {

    public enum State {
        IDLE, ESTABLISHED
    }

    public State getState() {
        return State.IDLE;
    }
}
