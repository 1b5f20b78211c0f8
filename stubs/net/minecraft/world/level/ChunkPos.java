// Stand-in for Minecraft's ChunkPos (the game can't be had here): a chunk's X and Z.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
	public int getMinBlockX() {
		return x << 4;
	}

	public int getMinBlockZ() {
		return z << 4;
	}

	public int getBlockX(int offset) {
		return getMinBlockX() + offset;
	}

	public int getBlockZ(int offset) {
		return getMinBlockZ() + offset;
	}

	public long pack() {
		return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32;
	}
}
