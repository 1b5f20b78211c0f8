// Stand-in for Minecraft's block state Property (the game can't be had here).
package net.minecraft.world.level.block.state.properties;

public record Property<T extends Comparable<T>>(String name) {
}
