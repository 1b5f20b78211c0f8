// Stand-in for the game and its loader, which can't be had here: builds a 3x3 region of stand-in
// chunks, runs the generator's carvers on the centre one and then, as Mixin would, the handler of
// each mixin that fabric.mod.json names.
package eugene.caves_canyons.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.structures.MineshaftStructure;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class CavesCanyonsExample {
	/** Arguments: world seed, surface Y, the mineshaft piece's min Y, biome (plains, ocean or river). */
	public static void main(String[] args) throws Exception {
		long seed = Long.parseLong(args[0]);
		List<ChunkAccess> chunks = chunks(Integer.parseInt(args[1]), args[3]);
		List<Map<BlockPos, BlockState>> before = chunks.stream().map(CavesCanyonsExample::blocks).toList();
		generate(seed, chunks, new StructureManager(List.of(
				mineshaft(new ChunkPos(0, 0), Integer.parseInt(args[2])))));
		List<String> rails = new ArrayList<>();
		for (int index = 0; index < chunks.size(); index++) {
			Map<String, Integer> changed = new TreeMap<>();
			Map<BlockPos, BlockState> old = before.get(index);
			blocks(chunks.get(index)).forEach((pos, state) -> {
				if (!state.equals(old.get(pos))) {
					changed.merge(state.block().toString(), 1, Integer::sum);
				}
				if (state.is(Blocks.RAIL)) {
					rails.add(pos.getX() + " " + pos.getY() + " " + pos.getZ() + " "
							+ state.getValue(RailBlock.SHAPE));
				}
			});
			ChunkPos pos = chunks.get(index).getPos();
			System.out.println("chunk " + pos.x() + " " + pos.z() + " changed: "
					+ (changed.isEmpty() ? "nothing" : changed));
		}
		System.out.println("rails, top to bottom:");
		rails.forEach(System.out::println);
	}

	/** The 3x3 chunks around chunk 0 0: bedrock at y -64, stone, grass at the surface Y. */
	static List<ChunkAccess> chunks(int surfaceY, String biome) {
		Set<TagKey<Biome>> tags = switch (biome) {
			case "ocean" -> Set.of(BiomeTags.IS_OCEAN);
			case "river" -> Set.of(BiomeTags.IS_RIVER);
			default -> Set.of();
		};
		List<ChunkAccess> chunks = new ArrayList<>();
		for (int chunkX = -1; chunkX <= 1; chunkX++) {
			for (int chunkZ = -1; chunkZ <= 1; chunkZ++) {
				ChunkAccess chunk = new ChunkAccess(new ChunkPos(chunkX, chunkZ), new Holder<>(tags));
				for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getBlockX(15); x++) {
					for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getBlockZ(15); z++) {
						for (int y = chunk.getMinY(); y <= surfaceY; y++) {
							Block block = y == chunk.getMinY() ? Blocks.BEDROCK
									: y == surfaceY ? Blocks.GRASS_BLOCK : Blocks.STONE;
							chunk.setBlockState(new BlockPos(x, y, z), block.defaultBlockState());
						}
					}
				}
				chunks.add(chunk);
			}
		}
		return chunks;
	}

	/** A mineshaft start owned by the given chunk, its first piece in chunk 0 0 from min Y up. */
	static StructureStart mineshaft(ChunkPos owner, int minY) {
		return new StructureStart(new MineshaftStructure(), owner,
				List.of(new StructurePiece(new BoundingBox(3, minY, 5, 11, minY + 3, 10))));
	}

	/** The game's part: carvers on chunk 0 0 (the middle of the 3x3), then Mixin's RETURN handlers. */
	static void generate(long seed, List<ChunkAccess> chunks, StructureManager structures)
			throws Exception {
		WorldGenRegion region = new WorldGenRegion(chunks);
		ChunkAccess chunk = region.getChunk(0, 0);
		// The stand-in generator ignores the random state and the biome manager.
		new NoiseBasedChunkGenerator().applyCarvers(region, seed, null, null, structures, chunk);
		// Mixin merges each mixin into the generator; an anonymous subclass stands in for that.
		Object generator = new NoiseBasedChunkGeneratorMixin() {
		};
		for (JsonElement config : json("fabric.mod.json").getAsJsonArray("mixins")) {
			JsonObject mixins = json(config.getAsString());
			for (JsonElement name : mixins.getAsJsonArray("mixins")) {
				Class<?> mixin = Class.forName(
						mixins.get("package").getAsString() + "." + name.getAsString());
				for (Method handler : mixin.getDeclaredMethods()) {
					Inject inject = handler.getAnnotation(Inject.class);
					if (inject != null && List.of(inject.method()).contains("applyCarvers")
							&& inject.at()[0].value().equals("RETURN")) {
						handler.setAccessible(true);
						handler.invoke(generator, region, seed, null, null, structures, chunk,
								new CallbackInfo("applyCarvers", false));
					}
				}
			}
		}
	}

	/** The chunk's blocks from the top down. */
	static Map<BlockPos, BlockState> blocks(ChunkAccess chunk) {
		Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
		for (int y = chunk.getMaxY(); y >= chunk.getMinY(); y--) {
			for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getBlockZ(15); z++) {
				for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getBlockX(15); x++) {
					BlockPos pos = new BlockPos(x, y, z);
					blocks.put(pos, chunk.getBlockState(pos));
				}
			}
		}
		return blocks;
	}

	private static JsonObject json(String resource) throws Exception {
		try (Reader reader = new InputStreamReader(
				CavesCanyonsExample.class.getResourceAsStream("/" + resource))) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}
}
