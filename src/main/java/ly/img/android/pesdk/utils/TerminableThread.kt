/*
 * The loop reads running on its own thread while terminate writes it from another; @Volatile makes
 * that write visible to the loop. isRunning is false before start, since the thread is not yet
 * alive.
 */
package ly.img.android.pesdk.utils

/**
 * A worker thread that runs [loop] once; the loop is expected to keep working while [running] is
 * true, so that [terminate] can end it gracefully.
 *
 * @param name the thread name
 * @param loop the work, given this thread to read [running] from
 */
class TerminableThread(
    name: String,
    private val loop: (TerminableThread) -> Unit
) : Thread(name) {

    /**
     * Whether the loop shall go on; cleared by [terminate] or by the loop itself.
     */
    @Volatile
    var running = true

    override fun run() {
        loop(this)
    }

    /**
     * @return whether the thread is alive and has not been asked to end
     */
    fun isRunning(): Boolean = isAlive && running

    /**
     * Asks the loop to end.
     *
     * @param wait whether to wait until the thread has ended (never when called from the thread
     * itself)
     */
    @JvmOverloads
    fun terminate(wait: Boolean = true) {
        running = false
        // Joining from the thread itself would wait forever, so the wait is skipped there. If
        // interrupted while joining, it stops waiting and sets the interrupt flag again for the
        // caller.
        if (wait && currentThread() !== this) {
            try {
                join()
            } catch (e: InterruptedException) {
                currentThread().interrupt()
            }
        }
    }
}
