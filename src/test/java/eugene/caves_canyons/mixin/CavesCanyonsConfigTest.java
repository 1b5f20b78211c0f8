package eugene.caves_canyons.mixin;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The config is read once per JVM, and Surefire gives this class a JVM of its own. */
class CavesCanyonsConfigTest {
	@Test
	void falseInTheConfigFileStopsTheCarving() throws Exception {
		Path file = Path.of("config", "caves_canyons.json");
		Files.createDirectories(file.getParent());
		// Must be written before CavesCanyonsConfig first loads in this JVM, or the default stays.
		Files.writeString(file, "{\"spiralMineAccessEnabled\": false}");
		try {
			SpiralMineAccessTest.assertUnchanged(
					CavesCanyonsExample.chunks(SpiralMineAccessTest.SURFACE_Y, "plains"),
					SpiralMineAccessTest.CENTRE, SpiralMineAccessTest.MINESHAFT_Y);
		} finally {
			// Removed so later runs and other classes in the same directory see the default.
			Files.delete(file);
		}
	}
}
