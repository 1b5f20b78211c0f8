// Stand-in for Minecraft's RandomState (the game can't be had here): only passed along.
package net.minecraft.world.level.levelgen;

public class RandomState {
}
