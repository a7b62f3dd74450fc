// A stand-in for the Minecraft type SoundManager, not the real one.
package net.minecraft.client.sounds;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

/** Plays nothing aloud: each play is recorded and printed. Known sounds are the ids that assets/NS/sounds.json files on the classpath define. */
public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    private final Map<String, Boolean> namespaces = new HashMap<>();
    private final Map<String, WeighedSoundEvents> known = new HashMap<>();

    public void m_120367_(SoundInstance sound) {
        played.add(sound);
        System.out.println("[sound] " + sound);
    }

    public WeighedSoundEvents m_120384_(ResourceLocation id) {
        String[] parts = id.toString().split(":", 2);
        // Each namespace's sounds.json is read once from the classpath, and a missing or bad one
        // is never retried; the game loads sound definitions from resource packs on reload.
        namespaces.computeIfAbsent(parts[0], this::load);
        return known.get(id.toString());
    }

    private boolean load(String namespace) {
        try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/sounds.json")) {
            if (in == null) return false;
            JsonObject sounds = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, ?> entry : sounds.entrySet())
                known.put(namespace + ":" + entry.getKey(), new WeighedSoundEvents(namespace + ":" + entry.getKey()));
            return true;
        } catch (Exception error) {
            return false;
        }
    }
}
