// Stand-in for Minecraft's NoiseBasedChunkGenerator (the game can't be had here): the game's own
// carvers are not rebuilt, so applyCarvers does nothing.
package net.minecraft.world.level.levelgen;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;

public class NoiseBasedChunkGenerator {
	public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState,
			BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk) {
	}
}
