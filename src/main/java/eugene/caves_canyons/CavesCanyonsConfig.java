package eugene.caves_canyons;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Read once from config/caves_canyons.json under the game directory, a JSON object whose keys are
 * the field names. A missing file or key keeps the default.
 */
public final class CavesCanyonsConfig {
	private static final Path FILE = Path.of("config", "caves_canyons.json");
	/**
	 * Declared after FILE on purpose: static fields initialise in text order, and load() reads
	 * FILE.
	 */
	private static final CavesCanyonsConfig INSTANCE = load();

	public boolean spiralMineAccessEnabled = true;

	public static CavesCanyonsConfig get() {
		return INSTANCE;
	}

	private static CavesCanyonsConfig load() {
		// FILE is relative, so this checks the process's working directory.
		if (!Files.exists(FILE)) {
			return new CavesCanyonsConfig();
		}
		try (Reader reader = Files.newBufferedReader(FILE)) {
			return new Gson().fromJson(reader, CavesCanyonsConfig.class);
		} catch (IOException exception) {
			// Thrown during class initialisation, this makes the first get() fail with
			// ExceptionInInitializerError.
			throw new UncheckedIOException(exception);
		}
	}
}
