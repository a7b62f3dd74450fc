// A stand-in for Forge's mod loading, not the real one.
package net.minecraftforge.fml.loading;

import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/** Loads the mods on the classpath the way Forge does, for the client dist. */
public final class ModLoader {
    /** What the mods registered for the client: key mappings and entity renderers. */
    public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    public static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERERS = new LinkedHashMap<>();
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;", SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private ModLoader() {}

    /** Every classpath root with META-INF/mods.toml: its @Mod classes are constructed with their mod bus, its subscribers registered, then the registrations fired. */
    public static void load() {
        ClassLoader loader = ModLoader.class.getClassLoader();
        Map<String, IEventBus> buses = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                Path root = url.getProtocol().equals("jar")
                        ? FileSystems.newFileSystem(Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())).getPath("/")
                        : Path.of(url.toURI()).getParent().getParent();
                Set<String> ids = new LinkedHashSet<>();
                // Mod ids come from a regex over the [[mods]] blocks rather than a TOML parser as
                // in Forge, so an id only counts when modId="..." starts its own line.
                for (String section : Files.readString(root.resolve("META-INF/mods.toml")).split("\\[\\[")) {
                    Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(section);
                    if (section.startsWith("mods]]") && m.find()) ids.add(m.group(1));
                }
                List<String> mods = new ArrayList<>(), subscribers = new ArrayList<>();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) scan(Files.readAllBytes(p), mods, subscribers);
                }
                String first = null;
                for (String name : mods) {
                    Class<?> type = Class.forName(name, true, loader);
                    String id = type.getAnnotation(Mod.class).value();
                    if (!ids.contains(id)) continue;
                    if (first == null) first = id;
                    IEventBus bus = new EventBus();
                    buses.put(id, bus);
                    new FMLJavaModLoadingContext(bus);
                    type.getDeclaredConstructor().newInstance();
                }
                for (String name : subscribers) {
                    Class<?> type = Class.forName(name, true, loader);
                    Mod.EventBusSubscriber s = type.getAnnotation(Mod.EventBusSubscriber.class);
                    IEventBus modBus = buses.get(s.modid().isEmpty() ? first : s.modid());
                    if (!Arrays.asList(s.value()).contains(Dist.CLIENT) || modBus == null) continue;
                    (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                }
            }
        } catch (InvocationTargetException e) {
            // A failing mod constructor or class lookup ends loading with an exception here,
            // whereas Forge gathers such failures into its loading error report.
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        // RegisterEvent fires for only these three registries, in this order, whereas Forge fires
        // it for every registry, so a DeferredRegister for another registry, such as blocks, gets
        // no event from this loader.
        for (IEventBus bus : buses.values()) {
            bus.post(new RegisterEvent(ForgeRegistries.SOUND_EVENTS));
            bus.post(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
            bus.post(new RegisterEvent(ForgeRegistries.ITEMS));
        }
        for (IEventBus bus : buses.values()) {
            bus.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
            bus.post(new EntityRenderersEvent.RegisterRenderers(RENDERERS));
        }
    }

    /** Reads a class file's annotations without loading it. */
    private static void scan(byte[] bytes, List<String> mods, List<String> subscribers) {
        ClassReader reader = new ClassReader(bytes);
        String name = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (desc.equals(MOD)) mods.add(name);
                if (desc.equals(SUBSCRIBER)) subscribers.add(name);
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
