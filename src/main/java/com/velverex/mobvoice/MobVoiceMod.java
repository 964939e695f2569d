/*
 * Sets the mod up when the loader constructs it: the item register is hooked onto the mod event
 * bus so the voice recorder item is created during registry setup, the packet channel is set up,
 * and the game event handler is subscribed to the Forge event bus.
 */
package com.velverex.mobvoice;

import com.velverex.mobvoice.network.MobVoiceNetwork;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(MobVoiceMod.MOD_ID)
public class MobVoiceMod {
    public static final String MOD_ID = "mobvoice";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final RegistryObject<Item> VOICE_RECORDER = ITEMS.register("voice_recorder", VoiceRecorderItem::new);

    public MobVoiceMod() {
        // Without this call the deferred register never fires and VOICE_RECORDER stays unfilled.
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        MobVoiceNetwork.register();
        MinecraftForge.EVENT_BUS.register(new MobVoiceEvents());
    }

    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }
}
