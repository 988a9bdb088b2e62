/**
 * Type uses in the graph package are non-null by default.
 */
@NullMarked
package us.dalneto.graphmachine.graph;

import org.jspecify.annotations.NullMarked;
