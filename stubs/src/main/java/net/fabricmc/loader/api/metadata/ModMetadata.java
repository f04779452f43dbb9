// Stand-in de Fabric Loader: los datos de fabric.mod.json de un mod.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
	String getId();

	String getName();

	Version getVersion();
}
