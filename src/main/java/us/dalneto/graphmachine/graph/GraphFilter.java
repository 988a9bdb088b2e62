package us.dalneto.graphmachine.graph;

import java.util.List;
import java.util.Locale;

/**
 * A substring filter over class names.
 *
 * Whitespace-separated terms, matched case-insensitively against the fully qualified class name.
 * Every term has to match, so typing {@code block level} matches
 * {@code net.minecraft.world.level.block.Block} without spelling the package out.
 */
public final class GraphFilter {

    private GraphFilter() {}

    /** The terms of {@code filter}, trimmed and lower-cased; an empty list matches everything. */
    public static List<String> terms(String filter) {
        // Locale.ROOT keeps lower-casing the same on every system locale.
        String trimmed = filter.trim().toLowerCase(Locale.ROOT);
        // Splitting the trimmed text on whitespace runs leaves no empty terms. Blank input gives
        // an empty list.
        return trimmed.isEmpty() ? List.of() : List.of(trimmed.split("\\s+"));
    }

    /** Whether {@code className} carries every one of {@code terms} somewhere in its name. */
    public static boolean matches(String className, List<String> terms) {
        // Terms must already be lower-cased, as terms() returns them; their order does not matter.
        if (terms.isEmpty()) return true;
        String name = className.toLowerCase(Locale.ROOT);
        for (String term : terms) {
            if (!name.contains(term)) {
                return false;
            }
        }
        return true;
    }
}
