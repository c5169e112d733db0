/*
 * Callbacks DataLoadingTask calls on start, cancellation, and completion with its result.
 */
package nmg.util;

import android.os.AsyncTask;

import java.io.Serializable;

public interface IJsonAdapter {
	
	public abstract void onBegin();
	public abstract void onCancelled();
	public abstract void onFinished(AsyncTask<?, ?, ?> task, Serializable result);
}
