/*
 * Two checks: whether one value is valid, and whether two values match.
 */
package validation

interface ValueChecker {
    fun isValid(value: Any?): Boolean

    fun isSame(first: Any?, second: Any?): Boolean
}
