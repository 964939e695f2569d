// Stand-in for the game's ClientLevel: the client's world, its entities and the sounds the server sends it.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    public Iterable<Entity> m_104735_() {
        return entities;
    }

    /**
     * Pitch is fixed at 1.0, unlike the game's own play methods, which take a pitch.
     */
    public void playSound(ResourceLocation sound, SoundSource source, float volume, double x, double y, double z) {
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, 1.0F, RandomSource.m_216327_(),
                false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false));
    }
}
