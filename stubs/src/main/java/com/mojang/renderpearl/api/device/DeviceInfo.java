// Stand-in for the game's GPU device API: what the device supports.
package com.mojang.renderpearl.api.device;

public record DeviceInfo(Features features) {
    public record Features(boolean drawIndirect) {
    }
}
