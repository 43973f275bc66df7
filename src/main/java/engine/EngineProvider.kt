/*
 * A callback that creates an engine object for an algorithm and provider.
 */
package engine

import java.security.Provider

/** Creates a crypto engine for an algorithm; handed in by the app. */
interface EngineProvider {
    fun create(algorithm: String?, provider: Provider?): Any?
}
