// Stand-in for Minecraft's BiomeManager (the game can't be had here): only passed along.
package net.minecraft.world.level.biome;

public class BiomeManager {
}
