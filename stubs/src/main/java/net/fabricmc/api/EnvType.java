// Stand-in de Fabric Loader: lado del juego (cliente o servidor).
package net.fabricmc.api;

public enum EnvType {
	CLIENT,
	SERVER
}
