// Stand-in for the game's launcher: starts the client and its server in this JVM with the mods on the classpath, then
// reads the player's actions from standard input, one a line, and runs a client and a server tick after each.
package net.minecraft.client.main;

import de.maxhenkel.voicechat.Voicechat;
import standin.microphone.Microphone;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

public class Main {
    private static final AudioFormat VOICE_FORMAT = new AudioFormat(48000, 16, 1, true, false);
    // The client and server twin of each spawned mob, numbered from 1
    private static final List<LivingEntity[]> MOBS = new ArrayList<>();
    private static Minecraft minecraft;
    private static MinecraftServer server;
    private static double mouseX;
    private static double mouseY;

    public static void main(String[] args) throws Exception {
        start(args);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            try {
                act(line);
            } catch (Exception exception) {
                System.out.println("Error: " + exception);
            }
        }
        System.exit(0);
    }

    // Options: --gameDir DIR, --server ADDRESS, --no-voicechat
    public static void start(String... args) throws Exception {
        File gameDir = new File(".");
        String address = null;
        boolean voicechat = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = new File(args[++i]);
                case "--server" -> address = args[++i];
                case "--no-voicechat" -> voicechat = false;
                // The game's launcher only warns about arguments it does not know; this stub
                // throws, and --no-voicechat is its own option.
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        MethodHandles.lookup().ensureInitialized(SoundEvents.class);
        MethodHandles.lookup().ensureInitialized(EntityType.class);
        // A singleplayer world lies in the game's saves; the server joined with --server keeps its world apart
        server = new MinecraftServer(gameDir.toPath().resolve(address == null ? "saves" : "server").resolve("world"));
        minecraft = new Minecraft(gameDir, server, address == null ? null : new ServerData(address));
        ModLoader.load(voicechat);
        server.player = new ServerPlayer(server);
        server.level.addFreshEntity(server.player);
        minecraft.f_91074_ = EntityType.PLAYER.create(minecraft.f_91073_);
        minecraft.f_91074_.setUUID(server.player.m_20148_());
        minecraft.f_91074_.setMainHand(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("mobvoice", "voice_recorder"))));
        minecraft.f_91073_.addFreshEntity(minecraft.f_91074_);
        System.out.println("[client] Joined " + (address == null ? "the world in " + server.m_129843_(LevelResource.f_78182_) : "the server " + address));
    }

    public static void act(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "spawn" -> spawn(words);
            case "use" -> use(mob(words[1])[0]);
            case "useair" -> System.out.println("[client] Used the held item: "
                    + heldItem().m_7203_(minecraft.f_91073_, minecraft.f_91074_, InteractionHand.MAIN_HAND).result());
            case "tooltip" -> tooltip();
            case "click", "scroll", "drag", "release" -> pointer(words);
            case "esc" -> screen().m_7379_();
            case "speak" -> speak(Path.of(words[1]));
            case "sound" -> server.level.playSound(mob(words[1])[1], soundHolder(new ResourceLocation(words[2])), SoundSource.HOSTILE, 1.0F);
            case "explode" -> server.level.explode(mob(words[1])[1]);
            case "tick" -> {
                // With the tick that follows the switch, "tick 5" runs five client and server
                // ticks, while "tick" and "tick 0" run one.
                for (int i = 1; i < (words.length > 1 ? Integer.parseInt(words[1]) : 1); i++) {
                    tick();
                }
            }
            case "screenshot" -> screenshot(Path.of(words[1]));
            default -> throw new IllegalArgumentException("Unknown action " + words[0]);
        }
        tick();
    }

    private static void tick() {
        minecraft.tick();
        server.tick();
    }

    // spawn TYPE [baby] [X Y Z]; without a position the mob stands three blocks in front of the player
    private static void spawn(String[] words) {
        EntityType<?> type = Objects.requireNonNull(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(words[1])), "Unknown entity " + words[1]);
        boolean baby = words.length > 2 && words[2].equals("baby");
        int at = baby ? 3 : 2;
        // Coordinates count only when all three are given: "spawn TYPE baby 1 64 2" has six words
        // and at is 3, so it is placed, while "spawn TYPE 1 64" falls back to 0, 64, 3.
        boolean placed = words.length >= at + 3;
        LivingEntity[] twins = {(LivingEntity) type.create(minecraft.f_91073_), (LivingEntity) type.create(server.level)};
        for (LivingEntity mob : twins) {
            // Both twins take the client twin's UUID, so a mob can be matched across client and
            // server.
            mob.setUUID(twins[0].m_20148_());
            mob.setBaby(baby);
            mob.setPos(placed ? Double.parseDouble(words[at]) : 0.0D, placed ? Double.parseDouble(words[at + 1]) : 64.0D, placed ? Double.parseDouble(words[at + 2]) : 3.0D);
            mob.m_9236_().addFreshEntity(mob);
        }
        MOBS.add(twins);
        System.out.println("[server] Spawned mob " + MOBS.size() + ": " + ForgeRegistries.ENTITY_TYPES.getKey(type) + (baby ? " (baby)" : ""));
    }

    private static LivingEntity[] mob(String number) {
        return MOBS.get(Integer.parseInt(number) - 1);
    }

    private static Item heldItem() {
        return minecraft.f_91074_.m_21120_(InteractionHand.MAIN_HAND).m_41720_();
    }

    private static Screen screen() {
        return Objects.requireNonNull(minecraft.screen, "No screen is open");
    }

    // Right-click on a mob: Forge's event first, the held item's own interaction unless a handler cancelled it
    private static void use(LivingEntity target) {
        Player player = minecraft.f_91074_;
        ItemStack stack = player.m_21120_(InteractionHand.MAIN_HAND);
        PlayerInteractEvent.EntityInteractSpecific event = new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND, target);
        // In the game a right-click also posts Forge's EntityInteract event and runs the mob's own
        // interaction before the item's; this stub skips both.
        InteractionResult result = MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult()
                : stack.m_41720_().m_6880_(stack, player, target, InteractionHand.MAIN_HAND);
        System.out.println("[client] Used the held item on " + ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_()) + ": " + result);
    }

    private static void tooltip() {
        ItemStack stack = minecraft.f_91074_.m_21120_(InteractionHand.MAIN_HAND);
        Item item = stack.m_41720_();
        List<Component> lines = new ArrayList<>(List.of(Component.m_237115_(item.getDescriptionId())));
        item.m_7373_(stack, minecraft.f_91073_, lines, TooltipFlag.NORMAL);
        lines.forEach(line -> System.out.println("[client] Tooltip: " + line.getString()));
        System.out.println("[client] Glint: " + item.m_5812_(stack) + ", stacks to " + item.getMaxStackSize());
    }

    private static void pointer(String[] words) {
        double x = Double.parseDouble(words[1]);
        double y = Double.parseDouble(words[2]);
        switch (words[0]) {
            case "click" -> screen().m_6375_(x, y, 0);
            case "scroll" -> screen().m_6050_(x, y, Double.parseDouble(words[3]));
            case "drag" -> screen().m_7979_(x, y, 0, x - mouseX, y - mouseY);
            default -> screen().m_6348_(x, y, 0);
        }
        mouseX = x;
        mouseY = y;
    }

    // The player speaks: the microphone hears it, and the voice chat mod sends it to the server
    private static void speak(Path file) throws Exception {
        byte[] pcm;
        try (AudioInputStream source = AudioSystem.getAudioInputStream(file.toFile());
             AudioInputStream voice = AudioSystem.getAudioInputStream(VOICE_FORMAT, source)) {
            pcm = voice.readAllBytes();
        }
        Microphone.speak(VOICE_FORMAT, pcm);
        Voicechat.speak(server.player, pcm);
        // Bytes over 48000 frames a second times 2 bytes a frame: 96000 bytes print as 1.00s.
        System.out.printf("[client] Spoke %.2fs%n", pcm.length / (VOICE_FORMAT.getFrameRate() * VOICE_FORMAT.getFrameSize()));
    }

    private static Holder<SoundEvent> soundHolder(ResourceLocation id) {
        SoundEvent sound = Objects.requireNonNull(ForgeRegistries.SOUND_EVENTS.getValue(id), "Unknown sound " + id);
        return new Holder.Reference<>(ResourceKey.create(id), sound);
    }

    private static void screenshot(Path file) throws Exception {
        BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image);
        graphics.m_280509_(0, 0, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, 0xFF6C9BD2);
        if (minecraft.screen != null) {
            minecraft.screen.m_88315_(graphics, (int) mouseX, (int) mouseY, 0.0F);
        }
        ImageIO.write(image, "png", file.toFile());
        System.out.println("[client] Saved screenshot " + file);
    }
}
