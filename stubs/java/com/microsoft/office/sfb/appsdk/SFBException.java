// Stand-in for the Skype for Business App SDK's SFBException (not served by any registry).
package com.microsoft.office.sfb.appsdk;

public class SFBException extends Exception {

    public SFBException(String message) {
        super(message);
    }
}
