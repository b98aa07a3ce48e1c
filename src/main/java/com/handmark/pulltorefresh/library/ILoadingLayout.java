package com.handmark.pulltorefresh.library;

/** The texts of the loading layouts shown while pulling. */
public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}
