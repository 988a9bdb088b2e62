/*
 * Checks how GraphFilter splits a filter into lower-case terms, and that a name matches only when
 * it contains every term, in any order and case.
 */
package us.dalneto.graphmachine.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class GraphFilterTest {

    @Test
    void termsAreTrimmedLowerCasedAndSplitOnWhitespaceRuns() {
        assertEquals(List.of("block", "level"), GraphFilter.terms("  Block \t  LEVEL\n"));
        // Whitespace alone yields no terms.
        assertEquals(List.of(), GraphFilter.terms(" \t "));
    }

    @Test
    void everyTermMatchesInAnyOrderIgnoringCase() {
        String name = "net.minecraft.client.renderer.LevelRenderer";
        assertTrue(GraphFilter.matches(name, GraphFilter.terms("renderer LEVEL")));
        // "block" is absent from the name, and one missing term is enough to fail the match.
        assertFalse(GraphFilter.matches(name, GraphFilter.terms("level block")));
        // An empty list of terms matches every name.
        assertTrue(GraphFilter.matches(name, GraphFilter.terms("")));
    }
}
