/*
 * Drives one client through world switches and block queries, with each command's output forming
 * one line of the returned text. The default Graph world is checked for a one-block black concrete
 * floor at y 64 with spawn just above it. A data pack preset then sets a white floor at y 70, and
 * switching back shows the default world unchanged.
 */
package us.dalneto.graphmachine.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.dalneto.graphmachine.StandIn;

class GraphWorldTest {
    @TempDir
    static Path gameDir;
    static StandIn client;

    @BeforeAll
    static void start() throws Exception {
        client = StandIn.start(gameDir);
    }

    private static void dataPack(String pack, String file, String json) throws Exception {
        StandIn.write(gameDir.resolve("datapacks/" + pack + "/data/" + file), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * generatorOptions is inserted after the biome inside the generator object, so it must start
     * with a comma or be empty.
     */
    private static String preset(String generatorOptions) {
        return "{\"dimensions\": {\"minecraft:overworld\": {\"type\": \"graphmachine:graph\", \"generator\": "
                + "{\"type\": \"graphmachine:graph\", \"biome\": \"minecraft:plains\"" + generatorOptions + "}}}}";
    }

    @Test
    void graphWorldHasABlackConcreteFloorAtY64() throws Exception {
        // Air at 63 and 65 around the floor shows it is one block thick, and spawn is at 65, the
        // first block above it.
        assertEquals("""
                World type Graph, dimension type graphmachine:graph, spawn 0 65 0
                minecraft:black_concrete
                minecraft:black_concrete
                minecraft:air
                minecraft:air
                """, client.run("world graphmachine:graph", "block 3 64 5", "block 40 64 -20", "block 3 63 5", "block 3 65 5"));
    }

    @Test
    void dataPackPresetSetsTheFloorAndItsHeight() throws Exception {
        dataPack("white", "test/worldgen/world_preset/white.json",
                preset(", \"floor\": {\"Name\": \"minecraft:white_concrete\"}, \"floor_y\": 70"));
        // Listing test:white in the normal presets tag is part of the same pack.
        dataPack("white", "minecraft/tags/worldgen/world_preset/normal.json", "{\"values\": [\"test:white\"]}");

        // reload runs first, so the pack written after startup is read before the switch to
        // test:white.
        String out = client.run("reload", "world test:white", "block -30 70 12", "block -30 64 12", "world graphmachine:graph");

        // Spawn moves to 71, one block above the raised floor, and y 64 is air there.
        assertEquals("""
                World type generator.test.white, dimension type graphmachine:graph, spawn 0 71 0
                minecraft:white_concrete
                minecraft:air
                World type Graph, dimension type graphmachine:graph, spawn 0 65 0
                """, out);
    }
}
