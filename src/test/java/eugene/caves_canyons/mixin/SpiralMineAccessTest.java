/*
 * Checks the mod's spiral mine access by running CavesCanyonsExample.generate on a 3x3 grid of
 * flat grass chunks with one mineshaft start, then reading the blocks back. The first test gathers
 * every rail in the centre chunk and walks them with follow, next and exits to prove they form a
 * single run from the mineshaft to the surface. It also checks the soil near the mouth and that a
 * second run gives the same blocks. The second test feeds cases that must change nothing to
 * assertUnchanged, which CavesCanyonsConfigTest also calls.
 */
package eugene.caves_canyons.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.junit.jupiter.api.Test;

/** Runs with no config file, so the carving is on by default. */
class SpiralMineAccessTest {
	static final int SURFACE_Y = 100;
	static final int MINESHAFT_Y = 40;
	static final ChunkPos CENTRE = new ChunkPos(0, 0);
	private static final long SEED = 12345L;
	/**
	 * Blocks any rail may stand on.
	 */
	private static final Set<Block> ROADBED = Set.of(Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE,
			Blocks.CRACKED_STONE_BRICKS, Blocks.ANDESITE, Blocks.STONE_BRICKS);
	/**
	 * Blocks that may replace the surface grass near the run's mouth.
	 */
	private static final Set<Block> SOIL = Set.of(Blocks.COARSE_DIRT, Blocks.ROOTED_DIRT,
			Blocks.DIRT, Blocks.PODZOL);
	/**
	 * The x and z step for each direction as it appears in RailShape names.
	 */
	private static final Map<String, int[]> STEPS = Map.of("NORTH", new int[] {0, -1},
			"SOUTH", new int[] {0, 1}, "WEST", new int[] {-1, 0}, "EAST", new int[] {1, 0});

	@Test
	void digsOneRailRunFromTheSurfaceDownToTheMineshaft() throws Exception {
		List<ChunkAccess> chunks = generate(SEED, CavesCanyonsExample.chunks(SURFACE_Y, "plains"),
				CENTRE, MINESHAFT_Y);
		// chunks() loops chunk X outside and chunk Z inside, both from -1 to 1, so index 4 is
		// chunk 0 0.
		Map<BlockPos, BlockState> centre = CavesCanyonsExample.blocks(chunks.get(4));
		Map<BlockPos, RailShape> rails = new HashMap<>();
		centre.forEach((pos, state) -> {
			if (state.is(Blocks.RAIL)) {
				rails.put(pos, state.getValue(RailBlock.SHAPE));
				assertTrue(ROADBED.contains(centre.get(pos.below()).block()), "roadbed under " + pos);
			}
		});
		// The piece spans x 3..11 and z 5..10, so the run ends on the floor at its centre, 7 7.
		List<BlockPos> run = follow(rails, new BlockPos(7, MINESHAFT_Y + 1, 7));
		// If the sizes match, no rail lies off the walked run.
		assertEquals(rails.size(), run.size(), "every rail is on the one run");
		BlockPos mouth = run.getLast();
		// The grass is at 100, so the top rail must sit at 101, on the surface.
		assertEquals(SURFACE_Y + 1, mouth.getY());
		// Counts the chunks that have a soil block at surface height less than 8 blocks across
		// from the mouth.
		long soilChunks = chunks.stream().filter(chunk -> CavesCanyonsExample.blocks(chunk).entrySet()
				.stream().anyMatch(block -> SOIL.contains(block.getValue().block())
						&& block.getKey().getY() == SURFACE_Y
						&& Math.hypot(block.getKey().getX() - mouth.getX(),
								block.getKey().getZ() - mouth.getZ()) < 8))
				.count();
		assertTrue(soilChunks > 1, "grass near the mouth turns to soil, across chunk borders too");
		// Fresh chunks with the same seed must come out identical in all nine chunks.
		List<ChunkAccess> again = generate(SEED, CavesCanyonsExample.chunks(SURFACE_Y, "plains"),
				CENTRE, MINESHAFT_Y);
		for (int index = 0; index < chunks.size(); index++) {
			assertEquals(CavesCanyonsExample.blocks(chunks.get(index)),
					CavesCanyonsExample.blocks(again.get(index)));
		}
	}

	@Test
	void leavesTheChunkAloneWhereNoSpiralBelongs() throws Exception {
		assertUnchanged(CavesCanyonsExample.chunks(SURFACE_Y, "ocean"), CENTRE, MINESHAFT_Y);
		assertUnchanged(CavesCanyonsExample.chunks(SURFACE_Y, "river"), CENTRE, MINESHAFT_Y);
		// A water block at 8 100 8 in the centre chunk's surface.
		List<ChunkAccess> pond = CavesCanyonsExample.chunks(SURFACE_Y, "plains");
		pond.get(4).setBlockState(new BlockPos(8, SURFACE_Y, 8), Blocks.WATER.defaultBlockState());
		assertUnchanged(pond, CENTRE, MINESHAFT_Y);
		// Puts the piece at 93..96, its top four blocks under the grass.
		assertUnchanged(CavesCanyonsExample.chunks(SURFACE_Y, "plains"), CENTRE, SURFACE_Y - 7);
		// Chunk 1 0 owns the start, while the piece box (x 3..11) still lies in chunk 0 0.
		assertUnchanged(CavesCanyonsExample.chunks(SURFACE_Y, "plains"), new ChunkPos(1, 0),
				MINESHAFT_Y);
	}

	static void assertUnchanged(List<ChunkAccess> chunks, ChunkPos owner, int pieceMinY)
			throws Exception {
		// Snapshots every chunk before generating, because generate changes the chunks in place.
		List<Map<BlockPos, BlockState>> before = chunks.stream()
				.map(CavesCanyonsExample::blocks).toList();
		generate(SEED, chunks, owner, pieceMinY);
		assertEquals(before, chunks.stream().map(CavesCanyonsExample::blocks).toList());
	}

	private static List<ChunkAccess> generate(long seed, List<ChunkAccess> chunks, ChunkPos owner,
			int pieceMinY) throws Exception {
		// Hands the one mineshaft start to the generator and returns the same list, now changed.
		CavesCanyonsExample.generate(seed, chunks, new StructureManager(
				List.of(CavesCanyonsExample.mineshaft(owner, pieceMinY))));
		return chunks;
	}

	/**
	 * Follows the rails as a cart would, from a rail with one connected end: a rail leads one
	 * block up only when it ascends that way, and one block down only onto a rail ascending back.
	 */
	private static List<BlockPos> follow(Map<BlockPos, RailShape> rails, BlockPos start) {
		List<BlockPos> run = new ArrayList<>(List.of(start));
		// The start must be an end of the run, with only one side leading to another rail.
		List<String> ends = exits(rails.get(start)).stream()
				.filter(exit -> next(rails, start, exit) != null).toList();
		assertEquals(1, ends.size(), "one end of " + start + " connects");
		String exit = ends.getFirst();
		BlockPos next;
		while ((next = next(rails, run.getLast(), exit)) != null) {
			// Drops the side we came in by, leaving the way on: heading EAST into a NORTH_WEST
			// rail removes WEST and leaves NORTH.
			List<String> nextExits = new ArrayList<>(exits(rails.get(next)));
			nextExits.remove(opposite(exit));
			exit = nextExits.getFirst();
			run.add(next);
		}
		return run;
	}

	private static BlockPos next(Map<BlockPos, RailShape> rails, BlockPos rail, String exit) {
		int[] step = STEPS.get(exit);
		BlockPos level = new BlockPos(rail.getX() + step[0], rail.getY(), rail.getZ() + step[1]);
		// A rail ascending toward the exit leads one block up; otherwise a rail at the same level,
		// else one block down.
		BlockPos next = rails.get(rail).name().equals("ASCENDING_" + exit) ? level.above()
				: rails.containsKey(level) ? level : level.below();
		RailShape shape = rails.get(next);
		boolean down = next.getY() < rail.getY();
		// The target must have a side facing back, and when lower must ascend back toward the rail
		// it came from.
		return shape != null && exits(shape).contains(opposite(exit))
				&& (!down || shape.name().equals("ASCENDING_" + opposite(exit))) ? next : null;
	}

	private static List<String> exits(RailShape shape) {
		String name = shape.name();
		// "ASCENDING_" is 10 characters, so ASCENDING_EAST gives EAST and WEST; a flat shape such
		// as SOUTH_EAST splits into SOUTH and EAST.
		return name.startsWith("ASCENDING_")
				? List.of(name.substring(10), opposite(name.substring(10)))
				: List.of(name.split("_"));
	}

	private static String opposite(String direction) {
		return switch (direction) {
			case "NORTH" -> "SOUTH";
			case "SOUTH" -> "NORTH";
			case "WEST" -> "EAST";
			// Covers EAST, and turns any other string into WEST too.
			default -> "WEST";
		};
	}
}
