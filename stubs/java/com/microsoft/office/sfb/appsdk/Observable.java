// Stand-in for the Skype for Business App SDK's Observable (not served by any registry): an object
// whose property changes are reported to the callbacks added to it.
package com.microsoft.office.sfb.appsdk;

import java.util.ArrayList;
import java.util.List;

public class Observable {

    private final List<OnPropertyChangedCallback> callbacks = new ArrayList<OnPropertyChangedCallback>();

    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    public abstract static class OnPropertyChangedCallback {
        public abstract void onPropertyChanged(Observable sender, int propertyId);
    }
}
