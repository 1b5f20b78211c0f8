// Stand-in for Minecraft's Blocks (the game can't be had here): the blocks the mod and the example
// use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;

public final class Blocks {
	public static final Block AIR = new Block("air", false, Fluids.EMPTY);
	public static final Block WATER = new Block("water", false, Fluids.WATER);
	/**
	 * Its default state has no shape value here, where the game's rail defaults to NORTH_SOUTH.
	 */
	public static final Block RAIL = new Block("rail", false, Fluids.EMPTY);
	public static final Block BEDROCK = solid("bedrock");
	public static final Block STONE = solid("stone");
	public static final Block GRASS_BLOCK = solid("grass_block");
	public static final Block DIRT = solid("dirt");
	public static final Block COARSE_DIRT = solid("coarse_dirt");
	public static final Block ROOTED_DIRT = solid("rooted_dirt");
	public static final Block PODZOL = solid("podzol");
	public static final Block COBBLESTONE = solid("cobblestone");
	public static final Block MOSSY_COBBLESTONE = solid("mossy_cobblestone");
	public static final Block CRACKED_STONE_BRICKS = solid("cracked_stone_bricks");
	public static final Block ANDESITE = solid("andesite");
	public static final Block STONE_BRICKS = solid("stone_bricks");
	public static final Block OAK_LOG = solid("oak_log");
	public static final Block OAK_FENCE = solid("oak_fence");
	public static final Block OAK_PLANKS = solid("oak_planks");

	private static Block solid(String name) {
		return new Block(name, true, Fluids.EMPTY);
	}
}
