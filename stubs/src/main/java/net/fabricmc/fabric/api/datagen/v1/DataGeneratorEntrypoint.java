// Stand-in de Fabric API: entrypoint "fabric-datagen" (el host standin no lo ejecuta).
package net.fabricmc.fabric.api.datagen.v1;

public interface DataGeneratorEntrypoint {
	void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator);
}
