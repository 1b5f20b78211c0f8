/*
 * After the chunk's carvers have run, this cuts a descending spiral rail tunnel from the ground
 * surface down to each mineshaft whose start lies in this chunk, when the config allows it. A
 * horizontal path of 4-connected local columns is sampled from a spiral that fades out near its
 * end. One-block drops are then spread over the path's straight steps, so the floor ends at the
 * mineshaft's first piece. The path is used in a fixed order: carve air slices, place corner
 * posts, lay aged stone roadbed, add wooden frames, reopen the rail corridor and lay rails. Last,
 * grass near roadbed that is open to the sky becomes dirt variants, including in neighbouring
 * chunks the region holds. Every random choice is derived from the world seed and positions or
 * chunk coordinates.
 */
package eugene.caves_canyons.mixin;

import eugene.caves_canyons.CavesCanyonsConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.structures.MineshaftStructure;
import net.minecraft.world.level.material.Fluids;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NoiseBasedChunkGenerator.class)
abstract class NoiseBasedChunkGeneratorMixin {
	/**
	 * Base distance in blocks from the chunk centre (7.5) to the spiral's centreline; two sine
	 * terms move it by up to 0.85 either way.
	 */
	private static final double SPIRAL_RADIUS = 5.0;
	/**
	 * Half-width of the tunnel: slices, roadbed and surface checks span this many blocks on each
	 * side of a path column, so a slice is 5 by 5. Path columns are kept in 2..13, so that span
	 * stays within local 0..15.
	 */
	private static final int SPIRAL_TUNNEL_RADIUS = 2;
	/**
	 * A grass block is measured against an exposed roadbed only if it sits between one block below
	 * it and this many blocks above it.
	 */
	private static final int MAX_ROADBED_SURFACE_RISE = 6;
	/**
	 * The soil patch radius is this plus noise in [0, 1) times the variation, so from 2.2 up to
	 * just under 5.9 blocks.
	 */
	private static final double MIN_SURFACE_SOIL_RADIUS = 2.2;
	private static final double SURFACE_SOIL_RADIUS_VARIATION = 3.7;

	/**
	 * Runs at RETURN, so the vanilla carvers have already cut their caves and this tunnel is cut
	 * into their result.
	 */
	@Inject(method = "applyCarvers", at = @At("RETURN"))
	private void cavesCanyons$carveMineshaftSpiral(WorldGenRegion region, long worldSeed,
			RandomState randomState, BiomeManager biomeManager, StructureManager structureManager,
			ChunkAccess chunk, CallbackInfo callbackInfo) {
		if (CavesCanyonsConfig.get().spiralMineAccessEnabled) {
			carveMineshaftSpiral(region, chunk, structureManager, worldSeed);
		}
	}

	private static void carveMineshaftSpiral(WorldGenRegion region, ChunkAccess chunk,
			StructureManager structureManager, long worldSeed) {
		for (StructureStart start : structureManager.startsForStructure(chunk.getPos(),
				structure -> structure instanceof MineshaftStructure)) {
			// A start based in another chunk is skipped, so the spiral is carved only while the
			// start's own chunk is processed, and only inside that chunk.
			if (!start.getChunkPos().equals(chunk.getPos()) || start.getPieces().isEmpty()) {
				continue;
			}
			// The first piece's box is the target, and its horizontal centre, made local to this
			// chunk, becomes the tunnel's end column. Example: a box spanning x 100..110 in a
			// chunk starting at x 96 gives 105 - 96 = 9. A centre outside the chunk is clamped
			// into 2..13 so the final 5-wide slice fits.
			BoundingBox room = start.getPieces().getFirst().getBoundingBox();
			int targetX = clamp((room.minX() + room.maxX()) / 2 - chunk.getPos().getMinBlockX(),
					2, 13);
			int targetZ = clamp((room.minZ() + room.maxZ()) / 2 - chunk.getPos().getMinBlockZ(),
					2, 13);
			// The path floor ends at the box's bottom, but never lower than 8 blocks above the
			// chunk's minimum Y.
			int targetY = Math.max(chunk.getMinY() + 8, room.minY());
			// Seeded from the world seed and the start's chunk, so the three phases drawn next, in
			// this order, come out the same every time this chunk is generated.
			RandomSource random = RandomSource.create(worldSeed
					^ start.getChunkPos().pack()
					^ 0x6A09E667F3BCC909L);
			double anglePhase = random.nextDouble() * Math.PI * 2.0;
			double radiusPhase = random.nextDouble() * Math.PI * 2.0;
			double driftPhase = random.nextDouble() * Math.PI * 2.0;
			// First guess at the surface, taken at the chunk centre column; shifting by 2 turns
			// block coordinates into the 4-block cells that getNoiseBiome takes.
			int estimatedSurfaceY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG,
					chunk.getPos().getBlockX(8), chunk.getPos().getBlockZ(8));
			Holder<Biome> estimatedSurfaceBiome = chunk.getNoiseBiome(
					chunk.getPos().getBlockX(8) >> 2,
					estimatedSurfaceY >> 2,
					chunk.getPos().getBlockZ(8) >> 2);
			// An ocean or river biome at the centre, or water on top near it, rules out a tunnel
			// for this mineshaft.
			if (estimatedSurfaceBiome.is(BiomeTags.IS_OCEAN)
					|| estimatedSurfaceBiome.is(BiomeTags.IS_RIVER)
					|| hasSurfaceWater(chunk, 8, 8)) {
				continue;
			}
			// A descent under 8 blocks cuts no tunnel.
			int estimatedDrop = estimatedSurfaceY - targetY;
			if (estimatedDrop < 8) {
				continue;
			}
			// The first path point does not depend on the drop: at step 0 progress is 0, so the
			// turns and drift vanish and the centre is 7.5. Building with the estimated drop
			// therefore finds the real mouth, whose own surface height then gives the true drop.
			List<HorizontalPoint> horizontalPath = buildSpiralHorizontalPath(
					targetX, targetZ, estimatedDrop, anglePhase, radiusPhase, driftPhase);
			HorizontalPoint mouth = horizontalPath.getFirst();
			int surfaceY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG,
					chunk.getPos().getBlockX(mouth.x()),
					chunk.getPos().getBlockZ(mouth.z()));
			Holder<Biome> mouthBiome = chunk.getNoiseBiome(
					chunk.getPos().getBlockX(mouth.x()) >> 2,
					surfaceY >> 2,
					chunk.getPos().getBlockZ(mouth.z()) >> 2);
			// The mouth is checked again because it can lie several blocks from the centre column
			// tested above.
			if (mouthBiome.is(BiomeTags.IS_OCEAN)
					|| mouthBiome.is(BiomeTags.IS_RIVER)
					|| hasSurfaceWater(chunk, mouth.x(), mouth.z())) {
				continue;
			}
			int drop = surfaceY - targetY;
			if (drop < 8) {
				continue;
			}
			// Rebuilt with the measured drop, which sets the sample count and the number of turns;
			// the mouth column stays the same.
			horizontalPath = buildSpiralHorizontalPath(targetX, targetZ, drop,
					anglePhase, radiusPhase, driftPhase);
			// The result is empty when the path has too few straight steps to take one block of
			// drop each; this mineshaft then gets no tunnel.
			List<SpiralPoint> path = applyVerticalProfile(horizontalPath, surfaceY, targetY);
			if (path.isEmpty()) {
				continue;
			}
			// Every slice is carved before anything is placed, so no carving can later remove
			// posts, roadbed or frames.
			for (SpiralPoint point : path) {
				carveSpiralSlice(chunk, point.x(), point.z(), point.floorY());
			}
			placeSpiralCornerPosts(chunk, path);
			for (SpiralPoint point : path) {
				placeSpiralRoadbed(chunk, point, worldSeed);
			}
			placeSpiralSupports(chunk, path);
			// Reopens a 3 by 3, 3-high corridor at every point after the posts and frames are
			// placed, so no log or fence from any part of the path stands in a rail's way. A
			// point's own fences, 2 blocks out, and its beam, 4 blocks up, lie outside its
			// corridor.
			for (SpiralPoint point : path) {
				clearSpiralRailSpace(chunk, point);
			}
			// Rails are laid after all clearing, so none is removed again; each rail's shape is
			// read from its neighbours in the path list.
			for (int index = 0; index < path.size(); index++) {
				placeSpiralRail(chunk, path, index, worldSeed);
			}
			// Runs last because it looks for roadbed left open to the sky once everything else is
			// in place.
			decorateSpiralRoadbedContacts(region, chunk, path, worldSeed);
		}
	}

	/**
	 * Samples a spiral around the chunk centre that fades into a straight run to the target.
	 * Consecutive samples are joined with appendHorizontalSegment, so each point is a 4-neighbour
	 * of the one before. Points are local columns clamped to 2..13, and the list ends exactly on
	 * the target column.
	 */
	private static List<HorizontalPoint> buildSpiralHorizontalPath(
			int targetX, int targetZ, int drop, double anglePhase,
			double radiusPhase, double driftPhase) {
		List<HorizontalPoint> path = new ArrayList<>();
		// Example: a drop of 40 gives 320 samples and 4 turns; a drop of 8 gives the minimum 96
		// samples and 1 turn.
		int samples = Math.max(96, drop * 8);
		double turns = Math.max(1.0, drop / 10.0);
		for (int step = 0; step <= samples; step++) {
			double progress = step / (double) samples;
			// Fade the spiral into a straight approach by the mineshaft target.
			double connection = smoothStep(clamp((progress - 0.82) / 0.18, 0.0, 1.0));
			// The centre wobble is zero at both ends (sine of 0 and of pi), and it is removed
			// entirely once the connection blend reaches 1.
			double driftEnvelope = Math.sin(Math.PI * progress) * (1.0 - connection);
			// One full turn per 10 blocks of drop, plus a sine wobble of at most 0.18 radians.
			double angle = anglePhase
					+ progress * Math.PI * 2.0 * turns
					+ Math.sin(progress * Math.PI * 5.0 + radiusPhase) * 0.18;
			double radius = SPIRAL_RADIUS
					+ Math.sin(angle * 0.61 + radiusPhase) * 0.55
					+ Math.sin(progress * Math.PI * 7.0 + driftPhase) * 0.30;
			// As the connection blend rises to 1, the radius shrinks to 0 while the centre moves
			// from 7.5 to the target, so the last sample lands on the target column.
			radius = Math.max(SPIRAL_TUNNEL_RADIUS + 2.1, radius) * (1.0 - connection);
			double centerX = 7.5
					+ Math.sin(progress * Math.PI * 4.3 + driftPhase) * 1.15
							* driftEnvelope
					+ (targetX - 7.5) * connection;
			double centerZ = 7.5
					+ Math.cos(progress * Math.PI * 3.7 + radiusPhase) * 1.05
							* driftEnvelope
					+ (targetZ - 7.5) * connection;
			// Rounded to a block and clamped to 2..13, so a 5-wide slice around the point stays
			// within the chunk.
			int x = clamp((int) Math.round(centerX + Math.cos(angle) * radius), 2, 13);
			int z = clamp((int) Math.round(centerZ + Math.sin(angle) * radius), 2, 13);
			appendHorizontalSegment(path, x, z);
		}
		// Ensures the list ends on the target even if rounding or clamping moved the last sample.
		appendHorizontalSegment(path, targetX, targetZ);
		return path;
	}

	/**
	 * Extends the path from its last point to the target one axis step at a time, so each added
	 * point differs from the previous one by exactly one in x or z, which rails need in order to
	 * connect. Every step moves toward the target, so the loop ends after |dx| + |dz| steps. A
	 * target equal to the last point adds nothing.
	 */
	private static void appendHorizontalSegment(List<HorizontalPoint> path,
			int targetX, int targetZ) {
		if (path.isEmpty()) {
			path.add(new HorizontalPoint(targetX, targetZ));
			return;
		}
		HorizontalPoint last = path.getLast();
		int x = last.x();
		int z = last.z();
		while (x != targetX || z != targetZ) {
			int dx = targetX - x;
			int dz = targetZ - z;
			// The axis with more distance left moves. On a tie, the parity of the path size
			// decides, so a diagonal becomes a staircase that alternates x and z. Example: from
			// (5,5) to (7,7) with an even size, the steps are (6,5), (6,6), (7,6), (7,7).
			boolean moveX = dx != 0 && (dz == 0
					|| Math.abs(dx) > Math.abs(dz)
					|| Math.abs(dx) == Math.abs(dz) && (path.size() & 1) == 0);
			if (moveX) {
				x += Integer.signum(dx);
			} else {
				z += Integer.signum(dz);
			}
			// A step back onto the point before last undoes the last step, so rounding jitter
			// never leaves a dead-end spur that breaks the rail run.
			if (path.size() > 1 && path.get(path.size() - 2).equals(new HorizontalPoint(x, z))) {
				// Example: after (5,5) then (6,5), a step toward (5,6) that returns to (5,5)
				// removes (6,5) instead, and the next step reaches (5,6).
				path.removeLast();
				continue;
			}
			path.add(new HorizontalPoint(x, z));
		}
	}

	/**
	 * Gives each horizontal point a floor Y, starting at the surface and dropping one block at
	 * chosen points until it reaches targetY. Drops are placed only where the path enters and
	 * leaves in the same direction, so every sloped rail sits on a straight run and never in a
	 * bend.
	 */
	private static List<SpiralPoint> applyVerticalProfile(
			List<HorizontalPoint> horizontalPath, int surfaceY, int targetY) {
		int drop = surfaceY - targetY;
		// Interior indices only, since the first and last points lack an incoming or an outgoing
		// step.
		List<Integer> descentSites = new ArrayList<>();
		for (int index = 1; index < horizontalPath.size() - 1; index++) {
			Direction incoming = directionBetween(horizontalPath.get(index - 1),
					horizontalPath.get(index));
			Direction outgoing = directionBetween(horizontalPath.get(index),
					horizontalPath.get(index + 1));
			if (incoming == outgoing) {
				descentSites.add(index);
			}
		}
		// Each drop needs its own straight point; with fewer such points than blocks of drop, an
		// empty list tells the caller to skip.
		if (descentSites.size() < drop) {
			return List.of();
		}
		boolean[] descendAt = new boolean[horizontalPath.size()];
		for (int descent = 0; descent < drop; descent++) {
			// Spreads the drops evenly, each in the middle of its share of the sites. Example: a
			// drop of 3 over 12 sites uses slots 2, 6 and 10. With at least as many sites as
			// drops, consecutive slots differ by at least one and never repeat.
			int slot = (int) Math.floor((descent + 0.5) * descentSites.size() / drop);
			descendAt[descentSites.get(slot)] = true;
		}
		List<SpiralPoint> path = new ArrayList<>(horizontalPath.size());
		int floorY = surfaceY;
		for (int index = 0; index < horizontalPath.size(); index++) {
			if (descendAt[index]) {
				// The drop happens at the marked point itself, so its floor is one block below the
				// previous point's.
				floorY--;
			}
			HorizontalPoint point = horizontalPath.get(index);
			path.add(new SpiralPoint(point.x(), point.z(), floorY));
		}
		// The profile is returned only when the floor has come down exactly to targetY.
		return floorY == targetY ? path : List.of();
	}

	/**
	 * Cuts air from 1 to 4 blocks above the floor over the 5 by 5 columns around a path point,
	 * clipped to the chunk, and leaves bedrock in place.
	 */
	private static void carveSpiralSlice(ChunkAccess chunk, int centerX, int centerZ, int floorY) {
		for (int x = Math.max(0, centerX - SPIRAL_TUNNEL_RADIUS);
				x <= Math.min(15, centerX + SPIRAL_TUNNEL_RADIUS); x++) {
			for (int z = Math.max(0, centerZ - SPIRAL_TUNNEL_RADIUS);
					z <= Math.min(15, centerZ + SPIRAL_TUNNEL_RADIUS); z++) {
				for (int y = floorY + 1; y <= floorY + 4; y++) {
					BlockPos pos = new BlockPos(chunk.getPos().getBlockX(x), y, chunk.getPos().getBlockZ(z));
					if (!chunk.getBlockState(pos).is(Blocks.BEDROCK)) {
						chunk.setBlockState(pos, Blocks.AIR.defaultBlockState());
					}
				}
			}
		}
	}

	/**
	 * Reports whether the top block of any column within two blocks of the given local column,
	 * clipped to the chunk, holds water. The top Y is read from the WORLD_SURFACE_WG heightmap.
	 */
	private static boolean hasSurfaceWater(ChunkAccess chunk, int centerX, int centerZ) {
		for (int x = Math.max(0, centerX - SPIRAL_TUNNEL_RADIUS);
				x <= Math.min(15, centerX + SPIRAL_TUNNEL_RADIUS); x++) {
			for (int z = Math.max(0, centerZ - SPIRAL_TUNNEL_RADIUS);
					z <= Math.min(15, centerZ + SPIRAL_TUNNEL_RADIUS); z++) {
				int worldX = chunk.getPos().getBlockX(x);
				int worldZ = chunk.getPos().getBlockZ(z);
				int surfaceY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, worldX, worldZ);
				if (chunk.getBlockState(new BlockPos(worldX, surfaceY, worldZ)).getFluidState().is(Fluids.WATER)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Puts a log post at bends, each at least 6 path indices after the previous post. Starting the
	 * counter at -6 lets the first bend, even one at index 1, get a post.
	 */
	private static void placeSpiralCornerPosts(ChunkAccess chunk, List<SpiralPoint> path) {
		int lastPostIndex = -6;
		for (int index = 1; index < path.size() - 1; index++) {
			SpiralPoint point = path.get(index);
			Direction incoming = directionBetween(path.get(index - 1), point);
			Direction outgoing = directionBetween(point, path.get(index + 1));
			if (incoming != outgoing && index - lastPostIndex >= 6) {
				placeSpiralCornerPost(chunk, point, incoming, outgoing);
				lastPostIndex = index;
			}
		}
	}

	/**
	 * Places a 4-high oak log column at the inner corner of a bend, two blocks along each axis
	 * from the point; the sign of the cross product of the two directions tells a right turn from
	 * a left one. Example: incoming EAST (1,0) and outgoing SOUTH (0,1) give turn 1 and offsets
	 * (-1, 1), so the post stands 2 west and 2 south, between the two legs of the bend.
	 */
	private static void placeSpiralCornerPost(
			ChunkAccess chunk, SpiralPoint point,
			Direction incoming, Direction outgoing) {
		int turn = incoming.stepX * outgoing.stepZ
				- incoming.stepZ * outgoing.stepX;
		// Zero for equal or opposite directions, where there is no bend.
		if (turn == 0) {
			return;
		}
		boolean turnsRight = turn > 0;
		int offsetX = turnsRight
				? -incoming.stepZ - outgoing.stepZ
				: incoming.stepZ + outgoing.stepZ;
		int offsetZ = turnsRight
				? incoming.stepX + outgoing.stepX
				: -incoming.stepX - outgoing.stepX;
		int x = point.x() + offsetX * SPIRAL_TUNNEL_RADIUS;
		int z = point.z() + offsetZ * SPIRAL_TUNNEL_RADIUS;
		if (x < 0 || x > 15 || z < 0 || z > 15) {
			return;
		}
		for (int y = point.floorY() + 1; y <= point.floorY() + 4; y++) {
			BlockPos post = new BlockPos(chunk.getPos().getBlockX(x), y,
					chunk.getPos().getBlockZ(z));
			if (!chunk.getBlockState(post).is(Blocks.BEDROCK)) {
				chunk.setBlockState(post, Blocks.OAK_LOG.defaultBlockState());
			}
		}
	}

	/**
	 * Turns grass near roadbed that is open to the sky into a dirt mix. It collects roadbed blocks
	 * in this chunk and keeps those that are the top motion-blocking block of their column, with
	 * air above. It then scans every column of the 3 by 3 chunks around this one and changes a top
	 * grass block that lies within a noisy radius of such roadbed. With no exposed roadbed every
	 * distance is infinite and nothing changes.
	 */
	private static void decorateSpiralRoadbedContacts(
			WorldGenRegion region, ChunkAccess sourceChunk,
			List<SpiralPoint> path, long worldSeed) {
		Set<BlockPos> roadbedPositions = new HashSet<>();
		for (SpiralPoint point : path) {
			for (int x = Math.max(0, point.x() - SPIRAL_TUNNEL_RADIUS);
					x <= Math.min(15, point.x() + SPIRAL_TUNNEL_RADIUS); x++) {
				for (int z = Math.max(0, point.z() - SPIRAL_TUNNEL_RADIUS);
						z <= Math.min(15, point.z() + SPIRAL_TUNNEL_RADIUS); z++) {
					BlockPos roadbed = new BlockPos(
						sourceChunk.getPos().getBlockX(x),
						point.floorY(),
						sourceChunk.getPos().getBlockZ(z));
					// Only positions that now hold a roadbed block count; bedrock, for one, is
					// never replaced.
					if (isSpiralRoadbed(sourceChunk.getBlockState(roadbed))) {
						roadbedPositions.add(roadbed);
					}
				}
			}
		}
		Set<BlockPos> exposedRoadbed = new HashSet<>();
		for (BlockPos roadbed : roadbedPositions) {
			int topY = sourceChunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					roadbed.getX(), roadbed.getZ());
			// The roadbed must be the top motion-blocking block of its column, with leaves
			// ignored, and have air right above it.
			if (topY == roadbed.getY() && sourceChunk.getBlockState(roadbed.above()).isAir()) {
				exposedRoadbed.add(roadbed);
			}
		}
		for (int chunkX = sourceChunk.getPos().x() - 1; chunkX <= sourceChunk.getPos().x() + 1; chunkX++) {
			for (int chunkZ = sourceChunk.getPos().z() - 1; chunkZ <= sourceChunk.getPos().z() + 1; chunkZ++) {
				// Only chunks the region holds are examined and changed.
				if (!region.hasChunk(chunkX, chunkZ)) {
					continue;
				}
				ChunkAccess targetChunk = region.getChunk(chunkX, chunkZ);
				for (int localX = 0; localX < 16; localX++) {
					for (int localZ = 0; localZ < 16; localZ++) {
						int worldX = targetChunk.getPos().getBlockX(localX);
						int worldZ = targetChunk.getPos().getBlockZ(localZ);
						BlockPos surface = surfaceGrassAt(targetChunk, worldX, worldZ);
						if (surface == null) {
							continue;
						}
						double nearestDistance = nearestExposedRoadbedDistance(
							surface, exposedRoadbed);
						// Example: noise 0.5 gives 2.2 + 0.5 * 3.7 = 4.05 blocks, so the patch
						// edge varies from column to column instead of forming a circle.
						double edgeRadius = MIN_SURFACE_SOIL_RADIUS
							+ surfaceSoilNoise(worldSeed, worldX, worldZ)
									* SURFACE_SOIL_RADIUS_VARIATION;
						if (nearestDistance <= edgeRadius) {
							targetChunk.setBlockState(
									surface, mouthTerrainState(worldSeed, surface));
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the horizontal distance to the closest exposed roadbed whose height suits this grass
	 * block, or positive infinity if none does. Example: roadbed at Y 70 counts for grass at Y 69
	 * through 76.
	 */
	private static double nearestExposedRoadbedDistance(
			BlockPos surface, Set<BlockPos> exposedRoadbed) {
		double nearestDistance = Double.POSITIVE_INFINITY;
		for (BlockPos roadbed : exposedRoadbed) {
			if (surface.getY() < roadbed.getY() - 1
					|| surface.getY() - roadbed.getY() > MAX_ROADBED_SURFACE_RISE) {
				continue;
			}
			nearestDistance = Math.min(nearestDistance,
					Math.hypot(surface.getX() - roadbed.getX(), surface.getZ() - roadbed.getZ()));
		}
		return nearestDistance;
	}

	/**
	 * Returns the top block of the column under MOTION_BLOCKING_NO_LEAVES when it is a grass
	 * block, and null otherwise; it also returns null when the world column lies outside the given
	 * chunk.
	 */
	private static BlockPos surfaceGrassAt(ChunkAccess chunk, int worldX, int worldZ) {
		int localX = worldX - chunk.getPos().getMinBlockX();
		int localZ = worldZ - chunk.getPos().getMinBlockZ();
		if (localX < 0 || localX > 15 || localZ < 0 || localZ > 15) {
			return null;
		}
		int surfaceY = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, worldX, worldZ);
		BlockPos surface = new BlockPos(worldX, surfaceY, worldZ);
		return chunk.getBlockState(surface).is(Blocks.GRASS_BLOCK) ? surface : null;
	}

	/**
	 * These are the five blocks agedRoadbedState can produce, used to recognise laid roadbed.
	 */
	private static boolean isSpiralRoadbed(BlockState state) {
		return state.is(Blocks.COBBLESTONE)
				|| state.is(Blocks.MOSSY_COBBLESTONE)
				|| state.is(Blocks.CRACKED_STONE_BRICKS)
				|| state.is(Blocks.ANDESITE)
				|| state.is(Blocks.STONE_BRICKS);
	}

	/**
	 * Picks from a hash value in [0, 1) made with salt 2: below 0.50 coarse dirt, up to 0.76
	 * rooted dirt, up to 0.94 dirt and above that podzol, giving bands of 50, 26, 18 and 6
	 * hundredths.
	 */
	private static BlockState mouthTerrainState(long worldSeed, BlockPos position) {
		double variation = mouthTerrainUnit(worldSeed, position.getX(), position.getZ(), 2);
		if (variation < 0.50) {
			return Blocks.COARSE_DIRT.defaultBlockState();
		}
		if (variation < 0.76) {
			return Blocks.ROOTED_DIRT.defaultBlockState();
		}
		if (variation < 0.94) {
			return Blocks.DIRT.defaultBlockState();
		}
		return Blocks.PODZOL.defaultBlockState();
	}

	/**
	 * Hashes the seed, column and salt into a double in [0, 1). The products of the coordinates
	 * are xored in and mixed by two shift-xors around a multiply, then the top 53 bits are scaled
	 * by 2^-53. Different salts give separate value sets for the same column.
	 */
	private static double mouthTerrainUnit(long worldSeed, int x, int z, int salt) {
		long hash = worldSeed ^ x * 341873128712L ^ z * 132897987541L
				^ salt * -7046029254386353131L;
		hash ^= hash >>> 33;
		hash *= -49064778989728563L;
		hash ^= hash >>> 33;
		return (hash >>> 11) * 0x1.0p-53;
	}

	/**
	 * The weights sum to 1 and each part lies in [0, 1), so the result is in [0, 1). The parts are
	 * a broad 5-block grid, a finer 3-block grid and a per-column hash.
	 */
	private static double surfaceSoilNoise(long worldSeed, int x, int z) {
		double broad = interpolatedTerrainNoise(worldSeed, x, z, 5, 40);
		double detail = interpolatedTerrainNoise(worldSeed, x, z, 3, 41);
		double jagged = mouthTerrainUnit(worldSeed, x, z, 42);
		return broad * 0.55 + detail * 0.30 + jagged * 0.15;
	}

	/**
	 * Value noise: hashes the four grid corners around the cell and blends them with smoothstep
	 * weights. floorDiv and floorMod keep cells correct for negative coordinates; for example, x =
	 * -1 with a cell size of 5 is cell -1 at fraction 0.8.
	 */
	private static double interpolatedTerrainNoise(
			long worldSeed, int x, int z, int cellSize, int salt) {
		int cellX = Math.floorDiv(x, cellSize);
		int cellZ = Math.floorDiv(z, cellSize);
		double localX = Math.floorMod(x, cellSize) / (double) cellSize;
		double localZ = Math.floorMod(z, cellSize) / (double) cellSize;
		double smoothX = smoothStep(localX);
		double smoothZ = smoothStep(localZ);
		double northWest = mouthTerrainUnit(worldSeed, cellX, cellZ, salt);
		double northEast = mouthTerrainUnit(worldSeed, cellX + 1, cellZ, salt);
		double southWest = mouthTerrainUnit(worldSeed, cellX, cellZ + 1, salt);
		double southEast = mouthTerrainUnit(worldSeed, cellX + 1, cellZ + 1, salt);
		return lerp(lerp(northWest, northEast, smoothX),
				lerp(southWest, southEast, smoothX), smoothZ);
	}

	private static double lerp(double from, double to, double amount) {
		return from + (to - from) * amount;
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Cubic ease 3v² - 2v³ maps 0, 0.5 and 1 to themselves with zero slope at both ends, so fades
	 * start and stop smoothly; it expects input in [0, 1].
	 */
	private static double smoothStep(double value) {
		return value * value * (3.0 - 2.0 * value);
	}

	/**
	 * Replaces the floor layer of the 5 by 5 slice at floorY with aged stone, leaving bedrock.
	 * Overlapping slices of neighbouring points write the same block, because the state depends
	 * only on position.
	 */
	private static void placeSpiralRoadbed(ChunkAccess chunk, SpiralPoint point, long worldSeed) {
		for (int x = Math.max(0, point.x() - SPIRAL_TUNNEL_RADIUS);
				x <= Math.min(15, point.x() + SPIRAL_TUNNEL_RADIUS); x++) {
			for (int z = Math.max(0, point.z() - SPIRAL_TUNNEL_RADIUS);
					z <= Math.min(15, point.z() + SPIRAL_TUNNEL_RADIUS); z++) {
				BlockPos floor = new BlockPos(chunk.getPos().getBlockX(x), point.floorY(),
						chunk.getPos().getBlockZ(z));
				if (!chunk.getBlockState(floor).is(Blocks.BEDROCK)) {
					chunk.setBlockState(floor, agedRoadbedState(worldSeed, floor));
				}
			}
		}
	}

	/**
	 * Unlike mouthTerrainUnit, this hash also uses Y. Its low 4 bits choose among 16 cases: 3
	 * mossy cobblestone, 2 cracked stone bricks, 1 andesite, 1 stone bricks and 9 cobblestone. The
	 * same position always yields the same block, so placeSpiralRail restores the block under a
	 * rail exactly.
	 */
	private static BlockState agedRoadbedState(long worldSeed, BlockPos position) {
		long hash = worldSeed ^ position.getX() * 341873128712L
				^ position.getY() * 42317861L ^ position.getZ() * 132897987541L;
		hash ^= hash >>> 33;
		hash *= -49064778989728563L;
		hash ^= hash >>> 33;
		int variant = (int) (hash & 15L);
		return switch (variant) {
			case 0, 1, 2 -> Blocks.MOSSY_COBBLESTONE.defaultBlockState();
			case 3, 4 -> Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
			case 5 -> Blocks.ANDESITE.defaultBlockState();
			case 6 -> Blocks.STONE_BRICKS.defaultBlockState();
			default -> Blocks.COBBLESTONE.defaultBlockState();
		};
	}

	/**
	 * Clears a 3 by 3 area from 1 to 3 blocks above the floor around a path point, leaving
	 * bedrock.
	 */
	private static void clearSpiralRailSpace(ChunkAccess chunk, SpiralPoint point) {
		for (int x = Math.max(0, point.x() - 1); x <= Math.min(15, point.x() + 1); x++) {
			for (int z = Math.max(0, point.z() - 1); z <= Math.min(15, point.z() + 1); z++) {
				for (int y = point.floorY() + 1; y <= point.floorY() + 3; y++) {
					BlockPos position = new BlockPos(chunk.getPos().getBlockX(x), y,
							chunk.getPos().getBlockZ(z));
					if (!chunk.getBlockState(position).is(Blocks.BEDROCK)) {
						chunk.setBlockState(position, Blocks.AIR.defaultBlockState());
					}
				}
			}
		}
	}

	/**
	 * Adds a frame of two 3-high fence posts at the tunnel sides and a 5-block plank beam at
	 * floorY + 4 across the path. Frames go at level straight points at least 16 indices apart,
	 * and only where the whole frame is below the surface. Indices 2 to size - 3 keep the
	 * neighbours that isLevelStraight reads inside the list.
	 */
	private static void placeSpiralSupports(ChunkAccess chunk, List<SpiralPoint> path) {
		int lastSupport = -16;
		for (int index = 2; index < path.size() - 2; index++) {
			if (index - lastSupport < 16 || !isLevelStraight(path, index)) {
				continue;
			}
			SpiralPoint point = path.get(index);
			if (!isSupportBelowSurface(chunk, point)) {
				continue;
			}
			Direction direction = directionBetween(path.get(index - 1), point);
			// The frame lies across the direction of travel: for EAST or WEST, sideX is 0 and
			// sideZ is 1, so the posts stand 2 blocks north and south. Path points are in 2..13,
			// so these positions stay within 0..15.
			int sideX = direction.stepZ == 0 ? 0 : 1;
			int sideZ = direction.stepX == 0 ? 0 : 1;
			for (int side : new int[]{-1, 1}) {
				int supportX = point.x() + sideX * SPIRAL_TUNNEL_RADIUS * side;
				int supportZ = point.z() + sideZ * SPIRAL_TUNNEL_RADIUS * side;
				for (int y = point.floorY() + 1; y < point.floorY() + 4; y++) {
					chunk.setBlockState(new BlockPos(chunk.getPos().getBlockX(supportX), y,
							chunk.getPos().getBlockZ(supportZ)), Blocks.OAK_FENCE.defaultBlockState());
				}
			}
			for (int offset = -SPIRAL_TUNNEL_RADIUS; offset <= SPIRAL_TUNNEL_RADIUS; offset++) {
				int beamX = point.x() + sideX * offset;
				int beamZ = point.z() + sideZ * offset;
				chunk.setBlockState(new BlockPos(chunk.getPos().getBlockX(beamX), point.floorY() + 4,
						chunk.getPos().getBlockZ(beamZ)), Blocks.OAK_PLANKS.defaultBlockState());
			}
			lastSupport = index;
		}
	}

	/**
	 * True when the point and both neighbours share a floor Y and the direction does not change,
	 * so a frame never sits on a slope or in a bend.
	 */
	private static boolean isLevelStraight(List<SpiralPoint> path, int index) {
		SpiralPoint point = path.get(index);
		SpiralPoint previous = path.get(index - 1);
		SpiralPoint next = path.get(index + 1);
		return previous.floorY() == point.floorY()
				&& next.floorY() == point.floorY()
				&& directionBetween(previous, point) == directionBetween(point, next);
	}

	/**
	 * True only when the beam height, floorY + 4, is below the WORLD_SURFACE_WG height of every
	 * column in the slice.
	 */
	private static boolean isSupportBelowSurface(ChunkAccess chunk, SpiralPoint point) {
		int topY = point.floorY() + 4;
		for (int x = Math.max(0, point.x() - SPIRAL_TUNNEL_RADIUS);
				x <= Math.min(15, point.x() + SPIRAL_TUNNEL_RADIUS); x++) {
			for (int z = Math.max(0, point.z() - SPIRAL_TUNNEL_RADIUS);
					z <= Math.min(15, point.z() + SPIRAL_TUNNEL_RADIUS); z++) {
				int surfaceY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG,
						chunk.getPos().getBlockX(x), chunk.getPos().getBlockZ(z));
				if (topY >= surfaceY) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Lays the aged roadbed block under the rail again, since clearing for other points may have
	 * removed it. It then puts a rail of the shape railShape picks one block above the floor.
	 */
	private static void placeSpiralRail(ChunkAccess chunk, List<SpiralPoint> path, int index, long worldSeed) {
		SpiralPoint point = path.get(index);
		BlockPos railPos = new BlockPos(chunk.getPos().getBlockX(point.x()), point.floorY() + 1,
				chunk.getPos().getBlockZ(point.z()));
		BlockPos supportPos = railPos.below();
		if (!chunk.getBlockState(supportPos).is(Blocks.BEDROCK)) {
			chunk.setBlockState(supportPos, agedRoadbedState(worldSeed, supportPos));
		}
		if (!chunk.getBlockState(railPos).is(Blocks.BEDROCK)) {
			chunk.setBlockState(railPos, Blocks.AIR.defaultBlockState());
		}
		BlockState rail = Blocks.RAIL.defaultBlockState()
				.setValue(RailBlock.SHAPE, railShape(path, index));
		chunk.setBlockState(railPos, rail);
	}

	/**
	 * Chooses the rail shape from the neighbouring path points. A point whose previous neighbour
	 * is one block higher, which is every drop point, gets a rail ascending toward it. Otherwise
	 * the two directions pick a curve, and the ends or straight runs get a straight rail along the
	 * only or the next direction.
	 */
	private static RailShape railShape(List<SpiralPoint> path, int index) {
		SpiralPoint point = path.get(index);
		SpiralPoint previous = index > 0 ? path.get(index - 1) : null;
		SpiralPoint next = index + 1 < path.size() ? path.get(index + 1) : null;
		if (previous != null && previous.floorY() > point.floorY()) {
			return ascendingToward(directionBetween(point, previous));
		}
		if (next != null && next.floorY() > point.floorY()) {
			return ascendingToward(directionBetween(point, next));
		}
		Direction toPrevious = previous == null ? null : directionBetween(point, previous);
		Direction toNext = next == null ? null : directionBetween(point, next);
		if (toPrevious == null) {
			return straightRail(toNext);
		}
		if (toNext == null) {
			return straightRail(toPrevious);
		}
		// Directions point from this point to its neighbours, so a curve joining the north and
		// east neighbours is NORTH_EAST whichever side the path comes from.
		if (toPrevious == Direction.NORTH && toNext == Direction.EAST
				|| toPrevious == Direction.EAST && toNext == Direction.NORTH) {
			return RailShape.NORTH_EAST;
		}
		if (toPrevious == Direction.NORTH && toNext == Direction.WEST
				|| toPrevious == Direction.WEST && toNext == Direction.NORTH) {
			return RailShape.NORTH_WEST;
		}
		if (toPrevious == Direction.SOUTH && toNext == Direction.EAST
				|| toPrevious == Direction.EAST && toNext == Direction.SOUTH) {
			return RailShape.SOUTH_EAST;
		}
		if (toPrevious == Direction.SOUTH && toNext == Direction.WEST
				|| toPrevious == Direction.WEST && toNext == Direction.SOUTH) {
			return RailShape.SOUTH_WEST;
		}
		return straightRail(toNext);
	}

	/**
	 * Each ascending shape names the side the rail rises toward.
	 */
	private static RailShape ascendingToward(Direction direction) {
		return switch (direction) {
			case NORTH -> RailShape.ASCENDING_NORTH;
			case SOUTH -> RailShape.ASCENDING_SOUTH;
			case WEST -> RailShape.ASCENDING_WEST;
			case EAST -> RailShape.ASCENDING_EAST;
		};
	}

	private static RailShape straightRail(Direction direction) {
		return direction == Direction.EAST || direction == Direction.WEST
				? RailShape.EAST_WEST : RailShape.NORTH_SOUTH;
	}

	private static Direction directionBetween(HorizontalPoint from, HorizontalPoint to) {
		return directionBetween(from.x(), from.z(), to.x(), to.z());
	}

	private static Direction directionBetween(SpiralPoint from, SpiralPoint to) {
		return directionBetween(from.x(), from.z(), to.x(), to.z());
	}

	/**
	 * Gives the direction from one column to another, checking x first; for 4-neighbours exactly
	 * one axis differs. Equal points fall through to NORTH.
	 */
	private static Direction directionBetween(int fromX, int fromZ, int toX, int toZ) {
		if (toX > fromX) {
			return Direction.EAST;
		}
		if (toX < fromX) {
			return Direction.WEST;
		}
		if (toZ > fromZ) {
			return Direction.SOUTH;
		}
		return Direction.NORTH;
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * A local column of the chunk, 0..15 in x and z; path points are kept in 2..13.
	 */
	private record HorizontalPoint(int x, int z) {
	}

	/**
	 * A path column together with the Y of its roadbed floor; the tunnel and rail sit above it.
	 */
	private record SpiralPoint(int x, int z, int floorY) {
	}

	/**
	 * Horizontal unit steps in Minecraft's axes, where north is negative z and east is positive x.
	 */
	private enum Direction {
		NORTH(0, -1), SOUTH(0, 1), WEST(-1, 0), EAST(1, 0);

		private final int stepX;
		private final int stepZ;

		Direction(int stepX, int stepZ) {
			this.stepX = stepX;
			this.stepZ = stepZ;
		}
	}
}
