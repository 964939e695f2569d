/*
 * Listens on the server for creeper explosions and for sounds played at living non-player
 * entities, and plays a stored recording through ServerAudioStore in their place. An ordinary
 * sound is mapped to an action with MobSoundAction.fromPlayedSound, and the original is silenced
 * only if a recording exists and starts playing.
 */
package com.velverex.mobvoice;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class MobVoiceEvents {
    @SubscribeEvent
    public void onExplosion(ExplosionEvent.Start event) {
        // Only server levels are handled, since recordings are read from the server's world
        // folder.
        if (!(event.getLevel() instanceof ServerLevel)) {
            return;
        }

        Entity source = event.getExplosion().m_253049_();
        if (source instanceof Creeper creeper) {
            // The explosion itself is left as is; playFromEntity returns false and plays nothing
            // when no explode recording exists.
            ServerAudioStore.playFromEntity(creeper, MobSoundAction.custom("explode", "Explode"));
        }
    }

    @SubscribeEvent
    public void onMobSound(PlayLevelSoundEvent.AtEntity event) {
        if (!(event.getLevel() instanceof ServerLevel) || !(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        if (living instanceof Player) {
            return;
        }

        ResourceLocation entityType = ForgeRegistries.ENTITY_TYPES.getKey(living.m_6095_());
        // Uses the holder's key when it has one, else looks the sound event up in the registry; a
        // sound missing from both leaves sound null, which the check below catches.
        ResourceLocation sound = event.getSound().m_203543_()
                .map(key -> key.m_135782_())
                .orElseGet(() -> ForgeRegistries.SOUND_EVENTS.getKey(event.getSound().m_203334_()));
        if (entityType == null || sound == null) {
            return;
        }

        // Mute the original sound only when the recording actually played
        Optional<MobSoundAction> action = MobSoundAction.fromPlayedSound(entityType, sound);
        if (action.isPresent() && ServerAudioStore.hasReplacement(living, action.get())) {
            if (ServerAudioStore.playFromEntity(living, action.get())) {
                event.setNewVolume(0.0F);
            }
        }
    }
}
