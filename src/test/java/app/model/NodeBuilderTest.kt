/*
 * Checks two things. NodeBuilder gives a new child builder on every leftBuilder or rightBuilder
 * call and a BranchNode from beginBranch. SemanticVersion prints as its three parts joined by dots
 * and compares by value.
 */
package app.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test

class NodeBuilderTest {

    @Test
    fun aBuilderHandsOutNewChildBuildersAndBranches() {
        val builder = NodeBuilder()

        val left = builder.leftBuilder()
        assertTrue(left is NodeBuilder)
        // Each call returns a new instance; no child builder is cached.
        assertNotSame(left, builder.leftBuilder())
        assertNotSame(builder.rightBuilder(), builder.rightBuilder())
        assertTrue(builder.beginBranch(3) is BranchNode)
    }

    @Test
    fun versionsPrintAndCompareByTheirThreeParts() {
        assertEquals("1.2.3", SemanticVersion(1, 2, 3).toString())
        assertEquals(SemanticVersion(1, 2, 3), SemanticVersion(1, 2, 3))
        assertEquals(SemanticVersion(1, 2, 3).hashCode(), SemanticVersion(1, 2, 3).hashCode())
        // The same parts in another order are a different version.
        assertNotEquals(SemanticVersion(3, 2, 1), SemanticVersion(1, 2, 3))
    }
}
