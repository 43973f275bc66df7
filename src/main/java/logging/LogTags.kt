package logging

object LogTags {

    @JvmField
    var tags: Array<String> = emptyArray()
}
