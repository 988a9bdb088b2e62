/**
 * Treats types in the root package as non-null unless marked Nullable.
 */
@NullMarked
package us.dalneto.graphmachine;

import org.jspecify.annotations.NullMarked;
