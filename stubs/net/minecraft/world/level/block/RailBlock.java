// Stand-in for Minecraft's RailBlock (the game can't be had here): its shape property.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;

public final class RailBlock {
	public static final Property<RailShape> SHAPE = new Property<>("shape");
}
