// Stand-in de Minecraft: el cliente del juego (nombre intermediario), destino de ExampleClientMixin.
package net.minecraft;

public class class_310 {
	public void method_1514() {
	}
}
