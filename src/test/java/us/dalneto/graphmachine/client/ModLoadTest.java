/*
 * Starts the client once and checks what the mod set up. It registered the graph chunk generator
 * codec and its four render pipelines in order. The panel toggle key is bound to E, and a graph is
 * loaded.
 */
package us.dalneto.graphmachine.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.dalneto.graphmachine.StandIn;
import us.dalneto.graphmachine.client.data.GraphAssetsLoader;
import us.dalneto.graphmachine.worldgen.GraphChunkGenerator;

class ModLoadTest {
    @TempDir
    static Path gameDir;

    @Test
    void startRegistersGeneratorPipelinesToggleKeyAndGraph() throws Exception {
        StandIn client = StandIn.start(gameDir);

        // Same instance, not just equal: the registry holds the generator's own codec.
        assertSame(GraphChunkGenerator.CODEC,
                BuiltInRegistries.CHUNK_GENERATOR.getValue(Identifier.fromNamespaceAndPath("graphmachine", "graph")));
        // The list is compared in order, so the ImGui pipeline must come last.
        assertEquals(List.of("graphmachine:pipeline/graph_nodes", "graphmachine:pipeline/graph_labels",
                "graphmachine:pipeline/graph_edges", "graphmachine:pipeline/imgui"),
                client.main().renderPipelines().stream().map(pipeline -> pipeline.location().toString()).toList());
        // Exactly one binding is listed: the panel toggle, on E.
        assertEquals("Toggle graph panel [Graph Machine]: E\n", client.run("keys"));
        assertNotNull(GraphAssetsLoader.current());
    }
}
