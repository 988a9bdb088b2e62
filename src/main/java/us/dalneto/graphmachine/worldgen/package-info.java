@NullMarked
package us.dalneto.graphmachine.worldgen;

import org.jspecify.annotations.NullMarked;
