// Stand-in de Fabric Loader: marca una clase como exclusiva de un lado del juego.
package net.fabricmc.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Environment {
	EnvType value();
}
