/*
 * Tasks added to the single worker thread run one at a time, in the order they were queued, and
 * each belongs to a group by groupId. A ReplaceThreadRunnable first removes the queued tasks of
 * its group; a SequencedThreadRunnable never does. Results come back through runOnMainThread,
 * which runs inline on the main thread and otherwise posts through a Handler on the main looper.
 * The handler and the worker are both created lazily, and the worker is started on the first
 * getWorker.
 */
package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import java.util.LinkedList

/**
 * Thread helpers of the editor: posting to the main thread, and one worker thread that runs the
 * editor's background tasks (loading the source, drawing layer textures, saving the result).
 */
class ThreadUtils {

    /**
     * A task for the main thread. [post] runs it at once when called on the main thread, else
     * posts it there.
     */
    abstract class MainThreadRunnable : Runnable {
        fun post() {
            runOnMainThread(this)
        }
    }

    /**
     * A task for the worker thread, named by a group id.
     */
    abstract class WorkerThreadRunnable(@JvmField val groupId: String) : Runnable {
        /**
         * Whether adding this task drops the tasks of the same group still waiting in the queue.
         */
        abstract val replacesQueuedTasks: Boolean

        /**
         * Adds the task to the worker thread.
         */
        fun enqueue() {
            getWorker().addTask(this)
        }
    }

    /**
     * A worker task of which only the newest of its group matters: adding it drops the tasks of
     * the same group that have not started yet. Used for redraws and reloads.
     */
    abstract class ReplaceThreadRunnable(groupId: String) : WorkerThreadRunnable(groupId) {
        override val replacesQueuedTasks: Boolean get() = true
    }

    /**
     * A worker task that runs in any case, after the tasks added before it.
     */
    abstract class SequencedThreadRunnable(groupId: String) : WorkerThreadRunnable(groupId) {
        override val replacesQueuedTasks: Boolean get() = false
    }

    /**
     * The single worker thread. It is started on first use and runs the tasks in the order they
     * were added.
     */
    class WorkerThread : Thread("ImglyWorker") {
        private val queue = LinkedList<WorkerThreadRunnable>()
        private val lock = Object()

        init {
            // A daemon thread does not keep the process alive when it is the only one left.
            isDaemon = true
        }

        fun addTask(task: WorkerThreadRunnable) {
            synchronized(lock) {
                if (task.replacesQueuedTasks) {
                    // Only queued tasks are dropped; a task of the group that is already running
                    // finishes. Example: with A1, B1, A2 queued, adding a replacing A3 leaves B1,
                    // A3.
                    queue.removeAll { it.groupId == task.groupId }
                }
                queue.add(task)
                // Wakes the worker if it is waiting on an empty queue.
                lock.notifyAll()
            }
        }

        override fun run() {
            while (true) {
                val task = synchronized(lock) {
                    // Waiting in a loop guards against a wakeup while the queue is still empty.
                    while (queue.isEmpty()) {
                        lock.wait()
                    }
                    queue.removeFirst()
                }
                try {
                    // The task runs outside the lock, so addTask does not block while a task
                    // works. An exception is printed and the loop goes on to the next task, so one
                    // failing task does not stop the worker.
                    task.run()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        private val workerThread by lazy { WorkerThread().also { it.start() } }

        /**
         * Runs the task at once when called on the main thread, else posts it to the main thread.
         */
        @JvmStatic
        fun runOnMainThread(task: Runnable) {
            if (isMainThread()) {
                // Running inline keeps the task synchronous for callers on the main thread; a call
                // from elsewhere returns before the task runs.
                task.run()
            } else {
                mainHandler.post(task)
            }
        }

        @JvmStatic
        fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

        @JvmStatic
        fun getWorker(): WorkerThread = workerThread

        /**
         * Holds the GL render while an editor screen or an export needs it. GL rendering is not
         * part of this build, so there is nothing to hold.
         */
        @JvmStatic
        fun acquireGlRender() {
        }

        /**
         * Gives the GL render back, if it is held. GL rendering is not part of this build, so
         * there is nothing to give back.
         */
        @JvmStatic
        fun saveReleaseGlRender() {
        }
    }
}
