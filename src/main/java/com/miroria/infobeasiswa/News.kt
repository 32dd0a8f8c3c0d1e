/*
 * One news entry; defaults give Firebase its no-arg constructor, and Serializable lets it travel
 * in Intents.
 */
package com.miroria.infobeasiswa

import java.io.Serializable

data class News(
    var content: String = "",
    var date: String = "",
    var image: String = "",
    var tags: String = "",
    var timestamp: String = "",
    var title: String = "",
    var url: String = ""
) : Serializable
