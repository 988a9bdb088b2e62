package us.dalneto.graphmachine;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.minecraft.client.main.Main;

/** Starts the stand-in client in a game directory and runs commands through its command reader. */
public final class StandIn {
    /** Frames to run at most while waiting for the mod: far more than a wait takes on a busy machine. */
    private static final int FRAME_CAP = 3000;

    public final Path gameDir;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Main main;

    private StandIn(Path gameDir, String... args) throws Exception {
        this.gameDir = gameDir;
        String[] all = Arrays.copyOf(args, args.length + 2);
        all[args.length] = "--gameDir";
        all[args.length + 1] = gameDir.toString();
        this.main = Main.start(new PrintStream(output, true, StandardCharsets.UTF_8), all);
    }

    /** Starts the client; {@code args} are further game arguments, such as "--width", "600". */
    public static StandIn start(Path gameDir, String... args) throws Exception {
        return new StandIn(gameDir, args);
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

    /** Runs frames one at a time until the check holds, or up to the cap: work off the render thread
     * and the mod's delays take what time they take, so no test counts frames for them. */
    public void framesUntil(Callable<Boolean> done) throws Exception {
        for (int frame = 0; frame < FRAME_CAP && !done.call(); frame++) {
            main.run("frames 1");
        }
    }

    /** The draws of one pipeline once they are the expected ones, or at the cap. */
    public List<String> settledDraws(String pipeline, List<String> expected) throws Exception {
        framesUntil(() -> draws(pipeline).equals(expected));
        return draws(pipeline);
    }

    /** Joins a Graph world and runs frames until its graph is drawn. */
    public void joinGraphWorld() throws Exception {
        run("world graphmachine:graph");
        framesUntil(() -> !draws("graph_nodes").isEmpty());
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
