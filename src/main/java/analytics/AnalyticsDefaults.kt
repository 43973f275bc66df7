package analytics

object AnalyticsDefaults {

    @JvmField
    var value = 0
}
