// Stand-in for the mod loaders' weaving (Fabric Loader, NeoForge): a Java agent that boots the real Mixin
// library with its own service and applies the mixin configs named in its argument to classes as they load.
package standin.loader;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinAgent implements ClassFileTransformer {
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/", "com/google/",
        "standin/loader/", "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/maven/", "org/slf4j/"
    };

    public static void premain(String configs, Instrumentation instrumentation) {
        MixinBootstrap.init();
        for (String config : (configs == null ? "seamlesschunks.mixins.json" : configs).split(",")) {
            Mixins.addConfiguration(config);
        }
        AgentMixinService.enterPhase(MixinEnvironment.Phase.INIT);
        AgentMixinService.enterPhase(MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new MixinAgent());
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || redefined != null || name == null || isSkipped(name)) {
            return null;
        }
        String className = name.replace('/', '.');
        try {
            return AgentMixinService.transformer().transformClassBytes(className, className, bytes);
        } catch (Throwable failure) {
            // The JVM would drop this and load the class unwoven: stop the game as a loader does.
            System.err.println("[Mixin agent] Failed to weave " + className);
            failure.printStackTrace();
            Runtime.getRuntime().halt(70);
            return null;
        } finally {
            AgentMixinService.markLoaded(className);
        }
    }

    private static boolean isSkipped(String name) {
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
