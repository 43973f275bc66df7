/*
 * Remote config as a nullable map whose keys and entries may also be null.
 */
package remoteconfig

class RemoteConfig(@JvmField val entries: Map<String?, ConfigEntry?>?)
