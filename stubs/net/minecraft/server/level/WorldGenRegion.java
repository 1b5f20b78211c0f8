// Stand-in for Minecraft's WorldGenRegion (the game can't be had here): the chunks loaded around
// the one being generated.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;

public class WorldGenRegion {
	private final Map<ChunkPos, ChunkAccess> chunks = new HashMap<>();

	public WorldGenRegion(List<ChunkAccess> chunks) {
		for (ChunkAccess chunk : chunks) {
			this.chunks.put(chunk.getPos(), chunk);
		}
	}

	public boolean hasChunk(int chunkX, int chunkZ) {
		return chunks.containsKey(new ChunkPos(chunkX, chunkZ));
	}

	/**
	 * Gives null for a chunk outside the region; the game's WorldGenRegion throws.
	 */
	public ChunkAccess getChunk(int chunkX, int chunkZ) {
		return chunks.get(new ChunkPos(chunkX, chunkZ));
	}
}
