/*
 * Client-side event hooks for the voice mod. Right-clicking a non-player mob with the voice
 * recorder item opens MobVoiceRecorderScreen. Every played sound passes through onPlaySound, which
 * may swap it for a recorded replacement from ClientAudioStore. playOriginalSound and onPlaySound
 * share the static bypassReplacementSound, so a preview of the vanilla sound skips replacement
 * once.
 */
package com.velverex.mobvoice.client;

import com.velverex.mobvoice.MobSoundAction;
import com.velverex.mobvoice.MobVoiceMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mobvoice", value = Dist.CLIENT)
public class MobVoiceClient {
    // Sound that must pass through once without being replaced by a recording
    private static ResourceLocation bypassReplacementSound;

    public static void openRecorder(LivingEntity entity) {
        Minecraft.m_91087_().m_91152_(new MobVoiceRecorderScreen(entity));
    }

    public static void playMobVoice(ResourceLocation entityType, MobSoundAction action, double x, double y, double z) {
        ClientAudioStore.play(entityType, action, x, y, z);
    }

    public static void playOriginalSound(ResourceLocation sound) {
        // Set before the sound is played, so the PlaySoundEvent fired for this instance finds the
        // match and lets it through.
        bypassReplacementSound = sound;
        Minecraft.m_91087_().m_91106_()
                .m_120367_(new SimpleSoundInstance(sound, SoundSource.NEUTRAL, 1.0F, 1.0F, RandomSource.m_216327_(),
                        false, 0, SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true));
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        if (event.getSound() == null) {
            return;
        }
        // A match uses up the bypass, so the next play of the same sound can be replaced again.
        if (event.getSound().m_7904_().equals(bypassReplacementSound)) {
            bypassReplacementSound = null;
            return;
        }
        if (ClientAudioStore.shouldUseLocalFallback()
                && ClientAudioStore.playReplacementForVanillaSound(
                event.getSound().m_7904_(),
                event.getSound().m_7772_(),
                event.getSound().m_7780_(),
                event.getSound().m_7778_())) {
            // A null sound means the vanilla sound is not played, because
            // playReplacementForVanillaSound returned true after starting the replacement.
            event.setSound(null);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteractSpecific event) {
        // Only acts when the level's f_46443_ flag is set and the held item is the voice recorder.
        if (!event.getLevel().f_46443_ || event.getItemStack().m_41720_() != MobVoiceMod.VOICE_RECORDER.get()) {
            return;
        }
        if (event.getTarget() instanceof LivingEntity living && !(living instanceof Player)) {
            openRecorder(living);
            // Cancelling with a SUCCESS result ends handling of this click here, so the target
            // gets no other interaction.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
