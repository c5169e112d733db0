package x.bitmap.task;

import android.os.AsyncTask;

/**
 * The image loader's task type; its tasks run on the loader's executor.
 */
public abstract class CompatibleAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
