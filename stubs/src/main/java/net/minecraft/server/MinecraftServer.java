// Stand-in de Minecraft: el servidor del juego, destino de ExampleMixin.
package net.minecraft.server;

public class MinecraftServer {
	public void method_3735() {
	}
}
