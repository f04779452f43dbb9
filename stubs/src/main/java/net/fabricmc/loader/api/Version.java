// Stand-in de Fabric Loader: la versión de un mod.
package net.fabricmc.loader.api;

public interface Version {
	String getFriendlyString();
}
