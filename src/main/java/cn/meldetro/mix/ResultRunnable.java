package cn.meldetro.mix;

import cn.meldetro.ctrl.module.RpBase;

/** Gives a request's result to its callback (posted to the main thread). */
final class ResultRunnable implements Runnable {
    private final ApiRequest request;
    private final RpBase response;
    private final String errorLog;

    ResultRunnable(ApiRequest request, RpBase response, String errorLog) {
        this.request = request;
        this.response = response;
        this.errorLog = errorLog;
    }

    @Override
    public void run() {
        request.callback.onResult(response, request.status, errorLog);
    }
}
