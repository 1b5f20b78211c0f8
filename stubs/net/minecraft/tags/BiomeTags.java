// Stand-in for Minecraft's BiomeTags (the game can't be had here).
package net.minecraft.tags;

import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
	public static final TagKey<Biome> IS_OCEAN = new TagKey<>("is_ocean");
	public static final TagKey<Biome> IS_RIVER = new TagKey<>("is_river");
}
