package app.tasks

import android.os.Message

/** A message held until a target handler exists, with the uptime it is due at. */
class QueuedMessage(@JvmField val message: Message, @JvmField val uptimeMillis: Long)
