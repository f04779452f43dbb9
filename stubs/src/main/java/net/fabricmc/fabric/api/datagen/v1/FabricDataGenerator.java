// Stand-in de Fabric API: el generador de datos.
package net.fabricmc.fabric.api.datagen.v1;

public class FabricDataGenerator {
}
