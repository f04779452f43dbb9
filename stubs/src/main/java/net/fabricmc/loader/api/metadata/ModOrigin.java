// Stand-in de Fabric Loader: de dónde se cargó un mod (el .jar o la carpeta).
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

public interface ModOrigin {
	Kind getKind();

	List<Path> getPaths();

	enum Kind {
		/**
		 * Fabric Loader also has NESTED and UNKNOWN.
		 */
		PATH
	}
}
