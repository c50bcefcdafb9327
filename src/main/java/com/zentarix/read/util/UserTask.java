package com.zentarix.read.util;

import android.os.AsyncTask;

/**
 * A task whose doInBackground runs off the UI thread and whose onPostExecute then runs on it.
 */
public abstract class UserTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
