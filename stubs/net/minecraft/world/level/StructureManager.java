// Stand-in for Minecraft's StructureManager (the game can't be had here): the structure starts of
// the region.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public record StructureManager(List<StructureStart> starts) {
	/** The starts of matching structures that have a piece reaching the chunk. */
	public List<StructureStart> startsForStructure(ChunkPos chunk, Predicate<Structure> predicate) {
		// Tests piece boxes in this stub; the game reads the chunk's structure references.
		return starts.stream()
				.filter(start -> predicate.test(start.getStructure()))
				.filter(start -> start.getPieces().stream().anyMatch(piece -> piece.getBoundingBox()
						.intersects(chunk.getMinBlockX(), chunk.getMinBlockZ(),
								chunk.getBlockX(15), chunk.getBlockZ(15))))
				.toList();
	}
}
