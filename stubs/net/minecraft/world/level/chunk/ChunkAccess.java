// Stand-in for Minecraft's ChunkAccess (the game can't be had here): the block states of one chunk
// for y -64..319, and its biome.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ChunkAccess {
	/**
	 * Fixed to the overworld's -64..319 in this stub; the game takes heights from the level.
	 */
	private static final int MIN_Y = -64;
	private static final int HEIGHT = 384;

	private final ChunkPos pos;
	private final Holder<Biome> biome;
	private final BlockState[] states = new BlockState[16 * HEIGHT * 16];

	public ChunkAccess(ChunkPos pos, Holder<Biome> biome) {
		this.pos = pos;
		this.biome = biome;
		Arrays.fill(states, Blocks.AIR.defaultBlockState());
	}

	public ChunkPos getPos() {
		return pos;
	}

	public int getMinY() {
		return MIN_Y;
	}

	public int getMaxY() {
		return MIN_Y + HEIGHT - 1;
	}

	/** Takes quart (4-block) coordinates, as the game does; the chunk has one biome. */
	public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
		return biome;
	}

	/** The Y of the topmost block that the heightmap counts, or one below the chunk if none. */
	public int getHeight(Heightmap.Types type, int x, int z) {
		int y = getMaxY();
		while (y >= MIN_Y && !type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
			y--;
		}
		return y;
	}

	public BlockState getBlockState(BlockPos pos) {
		int index = index(pos);
		return index < 0 ? Blocks.AIR.defaultBlockState() : states[index];
	}

	public void setBlockState(BlockPos pos, BlockState state) {
		int index = index(pos);
		if (index >= 0) {
			states[index] = state;
		}
	}

	/** The array index of a position in this chunk's column, or -1 above or below the chunk. */
	private static int index(BlockPos pos) {
		int y = pos.getY() - MIN_Y;
		if (y < 0 || y >= HEIGHT) {
			return -1;
		}
		return (y * 16 + (pos.getZ() & 15)) * 16 + (pos.getX() & 15);
	}
}
