package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.google.android.material.tabs.TabLayout;
import com.renratro.android.mediabackup.vault.AppStart;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ui.views.ExploreTabLayout;
import com.renratro.android.obfuscated.ExploreSettings;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * F3: once an album view has closed, the explore tab goes back to its albums when it opens and clears the request,
 * so the explore item screens opened afterwards stay open.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void exploreTabTakesUpTheClosedAlbumViewsRequest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        MainActivity activity = (MainActivity) AppStart.launch();
        ExploreSettings.getInstance().setEnabled(true);

        TabLayout tabs = activity.findViewById(R.id.activity_main_tab_layout);
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();

        assertFalse(ExploreSettings.getInstance().getEnabled());
        ExploreTabLayout exploreTabs = activity.findViewById(R.id.fragment_explore_tab_layout);
        assertEquals(ExploreTabLayout.ExploreTab.Albums, exploreTabs.getCurrentExploreTab());
    }
}
