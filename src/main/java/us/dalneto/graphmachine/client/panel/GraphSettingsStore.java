package us.dalneto.graphmachine.client.panel;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;

import net.minecraft.util.Util;
import net.neoforged.fml.loading.FMLPaths;

import us.dalneto.graphmachine.GraphMachine;

/** The process-wide panel settings: the one cell the panel edits and the renderer reads. Every
 * mutation bumps {@link #version} (the panel syncs its editor buffers from it) and is persisted
 * one second after the first unsaved change, so a burst of edits costs one write. */
public final class GraphSettingsStore {
    private static final String FILE_NAME = "graphmachine-client.json";
    private static final long SAVE_DELAY_MS = 1_000;

    /**
     * This stays DEFAULT until load() reads a file.
     */
    private static GraphViewSettings current = GraphViewSettings.DEFAULT;
    private static int version;
    /**
     * A value of -1 means there are no unsaved changes.
     */
    private static long dirtySinceMs = -1;

    private GraphSettingsStore() {
    }

    public static GraphViewSettings current() {
        return current;
    }

    public static int version() {
        return version;
    }

    public static void update(UnaryOperator<GraphViewSettings> change) {
        GraphViewSettings next = change.apply(current);
        // An update that yields equal settings changes nothing, so no version bump, resync or save
        // happens.
        if (!next.equals(current)) {
            current = next;
            version++;
            // Only the first unsaved change starts the timer. Edits at 0, 400 and 900 ms give one
            // write at or after 1000 ms.
            if (dirtySinceMs < 0) {
                dirtySinceMs = Util.getMillis();
            }
        }
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }

    /** Reads the file, keeping the current settings and leaving the file untouched on any error. */
    public static void load() {
        Path file = file();
        if (!Files.exists(file)) {
            return;
        }
        try (BufferedReader reader = Files.newBufferedReader(file)) {
            JsonElement json = JsonParser.parseReader(reader);
            // Missing fields take codec defaults. A bad value throws here and is caught below.
            current = GraphViewSettings.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
            // A successful load bumps the version so the panel resyncs, but it does not mark the
            // settings dirty.
            version++;
        } catch (IOException | RuntimeException e) {
            GraphMachine.LOGGER.warn("Cannot read {}; using default panel settings", file, e);
        }
    }

    /** Persists once the delay has elapsed since the earliest unwritten change. */
    public static void saveIfDue() {
        if (dirtySinceMs < 0 || Util.getMillis() - dirtySinceMs < SAVE_DELAY_MS) {
            return;
        }
        // The flag is cleared before writing, so a failed write is not retried until the next
        // change.
        dirtySinceMs = -1;
        Path file = file();
        try {
            JsonElement json = GraphViewSettings.CODEC.encodeStart(JsonOps.INSTANCE, current).getOrThrow();
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json) + "\n");
        } catch (IOException | RuntimeException e) {
            GraphMachine.LOGGER.warn("Cannot write {}", file, e);
        }
    }
}
