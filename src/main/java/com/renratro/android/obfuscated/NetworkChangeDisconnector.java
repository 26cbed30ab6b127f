/*
 * Keeps a static, process-wide list of HttpURLConnection objects that callers register with
 * addConnection and drop with removeConnection. When the network listener fires and
 * ConnectivityUtils reports no connection, a task scheduled two seconds later on a single-thread
 * scheduler disconnects every registered connection and empties the list.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.home.common.receivers.NetworkChangedReceiver;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Intercepts network state changes and disconnects the tracked network connections once the network is lost.
 *
 */
public class NetworkChangeDisconnector implements NetworkChangedReceiver.NetworkChangedListener
{
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Static, so all listener instances share one registry. The list is synchronized because
     * registration and the disconnect task run on different threads.
     */
    public static final List<HttpURLConnection> activeConnections = Collections.synchronizedList(new ArrayList<HttpURLConnection>(50));

    public static List getActiveConnections()
    {
    	return activeConnections;
    }

    /**
     * Disconnects and forgets all tracked connections two seconds after the network is lost.
     */
    @Override
    public void onNetworkChanged(Context context, String state)
    {
        // The state argument is not read. Connectivity is checked only now, not again when the
        // task runs, so connections are dropped even if the network returns within the two
        // seconds.
        if (!ConnectivityUtils.isConnected(context))
        {
        	Runnable killHttpConnects = new Runnable()
        	{
        		public void run()
        		{
        			// Holding the list's lock across both the loop and the clear keeps another
        			// thread from adding or removing a connection between them.
        			synchronized (activeConnections)
        			{
        			for (HttpURLConnection httpCon : (List<HttpURLConnection>) NetworkChangeDisconnector.getActiveConnections())
        			{
        				httpCon.disconnect();
        			}
        			NetworkChangeDisconnector.getActiveConnections().clear();
        			}
        		}
        	};
        	scheduler.schedule(killHttpConnects, 2, TimeUnit.SECONDS);
        }
    }

    public static void addConnection(final HttpURLConnection conn)
    {
        activeConnections.add(conn);
    }

    public static void removeConnection(final HttpURLConnection conn)
    {
        activeConnections.remove(conn);
    }
}
