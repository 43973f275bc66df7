/*
 * Holds what an exposure check reads: a weak pointer to the activity on screen and, for each
 * activity, a map of watched views. Activities and views are held only weakly, so the monitor
 * alone does not keep either of them alive.
 */
package tracker

import android.app.Activity
import android.view.View
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/** Checks the exposed views of the current activity (job 25). */
class ExposureCheckTask(@JvmField val monitor: ExposureMonitor)

/** A reference to the activity on screen. */
class ActivityRef {
    /**
     * Starts out empty, so get() returns null until the app stores an activity.
     */
    @JvmField
    var ref = WeakReference<Activity?>(null)
}

/** The current activity and the views watched in each activity. */
class ExposureMonitor(@JvmField val tracker: TrackerClient) {

    @JvmField
    val currentActivity = ActivityRef()

    @JvmField
    val activitiesMap = WeakHashMap<Activity, WeakHashMap<View, Any?>>()
}
