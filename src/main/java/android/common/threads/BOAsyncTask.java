package android.common.threads;

import android.os.AsyncTask;

/** The app's base for background work that reports back on the main thread. */
public abstract class BOAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
