package com.renratro.android.obfuscated;

/**
 * A listener that is notified of start, stop and destroy lifecycle events.
 */
public interface LifecycleListener {

	/**
	 * Called on the start lifecycle event.
	 */
	void onStart();

	void onStop();

	void onDestroy();
}
