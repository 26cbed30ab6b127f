/*
 * Loads one page of popular tags as an ExploreItem on a background thread through ExploreDao, then
 * hands the result to the listener on the main thread. The query, mode, offset and limit go
 * straight into the lookup. The setters must therefore be called before the task is executed.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;

import com.renratro.android.mediabackup.vault.model.ExploreItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchLoadTask extends AsyncTask<Void, Void, ExploreItem> {
    public int limit = 10;
    /**
     * A weak reference, so a pending task does not keep the context alive; if the context is
     * collected first, the result is null.
     */
    public WeakReference<Context> contextRef;
    public String query;
    public SearchLoadCallback listener;
    public int mode;
    /**
     * The first row of the page to load; 0 starts at the most used tag.
     */
    public int offset;

    public SearchLoadTask(Context context, String query) {
        this.contextRef = new WeakReference<>(context);
        this.query = query;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Optional; without a listener the loaded item is dropped.
     */
    public void setListener(SearchLoadCallback listener) {
        this.listener = listener;
    }

    @Override
    public ExploreItem doInBackground(Void... params) {
        // A cleared reference returns null, and the listener still receives that null.
        Context c = contextRef.get();
        if (c == null) {
            return null;
        }
        return loadExploreItem(c);
    }

    public ExploreItem loadExploreItem(final Context context) {
        // A list holding a single null entry is passed as the types argument.
        List<String> types = new ArrayList<String>();
        types.add(null);
        return ExploreDao.getInstance().getPopularTags(context, types, this.offset, this.limit, this.query, this.mode);
    }

    /**
     * Runs on the main thread after doInBackground and forwards the item, which may be null.
     */
    @Override
    public void onPostExecute(ExploreItem item) {
        super.onPostExecute(item);
        if (listener != null) {
            listener.onExploreItemLoaded(item);
        }
    }

    public interface SearchLoadCallback {
        void onExploreItemLoaded(ExploreItem item);
    }
}
