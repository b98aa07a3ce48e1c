package cn.meldetro.mix;

import cn.meldetro.ctrl.module.RpBase;

/** Told how a request ended: the answer (null unless HTTP 200), the status and the error log. */
public interface RequestCallback {
    void onResult(RpBase response, int status, String errorLog);
}
