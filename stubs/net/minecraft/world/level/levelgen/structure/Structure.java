// Stand-in for Minecraft's Structure (the game can't be had here).
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
