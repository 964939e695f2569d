// Stand-in for Forge's mod loader: finds the mods on the classpath (the roots holding META-INF/mods.toml), constructs
// their @Mod classes, registers their client event subscribers, hands their voice chat plugins to the voice chat mod,
// fills the registries and loads their translations.
package net.minecraftforge.fml;

import de.maxhenkel.voicechat.Voicechat;
import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;

import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.locale.Language;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.RegisterEvent;

public class ModLoader {
    public static void load(boolean voicechat) throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        List<EventBus> modBuses = new ArrayList<>();
        List<Class<?>> plugins = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            for (String name : classNames(url.toURI())) {
                Class<?> type = Class.forName(name, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null) {
                    EventBus modBus = new EventBus(mod.value());
                    FMLJavaModLoadingContext.begin(modBus);
                    type.getConstructor().newInstance();
                    namespaces.add(mod.value());
                    modBuses.add(modBus);
                    System.out.println("[forge] Loaded mod " + mod.value() + " (" + name + ")");
                }
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                // Subscribers always go to the game bus here, and only when the client side is
                // listed, while Forge also honours a bus choice that sends them to the mod's bus.
                if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                    MinecraftForge.EVENT_BUS.register(type);
                }
                if (type.isAnnotationPresent(ForgeVoicechatPlugin.class)) {
                    plugins.add(type);
                }
            }
        }
        if (voicechat) {
            Voicechat.load(plugins);
        }
        // Only a register event reaches the mod buses here, while Forge also posts setup and other
        // lifecycle events to them.
        modBuses.forEach(modBus -> modBus.post(new RegisterEvent()));
        Language.load(namespaces);
        for (SimpleChannel channel : NetworkRegistry.CHANNELS) {
            System.out.println("[forge] Network channel " + channel.name() + " with " + channel.packetCount() + " packets");
        }
    }

    // The classes of the folder or jar that holds META-INF/mods.toml
    private static List<String> classNames(URI modsToml) throws Exception {
        if ("jar".equals(modsToml.getScheme())) {
            try {
                FileSystems.newFileSystem(modsToml, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
            }
        }
        Path root = Path.of(modsToml).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            return files.map(file -> root.relativize(file).toString())
                    .filter(file -> file.endsWith(".class") && !file.endsWith("module-info.class"))
                    .map(file -> file.substring(0, file.length() - ".class".length()).replace('/', '.'))
                    .sorted()
                    .toList();
        }
    }
}
