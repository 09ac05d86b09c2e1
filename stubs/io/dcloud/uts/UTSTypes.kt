/*
 * Stand-in for the uni-app runtime's script value types (io.dcloud.uts): the array, map, object and
 * callback shapes that script values take when they reach a plug-in, with only the members the
 * plug-ins call.
 */
package io.dcloud.uts

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

open class UTSObject

open class UTSJSONObject : UTSObject()

/** A script function handed to native code; fnJS caches the native wrapper built for it. */
open class UTSCallback(private val function: (Array<out Any?>) -> Any?) {
    var fnJS: Any? = null

    operator fun invoke(vararg args: Any?): Any? {
        return function(args)
    }
}

/** Script numbers compare by value, whatever their boxed type: 1 equals 1.0. */
fun numberEquals(a: Number, b: Number): Boolean {
    return a.toDouble() == b.toDouble()
}

open class UTSArray<T> : ArrayList<T>() {
    fun push(vararg items: T): Number {
        addAll(items)
        return size
    }

    fun <R> map(transform: (T) -> R): UTSArray<R> {
        val result = UTSArray<R>()
        for (item in this) {
            result.add(transform(item))
        }
        return result
    }

    fun toKotlinList(): List<T> {
        return ArrayList(this)
    }

    companion object {
        fun fromNative(values: BooleanArray): UTSArray<Boolean> {
            val result = UTSArray<Boolean>()
            values.forEach { result.add(it) }
            return result
        }
    }
}

fun <T> _uA(vararg items: T): UTSArray<T> {
    val result = UTSArray<T>()
    result.addAll(items)
    return result
}

/** A script Map built from [key, value] pairs, as `new Map([[k, v], ...])` is. */
open class Map<K, V>(entries: UTSArray<UTSArray<Any?>>) : LinkedHashMap<K, V>() {
    init {
        for (entry in entries) {
            @Suppress("UNCHECKED_CAST")
            put(entry[0] as K, entry[1] as V)
        }
    }
}
