// Stand-in for Minecraft's MineshaftStructure (the game can't be had here).
package net.minecraft.world.level.levelgen.structure.structures;

import net.minecraft.world.level.levelgen.structure.Structure;

public class MineshaftStructure extends Structure {
}
