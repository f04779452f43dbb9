/*
 * Creates a mods/modins folder under the game directory when the game starts, writes a README and
 * a loaded_mods.txt inventory there, then copies each loaded mod's jar or folder into its own
 * subfolder named from the mod's id and version. A failure on one mod is logged and the loop goes
 * on to the next; a failure before the loop is logged and skips all copying. Helpers that read
 * metadata fall back to "unknown" on any Throwable, so logging and the inventory never break on
 * bad metadata.
 */
package evromex.dev;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Modins implements ModInitializer {
	/**
	 * Also used as the SLF4J logger name.
	 */
	public static final String MOD_ID = "modinscopier";

	// Carpeta principal modins
	private static final String MODINS_FOLDER = "modins";

	// Destino dentro de /mods/modins
	private static final boolean DEST_INSIDE_MODS = true;

	private static final boolean PREVENT_LOADING_COPIES = false;

	// Copiar también los mods que están como carpetas
	private static final boolean COPY_DIRECTORY_SOURCES = true;

	// Saltear mods “del sistema”/generados
	private static final Set<String> SKIP_MOD_IDS = Set.of(
			"minecraft",
			"java",
			"fabricloader"
	);

	private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		// Esto se ejecuta al iniciar el juego.
		try {
			// Normalizing here keeps destRoot in canonical form for the prefix checks in
			// copyLoadedMod.
			Path gameDir = FabricLoader.getInstance().getGameDir().toAbsolutePath().normalize();
			Path modsDir = gameDir.resolve("mods");
			Path destRoot = modsDir.resolve(MODINS_FOLDER);

			// Must run before the README and inventory writes, which open files inside this
			// folder; it does nothing if the folder already exists.
			Files.createDirectories(destRoot);

			// README explicando
			writeReadme(destRoot);

			// Archivo de inventario
			writeLoadedModsList(destRoot);

			// Copiar todos los mods cargados
			for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
				// A try per mod means one bad mod is logged and the rest are still copied.
				try {
					copyLoadedMod(mod, destRoot);
				} catch (Exception e) {
					// safeModId is used because the failure may have come from reading that same
					// metadata.
					LOGGER.error("[ModInsCopier] Error copiando el mod '{}'", safeModId(mod), e);
				}
			}

			LOGGER.info("[ModInsCopier] Copia de mods cargados terminada en: {}", destRoot);
		} catch (Exception e) {
			// Reached when creating the folder or writing either text file fails, so no mod is
			// copied.
			LOGGER.error("[ModInsCopier] No se pudo ejecutar la copia de mods", e);
		}
	}

	/**
	 * Returns "unknown" instead of throwing, so the error log call in onInitialize cannot fail
	 * itself.
	 */
	private static String safeModId(ModContainer mod) {
		try {
			return mod.getMetadata().getId();
		} catch (Throwable t) {
			return "unknown";
		}
	}

	/**
	 * Finds where the mod was loaded from, skips system ids and unsafe paths, then copies into
	 * destRoot/<id-version>/. A mod "foo" with version "1.2+build" goes to "foo-1.2_build".
	 */
	private void copyLoadedMod(ModContainer mod, Path destRoot) throws IOException {
		ModMetadata meta = mod.getMetadata();
		String id = meta.getId();

		// Saltar mods del sistema/generados
		if (SKIP_MOD_IDS.contains(id)) return;

		// Ruta real del mod cargado (origen: el .jar o la carpeta) => donde está cargado realmente
		Path source = mod.getOrigin().getKind() == ModOrigin.Kind.PATH ? mod.getOrigin().getPaths().get(0) : mod.getRootPath();
		// PATH origins use their first listed path; other origins use the root path, which may be
		// null.
		if (source == null) return;

		// Normalized so the startsWith checks below compare paths without "." or ".." segments.
		source = source.toAbsolutePath().normalize();

		// Paths that do not exist on disk can't be copied, so they are logged at debug level only.
		if (!Files.exists(source)) {
			LOGGER.debug("[ModInsCopier] El mod '{}' no tiene una ruta de archivo existente: {}", id, source);
			return;
		}

		// Evitar copiar si el mod está dentro de la carpeta destino o la contiene
		Path destRootAbs = destRoot.toAbsolutePath().normalize();
		// Skips anything already inside destRoot, so copies from an earlier run are not copied
		// again.
		if (source.startsWith(destRootAbs)) return;
		// Skips a source that contains destRoot, since walking it would descend into its own
		// output.
		if (destRootAbs.startsWith(source)) return;

		// Evitar java runtime
		String javaHome = System.getProperty("java.home");
		if (javaHome != null) {
			Path javaHomePath = Path.of(javaHome).toAbsolutePath().normalize();
			// Skips anything under the running JVM's java.home.
			if (source.startsWith(javaHomePath)) return;
		}

		String version = versionString(meta);

		// Subcarpeta con id + versión
		String folderName = sanitize(id + "-" + version);
		Path targetDir = destRoot.resolve(folderName);
		Files.createDirectories(targetDir);

		// Folder mods are mirrored under a "source" subfolder; single files keep their own name.
		if (Files.isDirectory(source)) {
			Path target = targetDir.resolve("source");
			copyDirectory(source, target, false);
			LOGGER.info("[ModInsCopier] Copiado mod '{}' (carpeta) desde {} hacia {}", id, source, target);
		} else {
			String fileName = source.getFileName().toString();
			// REPLACE_EXISTING at the copy below makes a rerun overwrite the earlier copy.
			Path target = targetDir.resolve(fileName);

			// Asegurar que el destino existe
			if (target.getParent() != null) Files.createDirectories(target.getParent());

			// Se copia sin renombrar
			Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);

			LOGGER.info("[ModInsCopier] Copiado mod '{}' desde {} hacia {}", id, source, target);
		}
	}

	private static String versionString(ModMetadata meta) {
		try {
			return meta.getVersion().getFriendlyString();
		} catch (Throwable t) {
			return "unknown";
		}
	}

	/**
	 * Writes one line per loaded mod, including the ids that copyLoadedMod skips, and replaces the
	 * file on each run.
	 */
	private void writeLoadedModsList(Path destRoot) throws IOException {
		Path file = destRoot.resolve("loaded_mods.txt");
		List<String> lines = new ArrayList<>();
		lines.add("# Mods cargados detectados por ModInsCopier");
		lines.add("# Fecha: " + Instant.now());
		lines.add("# Formato: id | nombre | version | ruta_original");

		for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
			try {
				ModMetadata meta = mod.getMetadata();
				String id = meta.getId();
				// String.valueOf turns a null name into "null" instead of throwing.
				String name = String.valueOf(meta.getName());
				String version = versionString(meta);
				String sourcePath = "unknown";
				// The inner try keeps id, name and version in the row even when the path lookup
				// fails.
				try {
					Path p = mod.getOrigin().getKind() == ModOrigin.Kind.PATH ? mod.getOrigin().getPaths().get(0) : mod.getRootPath();
					if (p != null) sourcePath = p.toAbsolutePath().normalize().toString();
				} catch (Throwable ignored) {}

				lines.add(id + " | " + name + " | " + version + " | " + sourcePath);
			} catch (Throwable t) {
				// A row that fails as a whole is still recorded, with the exception's toString.
				lines.add("unknown | unknown | unknown | error: " + t);
			}
		}

		Files.write(file, lines, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
	}

	private void writeReadme(Path destRoot) throws IOException {
		String text =
				"Carpeta generada por ModInsCopier.\n\n" +
						"Los mods se copian aquí tal cual (como archivos .jar normales).\n\n" +
						"IMPORTANTE:\n" +
						"Como los archivos están como .jar normales, Fabric los detectará\n" +
						"y los cargará en el próximo inicio del juego.\n\n" +
						"Si Minecraft falla al abrir por \"Duplicate mod ID\",\n" +
						"simplemente borra esta carpeta \"" + MODINS_FOLDER + "\" para solucionarlo.\n";
		// CREATE with TRUNCATE_EXISTING replaces any README left by an earlier run.
		Files.writeString(destRoot.resolve("README.txt"), text, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
	}

	/**
	 * Walks source and recreates its tree under target, copying each file with its name unchanged.
	 */
	private static void copyDirectory(Path source, Path target, boolean disableLoadableFiles) throws IOException {
		Files.createDirectories(target);

		Files.walkFileTree(source, new SimpleFileVisitor<>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				Path rel = source.relativize(dir);
				// The root relativizes to an empty path and maps to target itself; resolving by
				// string lets source and target belong to different file systems.
				Path dest = rel.toString().isEmpty() ? target : target.resolve(rel.toString());
				Files.createDirectories(dest);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Path rel = source.relativize(file);
				Path relParent = rel.getParent();
				Path relFileName = rel.getFileName();
				String fileName = (relFileName == null) ? file.getFileName().toString() : relFileName.toString();
				// Files directly under source have no relative parent and land in target.
				Path destDir = relParent == null ? target : target.resolve(relParent.toString());
				// Ensures the parent exists even if preVisitDirectory did not create it.
				Files.createDirectories(destDir);
				Path dest = destDir.resolve(fileName);

				// IMPORTANTE: copiar sin renombrar (para que el jar quede cargable)
				Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFileFailed(Path file, IOException exc) {
				// Unreadable entries are skipped so one failure doesn't end the walk.
				return FileVisitResult.CONTINUE;
			}
		});
	}

	/**
	 * Replaces each character outside letters, digits, '.', '_' and '-' with '_': "foo bar-1.0+x"
	 * becomes "foo_bar-1.0_x"; null or empty gives "unknown".
	 */
	private static String sanitize(String input) {
		if (input == null || input.isEmpty()) return "unknown";
		return input.replaceAll("[^a-zA-Z0-9._-]", "_");
	}
}
