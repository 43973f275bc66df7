// Stand-in for the SDK's holder of the Gson that its serialization contexts use.
package com.google.gson.internal.bind

import com.google.gson.Gson

class q_2(@JvmField val c: Gson)
