// Stand-in for the game's utilities: the clock and the background executor.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    /**
     * Always two daemon threads here, unlike the game's pool, which is sized by processor count.
     */
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(2, task -> {
        Thread thread = new Thread(task, "Worker");
        thread.setDaemon(true);
        return thread;
    });

    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }
}
