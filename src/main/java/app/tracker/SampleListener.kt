/*
 * MessageDispatcher drives these two calls. The start call records the label, uptime, thread and
 * that thread's cpu reading, and counts the message. The end call always updates lastTime, but
 * records a Sample only when the message took at least threshold ms.
 */
package app.tracker

import android.os.Process
import android.os.SystemClock
import com.apm.insight.nativecrash.NativeImpl
import timing.ClockInfo

/** Follows each main-looper message and keeps a [Sample] of those that ran at least threshold ms. */
class SampleListener(private val state: MonitorState) {

    fun onMessageStart(label: String) {
        state.label = label
        state.startTime = SystemClock.uptimeMillis()
        state.threadId = Process.myTid()
        state.startCpuTime = cpuTime(state.threadId)
        state.index++
    }

    fun onMessageEnd() {
        val now = SystemClock.uptimeMillis()
        // A negative startTime means no start was seen. For example, threshold 16, start 1000 and
        // end 1020 give a sample with wallTime 20.
        if (state.startTime >= 0 && now - state.startTime >= state.threshold) {
            val sample = Sample()
            sample.label = state.label
            sample.wallTime = now - state.startTime
            sample.cpuTime = cpuTime(state.threadId) - state.startCpuTime
            sample.index = state.index
            state.history.add(sample)
        }
        state.lastTime = now
    }

    /**
     * The reading is ClockInfo's tick length times NativeImpl.n for the thread. Any Throwable,
     * errors included, reads as 0, so a failed read only zeroes the figure.
     */
    private fun cpuTime(threadId: Int): Long = try {
        ClockInfo.getTickMillis() * NativeImpl.n(threadId)
    } catch (ignored: Throwable) {
        0L
    }
}
