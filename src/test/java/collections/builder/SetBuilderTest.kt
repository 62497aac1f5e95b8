/*
 * Tests SetBuilder, a set that is filled with add and then sealed by build. Before build, add
 * answers whether the element was new, and the built set keeps insertion order. After build, add,
 * remove, addAll, retainAll and iterator removal on the builder throw
 * UnsupportedOperationException. Two empty builds of different element types return the same
 * instance, and that instance refuses changes.
 */
package collections.builder

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class SetBuilderTest {

    @Test
    fun builtSetKeepsItsEntriesAndRefusesChanges() {
        val builder = SetBuilder<String>()
        assertTrue(builder.add("b"))
        assertTrue(builder.add("a"))
        assertFalse(builder.add("b"))
        val set = builder.build()

        assertEquals(listOf("b", "a"), set.toList())
        assertThrows(UnsupportedOperationException::class.java) { builder.add("c") }
        assertThrows(UnsupportedOperationException::class.java) { builder.remove("a") }
        // Refused even when the argument would change nothing.
        assertThrows(UnsupportedOperationException::class.java) { builder.addAll(emptyList()) }
        assertThrows(UnsupportedOperationException::class.java) { builder.retainAll(setOf("a", "b")) }
        assertThrows(UnsupportedOperationException::class.java) {
            // next() is called first so that remove has a current element to act on.
            builder.iterator().apply { next() }.remove()
        }
        assertEquals(2, set.size)
    }

    @Test
    fun emptyBuildGivesTheSharedEmptySet() {
        val empty = SetBuilder<String>().build()
        assertSame(empty, SetBuilder<Int>().build())
        assertThrows(UnsupportedOperationException::class.java) { (empty as MutableSet<String>).add("x") }
    }
}
