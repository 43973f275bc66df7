package analytics

import android.util.Log

object LogLevel {

    @JvmField
    var level = Log.INFO
}
