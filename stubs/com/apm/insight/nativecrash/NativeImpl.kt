// Stand-in for the crash SDK's native bridge: native capture is a switch (no native handler is
// installed), and a thread's cpu ticks are read from /proc.
package com.apm.insight.nativecrash

import java.io.File

object NativeImpl {

    /** Whether native crash capture is on. */
    @Volatile
    @JvmField
    var c = false

    @JvmStatic
    fun f(on: Boolean) {
        c = on
    }

    /** The thread's user plus system time, in clock ticks. */
    @JvmStatic
    fun n(threadId: Int): Long {
        val stat = File("/proc/self/task/$threadId/stat").readText()
        val fields = stat.substring(stat.lastIndexOf(')') + 2).split(' ')
        return fields[11].toLong() + fields[12].toLong()
    }
}
