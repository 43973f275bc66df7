/*
 * Keeps remote on/off switches in a map guarded by lock. load replaces the whole set and marks
 * loaded. A name that is absent reads as off, exactly like a name set to false.
 */
package switches

/** Switches set by the remote config; none is on until [load] has run. */
object CloudSwitches {

    @JvmField
    val lock = Any()

    /**
     * Not volatile; it is written under lock by load, but tests also reset it directly without
     * touching the map.
     */
    @JvmField
    var loaded = false

    private val switches = HashMap<String, Boolean>()

    @JvmStatic
    fun load(values: Map<String, Boolean>) {
        synchronized(lock) {
            switches.clear()
            switches.putAll(values)
            loaded = true
        }
    }

    @JvmStatic
    fun isEnabled(name: String): Boolean = synchronized(lock) { switches[name] == true }
}
