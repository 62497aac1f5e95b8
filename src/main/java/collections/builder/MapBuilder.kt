package collections.builder

import java.io.Serializable

/**
 * The map behind [SetBuilder]: keys in insertion order, mutable until [build] freezes it.
 */
internal class MapBuilder<K, V> private constructor(
    private val map: LinkedHashMap<K, V?>,
    private var isReadOnly: Boolean
) : Serializable {

    val size: Int
        get() = map.size

    fun isEmpty(): Boolean = map.isEmpty()

    fun containsKey(key: K): Boolean = map.containsKey(key)

    /**
     * Adds the key; gives its index when it is new, or a negative number when it was there.
     */
    fun addKey(key: K): Int {
        checkIsMutable()
        if (map.containsKey(key)) return -1
        map[key] = null
        return map.size - 1
    }

    /**
     * Removes the key; gives a non-negative number when it was there, -1 otherwise.
     */
    fun removeKey(key: K): Int {
        checkIsMutable()
        if (!map.containsKey(key)) return -1
        map.remove(key)
        return 0
    }

    fun keysIterator(): MutableIterator<K> {
        val keys = map.keys.iterator()
        return object : MutableIterator<K> {
            override fun hasNext(): Boolean = keys.hasNext()
            override fun next(): K = keys.next()
            override fun remove() {
                checkIsMutable()
                keys.remove()
            }
        }
    }

    fun clear() {
        checkIsMutable()
        map.clear()
    }

    fun build(): Map<K, V?> {
        checkIsMutable()
        isReadOnly = true
        return map
    }

    fun checkIsMutable() {
        if (isReadOnly) throw UnsupportedOperationException()
    }

    companion object {
        val EMPTY = MapBuilder<Nothing, Nothing>(LinkedHashMap(), true)

        fun <K> empty(): MapBuilder<K, Nothing> = MapBuilder(LinkedHashMap(), false)
    }
}

/**
 * A new, mutable builder for keys alone, as [SetBuilder] makes it.
 */
internal fun <K> MapBuilder(): MapBuilder<K, Nothing> = MapBuilder.empty()
