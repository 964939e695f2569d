// Stand-in for Forge's PlayLevelSoundEvent: fired when the server plays a sound, which a handler may mute or cancel.
package net.minecraftforge.event;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class PlayLevelSoundEvent extends Event {
    private final Level level;
    private final Holder<SoundEvent> sound;
    private float newVolume;

    /**
     * Takes no sound source or pitch, unlike the game's event, which also carries a pitch that
     * handlers may change.
     */
    public PlayLevelSoundEvent(Level level, Holder<SoundEvent> sound, float volume) {
        this.level = level;
        this.sound = sound;
        this.newVolume = volume;
    }

    public Level getLevel() {
        return level;
    }

    public Holder<SoundEvent> getSound() {
        return sound;
    }

    public float getNewVolume() {
        return newVolume;
    }

    public void setNewVolume(float newVolume) {
        this.newVolume = newVolume;
    }

    public static class AtEntity extends PlayLevelSoundEvent {
        private final Entity entity;

        public AtEntity(Entity entity, Holder<SoundEvent> sound, float volume) {
            super(entity.m_9236_(), sound, volume);
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
