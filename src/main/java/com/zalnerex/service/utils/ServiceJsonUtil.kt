/*
 * Parses JSON into a given class with one shared Gson. Only JsonParseException is turned into
 * null; any other exception propagates.
 */
package com.zalnerex.service.utils

import com.google.gson.Gson
import com.google.gson.JsonParseException

object ServiceJsonUtil {

    private val gson = Gson()

    /**
     * Null for null or malformed JSON.
     */
    fun <T> parseJson(json: String?, clazz: Class<T>): T? = try {
        json?.let { gson.fromJson(it, clazz) }
    } catch (e: JsonParseException) {
        null
    }
}
