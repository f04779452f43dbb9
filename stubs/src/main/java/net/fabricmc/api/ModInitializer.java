// Stand-in de Fabric Loader: entrypoint "main" de un mod.
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
