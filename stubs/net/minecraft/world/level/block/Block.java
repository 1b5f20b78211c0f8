// Stand-in for Minecraft's Block (the game can't be had here): its id, whether it has a collision
// box, and the fluid it holds.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class Block {
	private final String name;
	private final boolean blocksMotion;
	private final Fluid fluid;
	private final BlockState defaultState = new BlockState(this, Map.of());

	public Block(String name, boolean blocksMotion, Fluid fluid) {
		this.name = name;
		this.blocksMotion = blocksMotion;
		this.fluid = fluid;
	}

	public BlockState defaultBlockState() {
		return defaultState;
	}

	public boolean blocksMotion() {
		return blocksMotion;
	}

	public Fluid fluid() {
		return fluid;
	}

	@Override
	public String toString() {
		return name;
	}
}
