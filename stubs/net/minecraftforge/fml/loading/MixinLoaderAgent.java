// Stand-in of Forge's mod loader boot of Mixin (host of the mod), as a Java agent: it starts Mixin
// with the mixin configs named in the manifests on the class path (MixinConfigs), as an integrated
// client (both the client and the common mixins), and passes every host class through Mixin's
// transformer as it loads. A class that Mixin fails to transform stops the JVM with exit code 1,
// since the JVM would otherwise load it unmixed and say nothing.
package net.minecraftforge.fml.loading;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinLoaderAgent {
    /** The packages of the host classes, the only ones the mod's mixins target. */
    private static final String[] HOST_PACKAGES = {
            "net/minecraft/", "net/minecraftforge/", "net/mcreator/", "com/utilityjujutsumod/"
    };

    private MixinLoaderAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        Enumeration<URL> manifests = ClassLoader.getSystemResources("META-INF/MANIFEST.MF");
        while (manifests.hasMoreElements()) {
            try (InputStream in = manifests.nextElement().openStream()) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (configs != null) {
                    for (String config : configs.split(",")) {
                        Mixins.addConfiguration(config.trim());
                    }
                }
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((HostMixinService) MixinService.getService()).createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                    ProtectionDomain domain, byte[] bytes) {
                if (className == null || !isHostClass(className)) {
                    return null;
                }
                try {
                    String name = className.replace('/', '.');
                    return transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable failure) {
                    System.err.println("[MixinLoaderAgent] FATAL: mixins failed on " + className);
                    failure.printStackTrace();
                    System.err.flush();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }

    private static boolean isHostClass(String className) {
        for (String hostPackage : HOST_PACKAGES) {
            if (className.startsWith(hostPackage)) {
                return !className.startsWith("net/minecraftforge/fml/loading/");
            }
        }
        return false;
    }
}
