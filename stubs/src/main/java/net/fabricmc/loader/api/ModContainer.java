// Stand-in de Fabric Loader: un mod cargado.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
	ModMetadata getMetadata();

	Path getRootPath();
}
