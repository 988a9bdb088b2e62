package us.dalneto.graphmachine;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.main.Main;

/** Starts the stand-in client in a game directory and runs commands through its command reader. */
public final class StandIn {
    public final Path gameDir;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Main main;

    private StandIn(Path gameDir) throws Exception {
        this.gameDir = gameDir;
        this.main = Main.start(new PrintStream(output, true, StandardCharsets.UTF_8), "--gameDir", gameDir.toString());
    }

    public static StandIn start(Path gameDir) throws Exception {
        return new StandIn(gameDir);
    }

    public Main main() {
        return main;
    }

    /** Runs the commands and returns what they printed. */
    public String run(String... commands) throws Exception {
        output.reset();
        for (String command : commands) {
            main.run(command);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** The `draws` lines of one pipeline, such as "graph_nodes". */
    public List<String> draws(String pipeline) throws Exception {
        return Arrays.stream(run("draws").split("\n")).filter(line -> line.contains("pipeline/" + pipeline)).toList();
    }

    /** Deletes a folder and all it holds. */
    public static void delete(Path folder) throws Exception {
        try (var files = Files.walk(folder)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
    }

    /** Writes a file under the game directory, making its folders. */
    public static void write(Path file, byte[] bytes) throws Exception {
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }
}
