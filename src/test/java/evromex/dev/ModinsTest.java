/*
 * Runs the mod-copying entrypoint end to end: each test writes minimal mod jars into a temporary
 * game directory, runs the stub loader's launch on it, then inspects mods/modins. Copies are
 * expected in folders named id-version, with '+' and spaces in the version turned into
 * underscores, and the list file is rewritten on each launch, not appended to.
 */
package evromex.dev;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class ModinsTest {
	/**
	 * JUnit gives each test a fresh empty directory, so neither mods/ nor the modins output
	 * carries over from another test.
	 */
	@TempDir
	Path game;

	// Escribe en mods/ un jar que solo lleva su fabric.mod.json (comillas simples en lugar de dobles)
	private Path writeMod(String file, String json) throws IOException {
		Path jar = game.resolve("mods").resolve(file);
		Files.createDirectories(jar.getParent());
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(jar))) {
			zip.putNextEntry(new ZipEntry("fabric.mod.json"));
			zip.write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		}
		return jar;
	}

	@Test
	void startCopiesEveryLoadedModAndWritesTheList() throws Exception {
		Path sodium = writeMod("sodium.jar", "{'id':'sodium','version':'3.1+mc 1.20'}");
		Path lithium = writeMod("lithium.jar", "{'id':'lithium','version':'0.11'}");
		Game.launch(game);

		Path modins = game.resolve("mods/modins");
		assertArrayEquals(Files.readAllBytes(sodium), Files.readAllBytes(modins.resolve("sodium-3.1_mc_1.20/sodium.jar")));
		assertArrayEquals(Files.readAllBytes(lithium), Files.readAllBytes(modins.resolve("lithium-0.11/lithium.jar")));
		assertTrue(Files.exists(modins.resolve("modinscopier-1.0.0/source/fabric.mod.json")));
		try (var folders = Files.list(modins)) {
			// The stub loader also registers java, minecraft and fabricloader as mods, and none of
			// them may get a copy folder.
			assertTrue(folders.noneMatch(p -> p.getFileName().toString().matches("(java|minecraft|fabricloader)-.*")));
		}
		List<String> list = Files.readAllLines(modins.resolve("loaded_mods.txt"));
		// Two other lines precede the format header, so the exact header text is checked at index
		// 2.
		assertEquals("# Formato: id | nombre | version | ruta_original", list.get(2));
		assertTrue(list.contains("sodium | sodium | 3.1+mc 1.20 | " + sodium));
		assertTrue(Files.readString(modins.resolve("README.txt")).contains("\"modins\""));

		// Un segundo inicio reemplaza la copia y reescribe la lista
		writeMod("sodium.jar", "{'id':'sodium','name':'Sodium','version':'3.1+mc 1.20'}");
		Game.launch(game);
		assertArrayEquals(Files.readAllBytes(sodium), Files.readAllBytes(modins.resolve("sodium-3.1_mc_1.20/sodium.jar")));
		list = Files.readAllLines(modins.resolve("loaded_mods.txt"));
		assertEquals(1, list.stream().filter(l -> l.startsWith("sodium |")).count());
		assertTrue(list.contains("sodium | Sodium | 3.1+mc 1.20 | " + sodium));
	}

	@Test
	void aModThatFailsToCopyDoesNotStopTheOthers() throws Exception {
		writeMod("lithium.jar", "{'id':'lithium','version':'0.11'}");
		Path sodium = writeMod("sodium.jar", "{'id':'sodium','version':'1.0'}");
		Files.createDirectories(game.resolve("mods/modins"));
		// A plain file taking the folder's name makes copying lithium fail, yet sodium must still
		// be copied and lithium still listed.
		Files.writeString(game.resolve("mods/modins/lithium-0.11"), "no es una carpeta");
		Game.launch(game);

		assertFalse(Files.isDirectory(game.resolve("mods/modins/lithium-0.11")));
		assertArrayEquals(Files.readAllBytes(sodium), Files.readAllBytes(game.resolve("mods/modins/sodium-1.0/sodium.jar")));
		assertTrue(Files.readString(game.resolve("mods/modins/loaded_mods.txt")).contains("lithium | lithium | 0.11 | "));
	}
}
