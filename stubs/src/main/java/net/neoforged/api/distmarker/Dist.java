// Stand-in for the mod loader's physical sides.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
