// Stand-in for the analytics SDK's Param annotation.
package com.npaw.shared.core.params

annotation class Param(val key: String, val priority: Int)
