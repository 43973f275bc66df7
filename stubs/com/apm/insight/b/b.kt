// Stand-in for the crash SDK's internal marker read before its catch logs (package com.apm.insight.b).
package com.apm.insight.b

@JvmField
var a = false
