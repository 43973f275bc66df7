/*
 * Helpers shared by the tests: polling for a condition that another thread sets, and moving
 * Robolectric's main looper clock forward.
 */
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import dispatch.EventInbox

/** Waits up to 5 s of real time for a background thread to make [condition] true. */
fun waitFor(condition: () -> Boolean): Boolean {
    val deadline = System.nanoTime() + 5_000_000_000L
    while (!condition() && System.nanoTime() < deadline) {
        Thread.sleep(5)
    }
    // The condition is checked once more after the loop, so a late success still returns true.
    return condition()
}

/** The events an inbox received, after the worker thread delivered at least [count]. */
fun EventInbox.await(count: Int): List<Pair<Int, Any?>> {
    waitFor { received.size >= count }
    // Returns a copy, so later deliveries do not change the list the caller holds.
    return ArrayList(received)
}

/** Runs the main looper for [millis] of its clock. */
fun idle(millis: Long) {
    ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)
}
