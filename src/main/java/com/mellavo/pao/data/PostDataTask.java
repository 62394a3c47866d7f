/*
 * Posts a string body to a URI on a background thread and reports the HTTP outcome to a
 * DataTaskCallback on the main thread.
 */
package com.mellavo.pao.data;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellavo.eesylib.util.HttpHelper;
import com.mellavo.eesylib.util.PrintException;

public class PostDataTask extends AsyncTask<String, Void, Boolean> {
    private DataTaskCallback callback;

    public PostDataTask(DataTaskCallback callback){
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Callers must pass the URI, then the body; with fewer than two params this throws before
        // the try.
        String uri = params[0];
        String data = params[1];

        if(TextUtils.isEmpty(data) || TextUtils.isEmpty(uri))
            return false;

        try{
            // Any exception, including a network failure, is logged and becomes a failure
            // callback.
            return HttpHelper.postData(uri, data).isSuccessful();
        }
        catch (Exception e){
            PrintException.print(PostDataTask.class.getSimpleName(), e);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(result)
            callback.onSuccess();
        else
            callback.onFailure();
    }
}
