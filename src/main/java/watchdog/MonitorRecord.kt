/*
 * Gives app.tracker.MonitorState the name MonitorRecord inside the watchdog package.
 */
package watchdog

typealias MonitorRecord = app.tracker.MonitorState
