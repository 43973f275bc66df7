package oaid

/** What an [OaidSource] fetched: the id, and whether the user limits ad tracking. */
open class OaidResult(@JvmField val id: String?, @JvmField val limitTracking: Boolean?)
