/*
 * Checks that a search over the fetched explore data returns the tags containing the typed text,
 * regardless of case, ordered by how many files carry them. The test uploads three tagged photos
 * and runs the prefetch service's work synchronously. It then runs SearchLoadTask on the thread
 * pool and polls until the listener receives the result.
 */
package com.renratro.android.obfuscated;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.SearchTag;
import com.renratro.android.mediabackup.vault.service.PreFetchExploreDataService;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * F2: a search, once the explore data is fetched, lists the tags holding the typed text, the most used first, each
 * with its number of files.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLoadTaskTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void listsTheMatchingTagsMostUsedFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        CloudAccount.uploadedPhoto(context, "dog.jpg", "dog");
        CloudAccount.uploadedPhoto(context, "beach.jpg", "dog", "beach");
        CloudAccount.uploadedPhoto(context, "hotdog.jpg", "hotdog");
        // Runs the prefetch work directly on the test thread, so the explore data is in place
        // before the search starts.
        Robolectric.buildService(PreFetchExploreDataService.class).create().get()
                .onHandleWork(new Intent(context, PreFetchExploreDataService.class));

        AtomicReference<ExploreItem> found = new AtomicReference<>();
        // The query is upper case while the tags are lower case, so the match must ignore case.
        SearchLoadTask task = new SearchLoadTask(context, "DOG");
        task.setListener(found::set);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        CloudAccount.until(() -> found.get() != null);

        List<String> tags = new ArrayList<>();
        for (ExploreItem group : found.get().groups) {
            tags.add(group.displayName + "=" + ((SearchTag) group).total);
        }
        // "dog" is on two photos, and "hotdog", which contains "dog", is on one. So dog comes
        // first with 2 and hotdog follows with 1. "beach" does not match and is left out.
        assertEquals("[dog=2, hotdog=1]", tags.toString());
    }
}
