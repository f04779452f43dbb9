// Stand-in del juego con Fabric Loader: busca los mods y ejecuta sus entrypoints (sin mixins ni datagen).
package standin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public class Game implements FabricLoader {
	public static FabricLoader instance;

	private final Path gameDir;
	private final List<ModContainer> mods = new ArrayList<>();
	private final List<JsonObject> jsons = new ArrayList<>();

	private Game(Path gameDir) {
		this.gameDir = gameDir.toAbsolutePath().normalize();
	}

	public static void main(String[] args) throws Exception {
		launch(Path.of(args.length > 0 ? args[0] : "."));
	}

	public static void launch(Path gameDir) throws Exception {
		Game game = new Game(gameDir);
		Path own = Path.of(Game.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		game.mods.add(new Mod("java", "java", System.getProperty("java.version"), Path.of(System.getProperty("java.home"))));
		game.mods.add(new Mod("minecraft", "minecraft", "1.0.0", own));
		game.mods.add(new Mod("fabricloader", "fabricloader", "1.0.0", own));

		// Mods en el class path: una carpeta (desarrollo) o un jar
		ClassLoader parent = Thread.currentThread().getContextClassLoader();
		for (URL url : Collections.list(parent.getResources("fabric.mod.json"))) {
			Path root = url.getProtocol().equals("jar")
					? Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())
					: Path.of(url.toURI()).getParent();
			game.add(url, root);
		}

		// Jars directamente en mods/ (sin subcarpetas, así mods/modins no se carga)
		List<URL> urls = new ArrayList<>();
		Path modsDir = game.gameDir.resolve("mods");
		if (Files.isDirectory(modsDir)) {
			try (Stream<Path> files = Files.list(modsDir)) {
				for (Path jar : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".jar")).sorted()::iterator) {
					try {
						game.add(new URL("jar:" + jar.toUri() + "!/fabric.mod.json"), jar);
						urls.add(jar.toUri().toURL());
					} catch (FileNotFoundException e) {
						// Un jar sin fabric.mod.json no es un mod
					}
				}
			}
		}

		instance = game;
		ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), parent);
		for (String kind : List.of("main", "client")) {
			for (JsonObject json : game.jsons) {
				JsonObject entrypoints = json.getAsJsonObject("entrypoints");
				JsonArray classes = entrypoints == null ? null : entrypoints.getAsJsonArray(kind);
				if (classes == null) continue;
				for (JsonElement name : classes) {
					// Only plain class-name strings are read here, unlike Fabric Loader, which
					// also accepts entrypoint objects with "adapter" and "value" and member
					// references such as Class::field; in this stub an object entry makes
					// getAsString throw.
					Object entrypoint = Class.forName(name.getAsString(), true, loader).getDeclaredConstructor().newInstance();
					if (kind.equals("main")) ((ModInitializer) entrypoint).onInitialize();
					else ((ClientModInitializer) entrypoint).onInitializeClient();
				}
			}
		}
	}

	// Lee id, nombre y versión de un fabric.mod.json
	private void add(URL url, Path root) throws IOException {
		JsonObject json;
		URLConnection connection = url.openConnection();
		connection.setUseCaches(false); // un jar reescrito entre dos inicios se lee de nuevo
		try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			json = JsonParser.parseReader(reader).getAsJsonObject();
		}
		String id = json.get("id").getAsString();
		String name = json.has("name") ? json.get("name").getAsString() : id;
		mods.add(new Mod(id, name, json.get("version").getAsString(), root));
		jsons.add(json);
	}

	@Override
	public Path getGameDir() {
		return gameDir;
	}

	@Override
	public Collection<ModContainer> getAllMods() {
		return mods;
	}

	// Como en Fabric Loader, la raíz de un mod en un jar es la raíz de adentro del jar; el jar es su origen
	private record Mod(String getId, String getName, String version, Path getRootPath, Path origin) implements ModContainer, ModMetadata, ModOrigin {
		Mod(String id, String name, String version, Path origin) throws IOException {
			this(id, name, version, Files.isDirectory(origin) ? origin : FileSystems.newFileSystem(origin).getPath("/"), origin);
		}

		@Override
		public ModMetadata getMetadata() {
			return this;
		}

		@Override
		public ModOrigin getOrigin() {
			return this;
		}

		@Override
		public Kind getKind() {
			return Kind.PATH;
		}

		@Override
		public List<Path> getPaths() {
			return List.of(origin);
		}

		@Override
		public Version getVersion() {
			return () -> version;
		}
	}
}
