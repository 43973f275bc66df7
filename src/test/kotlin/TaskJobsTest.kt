/*
 * Robolectric tests for timed notifications, held message replay, the heartbeat, the
 * uncaught-exception guard and the jobs TaskRunnable dispatches. Timing is checked by moving the
 * main looper clock forward with idle and looking at what has run so far. Tests that change global
 * state, such as the default uncaught handler or FileStore, set it up first and put it back or
 * stop it at the end.
 */
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import app.tasks.MessageQueueHandler
import app.tasks.TaskRunnable
import app.tasks.TimeEventListener
import app.tasks.TimeEventNotifier
import com.bytedance.applog.oneid.IDBindCallback
import crashguard.ExceptionHandlerGuard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import pulse.HeartbeatTask
import runtime.SafeHandler
import runtime.ThreadUtils
import tracker.FileStore
import tracker.RequestTask
import watchdog.MonitorTask
import worker.WorkItem

@RunWith(RobolectricTestRunner::class)
class TaskJobsTest {

    private val main = Handler(Looper.getMainLooper())

    @Test
    fun timeEventsRepeatEvery30Seconds() {
        val times = ArrayList<Long>()
        // A target must be set on the queue before start, so events are posted to the main looper.
        val notifier = TimeEventNotifier(MessageQueueHandler().also { it.target = main })
        notifier.listeners.add(object : TimeEventListener {
            override fun onTimeEvent(time: Long) {
                times.add(time)
            }
        })
        notifier.start()
        // The first event comes right away; the next one comes only when a full 30 seconds has
        // passed, not at 29.
        ShadowLooper.idleMainLooper()
        assertEquals(1, times.size)
        idle(29_000)
        assertEquals(1, times.size)
        idle(1000)
        assertEquals(2, times.size)
    }

    /**
     * Messages given to the queue before it has a target are held, and attaching the target
     * replays them: front messages first, then the delayed ones in delay order, 10 ms then 20 ms,
     * which gives 1, 2, 3.
     */
    private fun heldMessagesReplayInOrder(queue: MessageQueueHandler, failing: Boolean): List<Int> {
        val got = ArrayList<Int>()
        val target = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                got.add(msg.what)
            }
        }
        queue.sendDelayed(Message.obtain(null, 3), 20L)
        queue.sendDelayed(Message.obtain(null, 2), 10L)
        if (failing) {
            // A message already in use cannot be sent again: the target throws on it.
            val inUse = Message.obtain(target, 9)
            // The 60 s delay keeps the message in the target's queue through idle(1000), so it is
            // still in use when it is sent again and never shows up in the list.
            target.sendMessageDelayed(inUse, 60_000L)
            queue.frontMessages.add(inUse)
        }
        queue.frontMessages.add(Message.obtain(null, 1))
        queue.target = target
        idle(1000)
        return got
    }

    @Test
    fun heldMessagesArriveOnceATargetIsAttached() {
        assertEquals(listOf(1, 2, 3), heldMessagesReplayInOrder(MessageQueueHandler(), false))
        // A SafeHandler goes on past the message that throws, so the order stays the same.
        assertEquals(listOf(1, 2, 3), heldMessagesReplayInOrder(SafeHandler(), true))
    }

    @Test
    fun heartbeatRepostsAndWritesTheTimestampAtMostEvery30Seconds() {
        FileStore.context = RuntimeEnvironment.getApplication()
        // Setting the last write to now means the first tick is within 30 s of it and skips the
        // file write.
        FileStore.lastWriteUptime = SystemClock.uptimeMillis()
        val heartbeat = MonitorTask().heartbeat
        val file = FileStore.timestampFile()
        file.delete()
        // A tick records the uptime and posts itself again on the default handler.
        heartbeat.tickTask.run()
        assertEquals(SystemClock.uptimeMillis(), HeartbeatTask.lastTickUptime)
        assertTrue(ThreadUtils.defaultHandler().target!!.hasCallbacks(heartbeat.tickTask))
        assertFalse(file.exists())
        // While stopped, the clock moves 30 s, so the next manual tick comes 30 s after the last
        // write and writes the file, and the tick right after it is too soon to write again.
        heartbeat.stopped = true
        idle(30_000)
        heartbeat.stopped = false
        heartbeat.tickTask.run()
        assertTrue(file.exists())
        file.delete()
        heartbeat.tickTask.run()
        assertFalse(file.exists())
        // Left stopped so the reposted tick does nothing in later tests.
        heartbeat.stopped = true
    }

    @Test
    fun guardReinstallsTheHandlerAtMostThreeTimes() {
        // The default handler is JVM-wide, so it is saved here and put back in finally.
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val guard = ExceptionHandlerGuard()
        try {
            repeat(3) {
                Thread.setDefaultUncaughtExceptionHandler(null)
                guard.recheckTask.run()
                assertSame(guard, Thread.getDefaultUncaughtExceptionHandler())
            }
            // A fourth removal is not undone, and the count stays at 3.
            Thread.setDefaultUncaughtExceptionHandler(null)
            guard.recheckTask.run()
            assertNull(Thread.getDefaultUncaughtExceptionHandler())
            assertEquals(3, guard.recheckCount)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }

    @Test
    fun failuresInMonitorAndWrappedJobsAreSwallowed() {
        // Job 5 casts its payload to a monitor; a String fails with ClassCastException, which is
        // logged under NPTH_CATCH and not rethrown.
        TaskRunnable("not a monitor", 5).run()
        assertTrue(ShadowLog.getLogsForTag("NPTH_CATCH").any { it.throwable is ClassCastException })
        // Only needs that no exception gets out of the outer job.
        TaskRunnable(TaskRunnable("not a work item", 13), 18).run()
    }

    @Test
    fun passThroughJobsReachTheCallersObjects() {
        val calls = ArrayList<String>()
        // Each job calls its payload: 13 runs perform, the lambda form runs the lambda, 21 calls
        // onFail with code -2, and 24 calls proceed, all in the order they ran.
        TaskRunnable(WorkItem(object : WorkItem.Worker {
            override fun perform() {
                calls.add("perform")
            }
        }), 13).run()
        TaskRunnable({ calls.add("lambda") }).run()
        TaskRunnable(object : IDBindCallback {
            override fun onFail(code: Int, message: String?) {
                calls.add("fail $code")
            }
        }, 21).run()
        TaskRunnable(RequestTask(object : RequestTask.Callback {
            override fun proceed() {
                calls.add("proceed")
            }
        }), 24).run()
        assertEquals(listOf("perform", "lambda", "fail -2", "proceed"), calls)
    }
}
