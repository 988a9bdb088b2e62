/**
 * Types in this package are non-null unless they are marked nullable.
 */
@NullMarked
package us.dalneto.graphmachine.client.render;

import org.jspecify.annotations.NullMarked;
