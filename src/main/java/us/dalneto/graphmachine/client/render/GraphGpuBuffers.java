package us.dalneto.graphmachine.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.device.GpuDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

import org.jspecify.annotations.Nullable;

/**
 * GPU-side copy of a {@link GraphView}. Uploads are chunked under a byte budget and
 * double-buffered: the copy being filled never renders until every slot landed,
 * then its indirect block of four draw commands is written and it becomes the front copy.
 */
public final class GraphGpuBuffers implements AutoCloseable {
	/**
	 * One indirect draw command: vertex count, instance count, first vertex, first instance.
	 */
	public static final int COMMAND_BYTES = 4 * Integer.BYTES;

	private static final long MIN_CAPACITY = 1024;

	public enum Slot {
		NODES(GraphPipelines.NODE_VERTICES),
		NAMES(GraphPipelines.QUAD_VERTICES),
		PACKAGES(GraphPipelines.QUAD_VERTICES),
		EDGES(GraphPipelines.QUAD_VERTICES);

		/** Vertex count of one instance; drives the slot's indirect command. */
		public final int verticesPerInstance;

		Slot(int verticesPerInstance) {
			this.verticesPerInstance = verticesPerInstance;
		}
	}

	private static final Slot[] SLOTS = Slot.values();

	private static final class BufferSet implements AutoCloseable {
		/**
		 * Per slot: the buffer (null until a first non-empty payload), the bytes in use, and the
		 * instance count.
		 */
		final @Nullable GpuBuffer[] buffers = new GpuBuffer[SLOTS.length];
		final long[] used = new long[SLOTS.length];
		final int[] counts = new int[SLOTS.length];
		final GpuBuffer indirect;
		@Nullable GraphView view;

		BufferSet(GpuDevice device, String label) {
			this.indirect = device.createBuffer(
				() -> "Graph indirect " + label,
				520,
				(long) COMMAND_BYTES * SLOTS.length
			);
		}

		/** Grows the slot (doubling) so the given payload fits; contents are not kept. */
		GpuBuffer ensure(GpuDevice device, Slot slot, long needed) {
			@Nullable GpuBuffer buffer = this.buffers[slot.ordinal()];
			if (buffer == null || buffer.size() < needed) {
				// Doubles the current size unless that is still short: 1024 bytes needing 1500
				// grows to 2048. A first buffer is never below 1024.
				long capacity = Math.max(MIN_CAPACITY, buffer == null ? needed : Math.max(needed, buffer.size() * 2));
				if (buffer != null) {
					buffer.close();
				}
				buffer = device.createBuffer(
					() -> "Graph " + slot.name().toLowerCase(Locale.ROOT),
					40,
					capacity
				);
				this.buffers[slot.ordinal()] = buffer;
			}
			return buffer;
		}

		@Override
		public void close() {
			for (GpuBuffer buffer : this.buffers) {
				if (buffer != null) {
					buffer.close();
				}
			}
			this.indirect.close();
		}
	}

	private BufferSet front;
	private BufferSet back;

	// In-flight upload of the view being prepared into the back set.
	private @Nullable GraphView pending;
	private int pendingSlot;
	private long pendingOffset;
	private long pendingDone;

	public GraphGpuBuffers() {
		GpuDevice device = RenderSystem.getDevice();
		this.front = new BufferSet(device, "A");
		this.back = new BufferSet(device, "B");
	}

	/** The fully uploaded view, or {@code null} before the first upload lands. */
	public @Nullable GraphView frontView() {
		return this.front.view;
	}

	/** Whether an upload is in flight. */
	public boolean uploading() {
		return this.pending != null;
	}

	/** Fraction of the current upload done. */
	public float progress() {
		GraphView view = this.pending;
		if (view == null) {
			return 1.0f;
		}
		long total = view.uploadBytes();
		// For example, 3000 of 12000 bytes gives 0.25.
		return total == 0 ? 1.0f : (float) ((double) this.pendingDone / total);
	}

	/** Starts an upload of {@code view} into the back set. */
	public void beginUpload(GraphView view) {
		// Starting again drops any upload in flight. The front set keeps rendering meanwhile.
		this.pending = view;
		this.pendingSlot = 0;
		this.pendingOffset = 0;
		this.pendingDone = 0;
		GpuDevice device = RenderSystem.getDevice();
		for (Slot slot : SLOTS) {
			ByteBuffer bytes = data(view, slot);
			this.back.used[slot.ordinal()] = bytes.remaining();
			this.back.counts[slot.ordinal()] = count(view, slot);
			if (bytes.remaining() > 0) {
				// Grown up front so the chunked uploads find the buffer already sized.
				this.back.ensure(device, slot, bytes.remaining());
			}
		}
	}

	/**
	 * Uploads up to {@code budget} bytes of the in-flight view. Returns {@code true} once
	 * the upload is complete and the back set is swapped to the front.
	 */
	public boolean uploadSome(long budget) {
		GraphView view = this.pending;
		if (view == null) {
			return false;
		}
		CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
		// At least one byte, so every call makes progress.
		long remaining = Math.max(budget, 1);
		while (this.pendingSlot < SLOTS.length) {
			Slot slot = SLOTS[this.pendingSlot];
			ByteBuffer bytes = data(view, slot);
			long left = bytes.remaining() - this.pendingOffset;
			// Empty or finished slots are passed without spending budget, so a call can finish and
			// swap with no budget left.
			if (left <= 0) {
				this.pendingSlot++;
				this.pendingOffset = 0;
				continue;
			}
			if (remaining <= 0) {
				return false;
			}
			// chunk never exceeds left, which came from an int remaining(), so the cast cannot
			// overflow.
			int chunk = (int) Math.min(left, remaining);
			GpuBuffer buffer = this.back.ensure(RenderSystem.getDevice(), slot, bytes.remaining());
			// slice() returns a big-endian buffer, so native order is set again.
			ByteBuffer source = bytes.slice((int) this.pendingOffset, chunk).order(ByteOrder.nativeOrder());
			encoder.writeToBuffer(buffer.slice(this.pendingOffset, chunk), source);
			this.pendingOffset += chunk;
			this.pendingDone += chunk;
			remaining -= chunk;
		}
		finish(encoder, view);
		return true;
	}

	private void finish(CommandEncoder encoder, GraphView view) {
		ByteBuffer commands = ByteBuffer.allocateDirect(SLOTS.length * COMMAND_BYTES)
			.order(ByteOrder.nativeOrder());
		for (Slot slot : SLOTS) {
			commands
				.putInt(slot.verticesPerInstance)
				.putInt(this.back.counts[slot.ordinal()])
				.putInt(0) // firstVertex
				.putInt(0); // firstInstance
		}
		encoder.writeToBuffer(this.back.indirect.slice(), commands.flip());
		this.back.view = view;
		// The old front becomes the back set and is overwritten by the next upload.
		BufferSet swapped = this.front;
		this.front = this.back;
		this.back = swapped;
		this.pending = null;
	}

	public int count(Slot slot) {
		return this.front.counts[slot.ordinal()];
	}

	public @Nullable GpuBufferSlice vertices(Slot slot) {
		GpuBuffer buffer = this.front.buffers[slot.ordinal()];
		long used = this.front.used[slot.ordinal()];
		// Sliced to the used bytes, since doubling leaves the buffer larger than the payload. Null
		// when the slot is empty.
		return buffer == null || used == 0 ? null : buffer.slice(0, used);
	}

	/**
	 * Slice of only the instances {@code [firstInstance, firstInstance + count)} of an instanced
	 * slot, or {@code null} if the slot has no buffer or {@code count} is not positive.
	 */
	public @Nullable GpuBufferSlice vertices(Slot slot, int firstInstance, int count, int instanceStride) {
		GpuBuffer buffer = this.front.buffers[slot.ordinal()];
		return buffer == null || count <= 0 ? null : buffer.slice(
			(long) firstInstance * instanceStride, (long) count * instanceStride
		);
	}

	public GpuBufferSlice command(Slot slot) {
		// EDGES, ordinal 3, reads bytes 48 to 64 of the 64-byte block.
		return this.front.indirect.slice((long) slot.ordinal() * COMMAND_BYTES, COMMAND_BYTES);
	}

	private static ByteBuffer data(GraphView view, Slot slot) {
		return switch (slot) {
			case NODES -> view.nodes();
			case NAMES -> view.nameGlyphs();
			case PACKAGES -> view.packageGlyphs();
			case EDGES -> view.edges();
		};
	}

	private static int count(GraphView view, Slot slot) {
		return switch (slot) {
			case NODES -> view.nodeCount();
			case NAMES -> view.nameGlyphCount();
			case PACKAGES -> view.packageGlyphCount();
			case EDGES -> view.edgeCount();
		};
	}

	@Override
	public void close() {
		this.front.close();
		this.back.close();
		// Clearing pending makes later uploadSome calls return false.
		this.pending = null;
	}
}
