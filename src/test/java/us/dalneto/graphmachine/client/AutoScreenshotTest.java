/*
 * Checks the automatic screenshot. With the property set to a number, the client takes one
 * window-sized shot plus an atlas image once the graph is ready, and a settings change restarts
 * that wait. No second shot follows. A value that is not a number turns the feature off.
 */
package us.dalneto.graphmachine.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.dalneto.graphmachine.StandIn;
import us.dalneto.graphmachine.client.panel.GraphSettingsStore;

class AutoScreenshotTest {
    @TempDir
    static Path gameDir;

    /**
     * Reads a PNG and gives its width and height.
     */
    private static List<Integer> size(Path png) throws Exception {
        BufferedImage image = ImageIO.read(png.toFile());
        return List.of(image.getWidth(), image.getHeight());
    }

    @Test
    void screenshotWaitsForAReadyGraphThenSavesOnce() throws Exception {
        System.setProperty("graphmachine.autoScreenshot", "1");
        StandIn client = StandIn.start(gameDir);
        Path shot = gameDir.resolve("screenshots/graphmachine-auto.png");
        client.run("world graphmachine:graph", "frames 1");
        // A change re-applies the view, and the wait starts over.
        GraphSettingsStore.update(settings -> settings.withFilter("net"));
        client.run("frames 1");
        // One frame after the change is too soon for the shot.
        assertFalse(Files.exists(shot));

        client.framesUntil(() -> Files.exists(shot));
        // The client was started with no size arguments, and the shot is 1280 by 720 with a 256 by
        // 256 atlas image beside it.
        assertEquals(List.of(1280, 720), size(shot));
        assertEquals(List.of(256, 256), size(gameDir.resolve("screenshots/graphmachine-atlas.png")));
        Files.delete(shot);
        // With the file deleted, 70 more frames bring no second shot, so it is saved only once.
        client.run("frames 70");
        assertFalse(Files.exists(shot));
    }

    @Test
    void valueThatIsNotANumberTakesNoScreenshot() {
        // A non-number value gives null, while a fractional one such as 0.5 is accepted.
        System.setProperty("graphmachine.autoScreenshot", "soon");
        assertNull(AutoScreenshot.fromSystemProperty());
        System.setProperty("graphmachine.autoScreenshot", "0.5");
        assertTrue(AutoScreenshot.fromSystemProperty() != null);
    }
}
