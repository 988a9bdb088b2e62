package us.dalneto.graphmachine.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.dalneto.graphmachine.StandIn;
import us.dalneto.graphmachine.client.data.GraphAssetsLoader;
import us.dalneto.graphmachine.client.panel.ImGuiRenderer;
import us.dalneto.graphmachine.client.render.GraphPipelines;
import us.dalneto.graphmachine.worldgen.GraphChunkGenerator;

class ModLoadTest {
    @TempDir
    static Path gameDir;

    @Test
    void startRegistersGeneratorPipelinesToggleKeyAndGraph() throws Exception {
        StandIn client = StandIn.start(gameDir);

        assertSame(GraphChunkGenerator.CODEC,
                BuiltInRegistries.CHUNK_GENERATOR.getValue(Identifier.fromNamespaceAndPath("graphmachine", "graph")));
        assertTrue(client.main().renderPipelines().containsAll(List.of(GraphPipelines.NODES, GraphPipelines.LABELS,
                GraphPipelines.EDGES, ImGuiRenderer.PIPELINE)));
        assertEquals("Toggle graph panel [Graph Machine]: E\n", client.run("keys"));
        assertNotNull(GraphAssetsLoader.current());
        assertEquals("Unknown command: fly\nBad arguments for frames: missing argument 1\n", client.run("fly", "frames"));
    }
}
