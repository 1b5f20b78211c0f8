// Stand-in for Minecraft's Heightmap (the game can't be had here): which blocks each kind counts.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public final class Heightmap {
	public enum Types {
		WORLD_SURFACE_WG(state -> !state.isAir()),
		MOTION_BLOCKING_NO_LEAVES(state -> state.block().blocksMotion()
				|| !state.getFluidState().is(Fluids.EMPTY));

		private final Predicate<BlockState> isOpaque;

		Types(Predicate<BlockState> isOpaque) {
			this.isOpaque = isOpaque;
		}

		public Predicate<BlockState> isOpaque() {
			return isOpaque;
		}
	}
}
