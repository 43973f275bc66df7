/*
 * A read-only property delegate that can also construct instances and give a default value.
 */
package factory

import kotlin.properties.ReadOnlyProperty

/** Makes instances and values: by construction, as a property's value, or a default. */
interface InstanceFactory : ReadOnlyProperty<Any?, Any> {

    fun construct(): Any

    fun defaultValue(): Any
}
