/*
 * The mutable state that SampleListener reads and writes: the running message's label, start
 * uptime, cpu reading, thread and count, plus the threshold and the sample history. The history
 * must be assigned before the first slow message ends. A value of -1 marks a time not yet set.
 */
package app.tracker

import analytics.BoundedList

/** The main-looper monitor's state: the running message and the history of slow ones. */
class MonitorState {

    @JvmField
    var index = 0

    @JvmField
    var status = 0

    @JvmField
    var threshold = 0

    @JvmField
    var lastTime = -1L

    @JvmField
    var startTime = -1L

    @JvmField
    var startCpuTime = -1L

    @JvmField
    var threadId = -1

    @JvmField
    var started = false

    @JvmField
    var label: String? = null

    lateinit var history: BoundedList

    lateinit var listener: SampleListener
}
