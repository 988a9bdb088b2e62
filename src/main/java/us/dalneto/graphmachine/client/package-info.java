/**
 * Treats client types as non-null unless annotated Nullable.
 */
@NullMarked
package us.dalneto.graphmachine.client;

import org.jspecify.annotations.NullMarked;
