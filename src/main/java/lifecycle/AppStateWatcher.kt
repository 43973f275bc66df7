/*
 * Registers itself for activity callbacks on construction. A resume clears paused and sets
 * foreground. A pause sets paused and posts job 3 one second later, so a resume within that second
 * has already cleared the flag when the job runs.
 */
package lifecycle

import analytics.AnalyticsSession
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.tasks.TaskRunnable

/** Follows activity pauses and resumes; a pause not followed by a resume is a background transition (job 3). */
class AppStateWatcher(application: Application) : Application.ActivityLifecycleCallbacks {

    @Volatile
    @JvmField
    var foreground = false

    @Volatile
    @JvmField
    var paused = false

    @JvmField
    val listeners = ArrayList<AnalyticsSession>()

    /**
     * Bound to the main looper, so the delayed job runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        paused = false
        foreground = true
    }

    override fun onActivityPaused(activity: Activity) {
        paused = true
        // Each pause posts its own job, so quick pause and resume cycles can leave several jobs
        // queued.
        handler.postDelayed(TaskRunnable(this, 3), 1000L)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
