// Stand-in for the game's Minecraft: the client, its level, player, screen and sound manager.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;
    private static Minecraft instance;
    public final File f_91069_;
    public final Font f_91062_ = new Font();
    public final ClientLevel f_91073_ = new ClientLevel();
    public Player f_91074_;
    // The server this client is connected to, in the same JVM
    public final MinecraftServer server;
    private final ServerData serverData;
    private final SoundManager soundManager = new SoundManager();
    public Screen screen;

    public Minecraft(File gameDir, MinecraftServer server, ServerData serverData) {
        this.f_91069_ = gameDir;
        this.server = server;
        this.serverData = serverData;
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /**
     * The game sizes a new screen by the window's scaled GUI size; this stub always uses 480 by
     * 270.
     */
    public void m_91152_(Screen screen) {
        if (this.screen != null && this.screen != screen) {
            this.screen.m_7861_();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
        System.out.println("[client] Screen: " + (screen == null ? "closed" : screen.getClass().getSimpleName() + " opened"));
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public ServerData m_91089_() {
        return serverData;
    }

    public boolean m_91091_() {
        return serverData == null;
    }

    public MinecraftServer m_91092_() {
        return serverData == null ? server : null;
    }

    /**
     * The level, player and input are not ticked here, unlike the game's client tick.
     */
    public void tick() {
        Connection.deliver(false);
        if (screen != null) {
            screen.m_86600_();
        }
        soundManager.tick();
    }
}
