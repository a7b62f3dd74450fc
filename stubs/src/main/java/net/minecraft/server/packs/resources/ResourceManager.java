// A stand-in for the Minecraft type ResourceManager, not the real one.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;

/** Client resources read from the classpath: NS:PATH is assets/NS/PATH. */
public class ResourceManager {
    public InputStream m_215595_(ResourceLocation id) throws IOException {
        String[] parts = id.toString().split(":", 2);
        InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream("assets/" + parts[0] + "/" + parts[1]);
        if (in == null) throw new FileNotFoundException(id.toString());
        return in;
    }
}
