// Stand-in for Minecraft's StructurePiece (the game can't be had here): a piece and its box.
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
	private final BoundingBox boundingBox;

	public StructurePiece(BoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}

	public BoundingBox getBoundingBox() {
		return boundingBox;
	}
}
