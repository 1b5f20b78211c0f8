// Stand-in for Minecraft's Biome (the game can't be had here); its tags sit on its Holder.
package net.minecraft.world.level.biome;

public class Biome {
}
