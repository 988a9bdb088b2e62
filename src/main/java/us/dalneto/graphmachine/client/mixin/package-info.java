/**
 * Makes types in this mixin package non-null by default under JSpecify.
 */
@NullMarked
package us.dalneto.graphmachine.client.mixin;

import org.jspecify.annotations.NullMarked;
