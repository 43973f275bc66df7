/*
 * Gives app.tasks.QueuedMessage a second name inside the runtime package.
 */
package runtime

typealias DelayedMessage = app.tasks.QueuedMessage
