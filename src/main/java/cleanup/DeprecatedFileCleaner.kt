package cleanup

/** Deletes the deprecated id files from each of [directories] (jobs 17 and 23). */
class DeprecatedFileCleaner(@JvmField val directories: List<String?>)
