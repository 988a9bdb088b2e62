/**
 * Treats types in this package as non-null unless marked Nullable.
 */
@NullMarked
package us.dalneto.graphmachine.client.data;

import org.jspecify.annotations.NullMarked;
