// Stand-in for the analytics SDK's logger.
package com.npaw.shared.extensions

object Log {
    class Category(private val name: String) {
        fun debug(message: String) = println("D/$name: $message")

        fun verbose(message: String) = println("V/$name: $message")
    }
}
