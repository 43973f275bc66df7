/*
 * Lets code in package tasks use MonitorTask as another name for app.tasks.TaskRunnable.
 */
package tasks

typealias MonitorTask = app.tasks.TaskRunnable
