// Stand-in for the game client: the one instance with its level, GUI, mouse, window, font and renderer.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static @Nullable Minecraft instance;

    public @Nullable ClientLevel level;
    public final Gui gui = new Gui();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    public final File gameDirectory;
    public final GameRenderer gameRenderer;
    private final Window window;
    private ResourceManager resourceManager;

    public Minecraft(File gameDirectory, Window window, ResourceManager resourceManager) {
        this.gameDirectory = gameDirectory;
        this.window = window;
        this.resourceManager = resourceManager;
        this.gameRenderer = new GameRenderer(window);
        instance = this;
    }

    public static Minecraft getInstance() {
        // Throws before a client exists, while the game's getInstance simply returns the static
        // field, which is null at that point.
        if (instance == null) {
            throw new IllegalStateException("The client has not started");
        }
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }
}
