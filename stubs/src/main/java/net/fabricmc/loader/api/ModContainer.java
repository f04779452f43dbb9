// Stand-in de Fabric Loader: un mod cargado.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public interface ModContainer {
	ModMetadata getMetadata();

	Path getRootPath();

	ModOrigin getOrigin();
}
