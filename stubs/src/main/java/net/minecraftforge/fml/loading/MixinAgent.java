// A stand-in for Forge's mixin launch (a java agent here), not the real one.
package net.minecraftforge.fml.loading;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.MixinService;

/** Starts the real Mixin before the game classes load and passes every class through its transformer. */
public final class MixinAgent {
    private static boolean started;

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) { agentmain(args, inst); }

    public static synchronized void agentmain(String args, Instrumentation inst) {
        if (started) return;
        started = true;
        MixinBootstrap.init();
        for (String config : configs()) Mixins.addConfiguration(config);
        MixinHostService service = (MixinHostService) MixinService.getService();
        service.phases.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = service.internal(IMixinTransformerFactory.class).createTransformer();
        // Every class from a non-bootstrap loader outside the skipped packages passes through
        // Mixin here, whereas Forge runs Mixin as a ModLauncher transformation service inside its
        // own transforming class loader.
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/asm/")
                        || name.startsWith("java/") || name.startsWith("javax/") || name.startsWith("jdk/") || name.startsWith("sun/")
                        || name.startsWith("com/sun/")) return null;
                try {
                    String dotted = name.replace('/', '.');
                    return transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable t) {
                    t.printStackTrace(); // the JVM would swallow it
                    return null;
                }
            }
        });
    }

    /** The configs a jar's manifest names (MixinConfigs), and every *.mixins.json at a mod folder's root (one with META-INF/mods.toml). */
    static Set<String> configs() {
        Set<String> configs = new LinkedHashSet<>();
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            for (URL url : Collections.list(loader.getResources("META-INF/MANIFEST.MF"))) {
                try (InputStream in = url.openStream()) {
                    String names = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                    if (names != null) for (String n : names.split(",")) if (!n.isBlank()) configs.add(n.trim());
                }
            }
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                if (!url.getProtocol().equals("file")) continue;
                Path root = Path.of(url.toURI()).getParent().getParent();
                try (DirectoryStream<Path> dir = Files.newDirectoryStream(root, "*.mixins.json")) {
                    for (Path p : dir) configs.add(p.getFileName().toString());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the mixin configs", e);
        }
        return configs;
    }
}
