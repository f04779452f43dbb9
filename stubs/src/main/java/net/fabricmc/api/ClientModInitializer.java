// Stand-in de Fabric Loader: entrypoint "client" de un mod.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
