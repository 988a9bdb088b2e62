/*
 * Loads the graph from resources during a reload: node and cluster JSON through codecs, and edges
 * from a fixed-size binary record file. prepare reads nodes first because edge validation needs
 * the node count. It then wraps all three with a new generation number, or returns empty on any
 * IOException or RuntimeException. apply publishes only a present result into a volatile static.
 * current() therefore returns either the previous complete dataset or the new one, never a mix.
 */
package us.dalneto.graphmachine.client.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jspecify.annotations.Nullable;

import us.dalneto.graphmachine.GraphMachine;
import us.dalneto.graphmachine.graph.GraphClusters;
import us.dalneto.graphmachine.graph.GraphData;
import us.dalneto.graphmachine.graph.GraphEdges;
import us.dalneto.graphmachine.graph.GraphFiles;

/**
 * Loads the graph's nodes, clusters and edges from the resources and exposes the result as
 * {@link #current()}.
 *
 * <p>The loader only reads and validates. Any failure keeps the previously loaded assets rather
 * than producing a partial graph.
 */
public final class GraphAssetsLoader extends SimplePreparableReloadListener<Optional<GraphAssets>>
{
    public static final Identifier ID = Identifier.fromNamespaceAndPath(GraphMachine.MODID, "graph_assets");

    /**
     * The number is incremented only after every read has succeeded, so failed reloads use no
     * numbers, and the first success gets 1.
     */
    private static final AtomicInteger GENERATION = new AtomicInteger();
    /**
     * The field is volatile so that threads calling current() see the assets written by apply.
     */
    private static volatile @Nullable GraphAssets current;

    /**
     * The assets most recently applied, or {@code null} until the first successful load.
     */
    public static @Nullable GraphAssets current()
    {
        return current;
    }

    @Override
    protected Optional<GraphAssets> prepare(final ResourceManager manager, final ProfilerFiller profiler)
    {
        try
        {
            final GraphData nodes = readJson(manager, GraphFiles.NODES, GraphData.CODEC);
            final GraphClusters clusters = readJson(manager, GraphFiles.CLUSTERS, GraphClusters.CODEC);
            // The node count from the already parsed nodes limits which edge indices are valid.
            final GraphEdges edges = readEdges(manager, nodes.nodes().size());
            return Optional.of(new GraphAssets(nodes, edges, clusters, GENERATION.incrementAndGet()));
        }
        catch (final IOException | RuntimeException e)
        {
            GraphMachine.LOGGER.error("Failed to load the graph assets; the graph is not drawn", e);
            // An empty result makes apply leave the previous assets in place.
            return Optional.empty();
        }
    }

    @Override
    protected void apply(final Optional<GraphAssets> prepared, final ResourceManager manager, final ProfilerFiller profiler)
    {
        prepared.ifPresent(assets ->
        {
            current = assets;
            GraphMachine.LOGGER.info("Loaded {} graph nodes, {} edges and {} clusters",
                    assets.nodeCount(), assets.edges().count(), assets.clusters().clusters().size());
        });
    }

    private static <T> T readJson(final ResourceManager manager, final Identifier id, final Codec<T> codec) throws IOException
    {
        final Resource resource = manager.getResourceOrThrow(id);
        try (Reader reader = resource.openAsReader())
        {
            // Malformed JSON throws a runtime exception here, which prepare also catches.
            final JsonElement json = JsonParser.parseReader(reader);
            // A codec failure becomes an IOException naming the resource and the codec message.
            return codec.parse(JsonOps.INSTANCE, json)
                    .getOrThrow(message -> new IOException("Cannot parse " + id + ": " + message));
        }
    }

    private static GraphEdges readEdges(final ResourceManager manager, final int nodeCount) throws IOException
    {
        final Resource resource = manager.getResourceOrThrow(GraphFiles.EDGES);
        final byte[] bytes;
        try (InputStream in = resource.open())
        {
            bytes = in.readAllBytes();
        }
        // A truncated file is rejected before decoding: with n bytes per edge, a file of 3n + 1
        // bytes fails here.
        if ((bytes.length % GraphEdges.BYTES_PER_EDGE) != 0)
        {
            throw new IOException(GraphFiles.EDGES + " has " + bytes.length
                    + " bytes, not a multiple of " + GraphEdges.BYTES_PER_EDGE);
        }
        final GraphEdges edges = GraphEdges.read(ByteBuffer.wrap(bytes));

        // Reject edges that point at nonexistent nodes.
        for (int i = 0; i < edges.count(); i++)
        {
            // Indices must lie in [0, nodeCount). With zero nodes any edge is rejected, while an
            // empty edge file passes.
            if (edges.nodeA(i) < 0 || edges.nodeA(i) >= nodeCount
                    || edges.nodeB(i) < 0 || edges.nodeB(i) >= nodeCount)
            {
                throw new IOException(GraphFiles.EDGES + " edge " + i + " points outside the " + nodeCount + " nodes");
            }
        }
        return edges;
    }
}
