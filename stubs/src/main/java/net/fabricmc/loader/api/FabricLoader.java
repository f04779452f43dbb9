// Stand-in de Fabric Loader: acceso al cargador; lo implementa el host standin.Game.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;

public interface FabricLoader {
	/**
	 * Null before Game.launch, unlike Fabric Loader.
	 */
	static FabricLoader getInstance() {
		return standin.Game.instance;
	}

	Path getGameDir();

	Collection<ModContainer> getAllMods();
}
