package com.handmark.pulltorefresh.library;

/**
 * Why a list loads: the first load, a reload of the newest (pull down), the next page (pull up),
 * or a reload that keeps the current time range.
 */
public enum GetDataType {
    FIRST_GET, REGET, LOAD_MORE, KEEP_LAST_TIME
}
