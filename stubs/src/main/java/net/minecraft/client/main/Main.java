// Stand-in for Minecraft (host, not on Maven Central): the launcher that plays the game with the mod
// loaded by Fabric or Forge, driven by one verb a line on standard input.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Main {
    /** Ticks a dead mob stays in the levels. */
    private static final int DEATH_TICKS = 20;
    /** Libbulletjme logs each body and joint it creates; the game's log keeps warnings only. */
    private static final java.util.logging.Logger BULLET_LOG = java.util.logging.Logger.getLogger("com.jme3");

    static {
        BULLET_LOG.setLevel(java.util.logging.Level.WARNING);
    }

    private final boolean fabric;
    private final Minecraft minecraft = new Minecraft();
    private final LevelRenderer levelRenderer = new LevelRenderer();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final ServerLevel serverLevel;
    private final ServerPlayer serverPlayer;
    private final Map<Integer, Integer> dying = new HashMap<>();
    private final StringBuilder out = new StringBuilder();

    /**
     * Minecraft's own entry point parses many launch options and opens the game window; this one
     * takes only "--loader fabric" or "--loader forge" and skips blank input lines.
     */
    public static void main(String[] args) throws Exception {
        String loader = args.length == 2 && args[0].equals("--loader") ? args[1] : "";
        Main host = new Main(loader);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            if (!line.isBlank()) System.out.print(host.run(line.trim()));
        }
    }

    /** Loads the mod through the loader and starts the integrated server and the client. */
    public Main(String loader) throws Exception {
        if (!loader.equals("fabric") && !loader.equals("forge")) {
            throw new IllegalArgumentException("usage: --loader fabric|forge");
        }
        fabric = loader.equals("fabric");
        List<String> mixinConfigs = fabric ? loadFabric() : loadForge();
        for (String config : mixinConfigs) applyMixins(config);

        ResourceKey<Level> overworld = new ResourceKey<>(Identifier.withDefaultNamespace("overworld"));
        serverLevel = new ServerLevel(overworld);
        serverPlayer = new ServerPlayer(serverLevel);
        serverPlayer.setPos(0.5, 64, 0.5);
        serverLevel.addFreshEntity(serverPlayer);
        minecraft.level = new ClientLevel(overworld);
        minecraft.player = (Player) mirror(serverPlayer, minecraft.level);

        if (fabric) {
            CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext(),
                    Commands.CommandSelection.INTEGRATED);
        } else {
            RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(dispatcher));
        }
    }

    private List<String> loadFabric() throws Exception {
        JsonObject meta = JsonParser.parseString(resource("fabric.mod.json")).getAsJsonObject();
        for (String entrypoint : List.of("main", "client")) {
            // Only plain class names work here; Fabric also allows entrypoint objects carrying an
            // adapter, Class::member references, and a fabric.mod.json that lacks one of the
            // entrypoint keys.
            for (JsonElement name : meta.getAsJsonObject("entrypoints").getAsJsonArray(entrypoint)) {
                Object instance = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                if (instance instanceof ModInitializer main) main.onInitialize();
                else ((ClientModInitializer) instance).onInitializeClient();
            }
        }
        List<String> configs = new ArrayList<>();
        meta.getAsJsonArray("mixins").forEach(e -> configs.add(e.getAsString()));
        return configs;
    }

    private List<String> loadForge() throws Exception {
        // Only the first modId is used; Forge reads mods.toml as TOML and can load several mods
        // declared in one file.
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(resource("META-INF/mods.toml"));
        if (!modId.find()) throw new IllegalStateException("mods.toml names no modId");
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
        findModClass(modId.group(1)).getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        FMLCommonSetupEvent.getBus(context.getModBusGroup()).post(setup);
        setup.runEnqueuedWork();
        RegisterKeyMappingsEvent.BUS.post(new RegisterKeyMappingsEvent());
        // Forge reads MixinConfigs from each mod jar's own manifest; here the first manifest on
        // the class path that lists it wins.
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream in = url.openStream()) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (configs != null) return List.of(configs.split(","));
            }
        }
        return List.of();
    }

    /** The @Mod class with this id, found among the classes beside mods.toml. */
    private static Class<?> findModClass(String modId) throws Exception {
        URL toml = Main.class.getClassLoader().getResource("META-INF/mods.toml");
        Path root = Path.of(toml.toURI()).getParent().getParent();
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(p -> root.relativize(p).toString().replace('\\', '/')).collect(Collectors.toList());
        }
        for (String name : names) {
            if (!name.endsWith(".class")) continue;
            Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Main.class.getClassLoader());
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) return c;
        }
        throw new IllegalStateException("No @Mod class for " + modId);
    }

    /** Applies the config's client mixins: each handler injected at the TAIL of submitFeatures. */
    private void applyMixins(String config) throws Exception {
        JsonObject json = JsonParser.parseString(resource(config)).getAsJsonObject();
        String pkg = json.get("package").getAsString();
        for (JsonElement name : json.getAsJsonArray("client")) {
            Class<?> mixin = Class.forName(pkg + "." + name.getAsString());
            Object instance = mixin.getDeclaredConstructor().newInstance();
            for (Method m : mixin.getDeclaredMethods()) {
                Inject inject = m.getAnnotation(Inject.class);
                if (inject == null) continue;
                // Mixin weaves handlers into bytecode at many kinds of injection points; this
                // launcher can only call a handler after submitFeatures and rejects anything else.
                if (!List.of(inject.method()).equals(List.of("submitFeatures")) || !inject.at()[0].value().equals("TAIL")) {
                    throw new IllegalStateException("Unsupported injection: " + m);
                }
                m.setAccessible(true);
                levelRenderer.injectAtTail((state, collector, outline) -> {
                    try {
                        m.invoke(instance, state, collector, outline, new CallbackInfo(m.getName(), false));
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        }
    }

    private static String resource(String name) throws Exception {
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("Missing resource " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The client's copy of a server entity: same id, type, place and rotation. */
    private static Entity mirror(Entity source, ClientLevel level) {
        // The copy is made directly in the client level; in Minecraft the client builds it from
        // the spawn packet the server sends.
        Entity copy = source.getType().create(level, EntitySpawnReason.LOAD);
        copy.setId(source.getId());
        copy.setPos(source.getX(), source.getY(), source.getZ());
        copy.setYRot(source.getYRot());
        copy.setXRot(source.getXRot());
        if (source instanceof LivingEntity living) ((LivingEntity) copy).setBaby(living.isBaby());
        level.addFreshEntity(copy);
        return copy;
    }

    /** Runs one verb and returns what it printed. */
    public String run(String line) {
        out.setLength(0);
        String[] a = line.split("\\s+");
        try {
            if (line.startsWith("/")) command(line.substring(1));
            else switch (a[0]) {
                case "summon" -> summon(a);
                case "kill" -> kill(Integer.parseInt(a[1]));
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "look" -> {
                    for (Entity p : List.of(serverPlayer, minecraft.player)) {
                        p.setYRot(Float.parseFloat(a[1]));
                        p.setXRot(Float.parseFloat(a[2]));
                    }
                }
                case "tp" -> {
                    for (Entity p : List.of(serverPlayer, minecraft.player)) {
                        p.setPos(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                    }
                }
                case "key" -> key(a[1], a[2].equals("down"));
                case "pause" -> minecraft.setPaused(a[1].equals("on"));
                case "dimension" -> {
                    minecraft.level = new ClientLevel(new ResourceKey<>(Identifier.parse(a[1])));
                    minecraft.player = (Player) mirror(minecraft.player, minecraft.level);
                }
                default -> print("unknown verb: " + a[0]);
            }
        } catch (RuntimeException e) {
            print("error: " + e);
        }
        return out.toString();
    }

    private void print(String s) {
        out.append(s).append('\n');
    }

    private void command(String command) {
        CommandSourceStack source = new CommandSourceStack(serverPlayer, serverLevel, c -> print(c.getString()));
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            print(e.getMessage());
        }
    }

    private void summon(String[] a) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(a[1]))
                .orElseThrow(() -> new IllegalArgumentException("unknown entity type " + a[1]));
        Entity entity = type.create(serverLevel, EntitySpawnReason.COMMAND);
        entity.setPos(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
        if (a.length > 5 && a[5].equals("baby")) ((LivingEntity) entity).setBaby(true);
        serverLevel.addFreshEntity(entity);
        mirror(entity, minecraft.level);
        print(String.valueOf(entity.getId()));
    }

    /** The mob dies on the server, killed by the player. */
    private void kill(int id) {
        // Only the loader's death event fires, with the player as source; a real death also runs
        // the entity's own death logic, such as dropping loot.
        LivingEntity entity = (LivingEntity) serverLevel.getEntity(id);
        if (entity == null) throw new IllegalArgumentException("no entity " + id);
        DamageSource source = new DamageSource(serverPlayer);
        if (fabric) ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(entity, source);
        else LivingDeathEvent.BUS.post(new LivingDeathEvent(entity, source));
        dying.put(id, DEATH_TICKS);
    }

    private void key(String name, boolean down) {
        for (KeyMapping k : minecraft.keyMappings) {
            if (k.getName().equals(name)) {
                k.setDown(down);
                return;
            }
        }
        throw new IllegalArgumentException("no key mapping " + name);
    }

    private void tick(int n) {
        SubmitNodeCollector frame = null;
        // Each pass runs the server tick, the queued client tasks, the end-tick event and one
        // frame, in that order on one thread; in Minecraft the integrated server has its own
        // thread and frames are not tied to ticks.
        for (int i = 0; i < n; i++) {
            // The integrated server pauses with the game.
            if (!minecraft.isPaused()) serverTick();
            minecraft.runAllTasks();
            if (fabric) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
            else TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
            frame = new SubmitNodeCollector();
            levelRenderer.submitFeatures(new LevelRenderState(), frame, false);
        }
        if (frame == null) return;
        Vec3 cam = minecraft.gameRenderer.mainCamera().position();
        print("frame: " + frame.submits().size() + " parts");
        for (SubmitNodeCollector.ModelPartSubmit s : frame.submits()) {
            Vector3f p = s.pose().transformPosition(new Vector3f());
            print(String.format(Locale.ROOT, "part %.2f %.2f %.2f %s alpha %.2f", p.x + cam.x, p.y + cam.y, p.z + cam.z,
                    s.renderType().name(), (s.tint() >>> 24) / 255.0));
        }
        print("invisible:" + minecraft.level.getAllEntities().stream().filter(Entity::isInvisible)
                .map(e -> " " + e.getId()).collect(Collectors.joining()));
    }

    private void serverTick() {
        // Matches vanilla, which removes a dead mob once its death time reaches 20 ticks, but also
        // drops the client copy at the same moment instead of waiting for a removal packet.
        dying.entrySet().removeIf(e -> {
            e.setValue(e.getValue() - 1);
            if (e.getValue() > 0) return false;
            serverLevel.removeEntity(e.getKey());
            minecraft.level.removeEntity(e.getKey());
            return true;
        });
    }
}
