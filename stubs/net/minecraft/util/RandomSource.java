// Stand-in for Minecraft's RandomSource (the game can't be had here), run on java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
	double nextDouble();

	static RandomSource create(long seed) {
		return new Random(seed)::nextDouble;
	}
}
