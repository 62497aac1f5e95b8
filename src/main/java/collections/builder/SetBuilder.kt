package collections.builder

import java.io.Serializable

/**
 * A set that can be built from its entries.
 */
internal class SetBuilder<E> internal constructor(
    private val backing: MapBuilder<E, *>
) : AbstractMutableSet<E>(), Serializable {

    /**
     * Creates an empty set backed by a new [MapBuilder].
     */
    internal constructor() : this(MapBuilder())

    override val size: Int
        get() = backing.size

    override fun add(element: E): Boolean {
        return backing.addKey(element) >= 0
    }

    override fun addAll(elements: Collection<E>): Boolean {
        // The mutability check runs before delegating so a frozen builder throws even when the
        // argument is empty and the inherited loop would never call add.
        backing.checkIsMutable()
        return super.addAll(elements)
    }

    /**
     * Builds the backing map and returns this set, or the shared empty set when nothing was added.
     */
    internal fun build(): Set<E> {
        // Freezes the backing map first, so later mutators on this set fail through its mutability
        // check.
        backing.build()
        // An empty result is swapped for the shared EMPTY instance, so this builder is dropped
        // rather than returned.
        return if (size > 0) this else EMPTY
    }

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: E): Boolean {
        return backing.containsKey(element)
    }

    override fun isEmpty(): Boolean {
        return backing.isEmpty()
    }

    override fun iterator(): MutableIterator<E> {
        return backing.keysIterator()
    }

    override fun remove(element: E): Boolean {
        return backing.removeKey(element) >= 0
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        // Checked up front for the same reason as addAll: an empty argument would otherwise skip
        // the check.
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        // Checked up front because retainAll with nothing to remove would otherwise return without
        // touching the backing map.
        backing.checkIsMutable()
        return super.retainAll(elements)
    }

    private companion object {

        /**
         * Shared empty set backed by the empty map builder.
         */
        private val EMPTY = SetBuilder<Nothing>(MapBuilder.EMPTY)

    }

}
