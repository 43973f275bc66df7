/*
 * A mutable holder for the app id, which may be null.
 */
package common

class AppSettings(@JvmField var appId: String?)
