package us.dalneto.graphmachine.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class GraphPickerTest {
    /** Two unit boxes on the +Z axis, at z 5 and z 10, and one behind the origin at z -5. */
    private static final float[] BOXES = {0, 0, 10, 1, 0, 0, 5, 1, 0, 0, -5, 1};

    @Test
    void nearestBoxAheadOnTheRayWins() {
        assertEquals(1, GraphPicker.pick(BOXES, 3, 0, 0, 0, new Vector3f(0, 0, 1)));
        assertEquals(0, GraphPicker.pick(BOXES, 3, 0, 0, 7, new Vector3f(0, 0, 1)));
    }

    @Test
    void boxBesideTheRayIsMissed() {
        assertEquals(-1, GraphPicker.pick(BOXES, 3, 2, 0, 0, new Vector3f(0, 0, 1)));
    }

    @Test
    void originInsideABoxHitsIt() {
        assertEquals(2, GraphPicker.pick(BOXES, 3, 0, 0.2, -5, new Vector3f(0, 1, 0)));
    }
}
