/*
 * One remote config value, held as a string that may be null.
 */
package remoteconfig

class ConfigEntry(@JvmField val value: String?)
