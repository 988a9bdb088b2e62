// Stand-in for the game's reload listeners.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Runs one reload over these resources; returns once it is applied. */
    void reload(ResourceManager manager);
}
