/*
 * Tests the settings store against a config file in a temporary game directory. An update that
 * changes nothing keeps the version. An unreadable or invalid file leaves both the settings and
 * the file as they were. Hidden clusters are saved in ascending order. FMLPaths is pointed at the
 * temporary directory before any test runs.
 */
package us.dalneto.graphmachine.client.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.ints.IntSet;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.dalneto.graphmachine.StandIn;

class GraphSettingsStoreTest {
    @TempDir
    static Path gameDir;
    static Path file;

    @BeforeAll
    static void paths() {
        FMLPaths.setGameDir(gameDir);
        file = gameDir.resolve("config/graphmachine-client.json");
    }

    /**
     * Writes the JSON to the config file, then makes the store read it.
     */
    private static void load(String json) throws Exception {
        StandIn.write(file, json.getBytes(StandardCharsets.UTF_8));
        GraphSettingsStore.load();
    }

    @Test
    void updateThatChangesNothingLeavesTheVersion() {
        int version = GraphSettingsStore.version();
        // Setting the filter to its own value is no change, so the version stays; appending "x"
        // raises it by exactly one.
        GraphSettingsStore.update(settings -> settings.withFilter(settings.filter()));
        assertEquals(version, GraphSettingsStore.version());
        GraphSettingsStore.update(settings -> settings.withFilter(settings.filter() + "x"));
        assertEquals(version + 1, GraphSettingsStore.version());
    }

    @Test
    void badFileKeepsTheSettingsAndIsLeftUntouched() throws Exception {
        load("{\"filter\": \"kept\"}");
        GraphViewSettings kept = GraphSettingsStore.current();
        // Fields missing from the file take their defaults.
        assertEquals(GraphViewSettings.DEFAULT.withFilter("kept"), kept);

        // Truncated JSON, and an edge mode name that is not valid; neither one replaces the
        // settings or rewrites the file.
        for (String bad : List.of("{\"filter\": ", "{\"edges\": \"sideways\"}")) {
            load(bad);
            assertEquals(kept, GraphSettingsStore.current());
            assertEquals(bad, Files.readString(file));
        }
    }

    @Test
    void hiddenClustersAreWrittenSorted() throws Exception {
        GraphSettingsStore.update(settings -> settings.withHiddenClusters(IntSet.of(12, 3, 7)));
        // Sleeps 1.1 s before saveIfDue, which is expected to write the file here.
        Thread.sleep(1100);
        GraphSettingsStore.saveIfDue();
        // Compared as parsed JSON, so spacing in the file does not matter; 12, 3 and 7 come out as
        // 3, 7 and 12.
        assertEquals(JsonParser.parseString("[3, 7, 12]"),
                JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("hidden_clusters"));
    }
}
