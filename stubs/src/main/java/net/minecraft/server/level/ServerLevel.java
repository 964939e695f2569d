// Stand-in for the game's ServerLevel: sounds and explosions pass Forge's events, then reach the client.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.level.ExplosionEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public void playSound(Entity entity, Holder<SoundEvent> sound, SoundSource source, float volume) {
        PlayLevelSoundEvent.AtEntity event = new PlayLevelSoundEvent.AtEntity(entity, sound, volume);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            sendSound(event.getSound().m_203334_().getLocation(), source, event.getNewVolume(), entity);
        }
    }

    public void explode(Entity source) {
        // Only the sound follows; the game's explosion also damages entities and breaks blocks.
        if (!MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(this, new Explosion(source)))) {
            sendSound(new ResourceLocation("entity.generic.explode"), SoundSource.HOSTILE, 4.0F, source);
        }
    }

    private static void sendSound(ResourceLocation sound, SoundSource source, float volume, Entity at) {
        double x = at.m_20185_();
        double y = at.m_20186_();
        double z = at.m_20189_();
        // Sent to the one client whatever its distance; the game sends only to nearby players.
        Connection.send(false, () -> Minecraft.m_91087_().f_91073_.playSound(sound, source, volume, x, y, z));
    }
}
