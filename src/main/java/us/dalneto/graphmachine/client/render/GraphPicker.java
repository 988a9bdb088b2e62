package us.dalneto.graphmachine.client.render;

import org.joml.Vector3f;

/**
 * CPU ray test against axis-aligned node boxes: the box whose entry point is
 * nearest along the ray wins.
 */
public final class GraphPicker {
	/** Hits farther along the ray than this are ignored. */
	private static final float MAX_DISTANCE = 512.0f;

	private GraphPicker() {
	}

	/**
	 * @param boxes     four floats per instance: cx, cy, cz, edge length
	 * @param direction ray direction
	 * @return the index of the nearest hit, or -1 if the ray hits nothing
	 */
	public static int pick(
		float[] boxes, int count,
		double originX, double originY, double originZ,
		Vector3f direction
	) {
		// Axis-parallel rays give infinite inverses, which float comparison carries through the
		// slab test.
		float invX = 1.0f / direction.x;
		float invY = 1.0f / direction.y;
		float invZ = 1.0f / direction.z;
		float best = MAX_DISTANCE;
		int bestId = -1;
		for (int i = 0; i < count; i++) {
			float half = boxes[i * 4 + 3] * 0.5f;
			// Made relative to the origin in double before narrowing, keeping float precision far
			// from the world origin.
			float minX = (float) ((boxes[i * 4] - half) - originX);
			float minY = (float) ((boxes[i * 4 + 1] - half) - originY);
			float minZ = (float) ((boxes[i * 4 + 2] - half) - originZ);
			float maxX = minX + half * 2.0f;
			float maxY = minY + half * 2.0f;
			float maxZ = minZ + half * 2.0f;
			float t1 = minX * invX;
			float t2 = maxX * invX;
			float near = Math.min(t1, t2);
			float far = Math.max(t1, t2);
			t1 = minY * invY;
			t2 = maxY * invY;
			near = Math.max(near, Math.min(t1, t2));
			far = Math.min(far, Math.max(t1, t2));
			t1 = minZ * invZ;
			t2 = maxZ * invZ;
			near = Math.max(near, Math.min(t1, t2));
			far = Math.min(far, Math.max(t1, t2));
			// A box wholly behind the ray is rejected. With the origin inside a box, its distance
			// clamps to 0. Distances are in multiples of direction, so MAX_DISTANCE is in world
			// units only for a unit direction.
			if (far >= Math.max(near, 0.0f) && near < best) {
				best = Math.max(near, 0.0f);
				bestId = i;
			}
		}
		return bestId;
	}
}
