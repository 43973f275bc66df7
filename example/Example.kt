/*
 * Runs under Robolectric the way a caller would: posts one runnable to the default handler and
 * waits up to five seconds for it. It then sends one event through a tracker and polls the default
 * channel's inbox every 10 ms, for at most 5000 ms of uptime, printing each code and event that
 * arrived.
 */
import android.os.SystemClock
import app.tasks.TaskRunnable
import app.tracker.EventTracker
import dispatch.Channels
import dispatch.EventInbox
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import runtime.ThreadUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** What a caller does: runs one job on the library's handler and sends one event. */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        EventTracker.appContext = RuntimeEnvironment.getApplication()

        val ran = CountDownLatch(1)
        ThreadUtils.defaultHandler().postDelayed(TaskRunnable({ ran.countDown() }), 0L)
        println("job 14 ran on the default handler: " + ran.await(5, TimeUnit.SECONDS))

        EventTracker(null, 0).sendEvent("purchase", mapOf("item" to "book", "count" to 2), null, false)
        // The cast holds because Channels creates its default channel as an EventInbox.
        val inbox = Channels.defaultChannel as EventInbox
        val deadline = SystemClock.uptimeMillis() + 5000
        while (inbox.received.isEmpty() && SystemClock.uptimeMillis() < deadline) {
            Thread.sleep(10)
        }
        for ((code, event) in inbox.received) {
            println("default channel got code $code: $event")
        }
    }
}
