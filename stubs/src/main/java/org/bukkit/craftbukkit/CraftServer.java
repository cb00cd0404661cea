// Stand-in of the host server (Paper with CraftBukkit) for running the plug-ins; not the real
// server. Started in a server folder, its working directory, with the plug-in jars (or class
// folders) as arguments, it loads each plug-in as the host does (descriptor, bootstrapper, main
// class), loads the worlds world, world_nether and world_the_end, enables the plug-ins, joins the
// operator Steve in world at 0 64 0 and then reads typed lines from standard input. As on the host,
// allow-nether=false in server.properties leaves the nether out. The lines:
//   /<command> [args]          the player types a command
//   console /<command> [args]  the console types it
//   tab /<command> [args]      the tab completions
//   op true|false              the player's operator status
//   tick [n]                   n server ticks of scheduled tasks
//   chunk <x> <z>              generates the chunk holding block x,z in the player's world and
//                              prints its generator, biome, highest non-air Y and block at x,z
//   world <name> <normal|nether|the_end>   creates and loads a world
//   portal                     the player steps into a nether portal
//   where                      the player's world, position and game mode
//   stop                       disables the plug-ins and exits
// The system property standin.bukkitVersion sets the Bukkit version string.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.ToDoubleFunction;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.SurfaceRules;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.block.data.CraftBlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.world.ChunkPopulateEvent;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.structure.Structure;
import org.bukkit.structure.StructureManager;
import org.bukkit.util.Vector;
import org.yaml.snakeyaml.Yaml;

public final class CraftServer implements Server {
    public static final String DEFAULT_BUKKIT_VERSION = "1.21.4-R0.1-SNAPSHOT";
    /**
     * Every world uses this fixed seed; the host takes its seed from level.dat or the level-seed
     * server property.
     */
    private static final long SEED = 20261217L;
    /** The server log: the root logger, which every plug-in logger hands on to. */
    private static final Logger LOG = Logger.getLogger("");

    /** The host's own terrain: a plain function of the block position. */
    private record PlainDensity(ToDoubleFunction<DensityFunction.FunctionContext> density) implements DensityFunction.SimpleFunction {
        @Override
        public double compute(FunctionContext context) {
            return density.applyAsDouble(context);
        }

        @Override
        public double minValue() {
            return -4096;
        }

        @Override
        public double maxValue() {
            return 4096;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return KeyDispatchDataCodec.of(MapCodec.unit(this));
        }
    }

    private final PrintStream out;
    private final String bukkitVersion;
    private final PluginManager pluginManager = new PluginManager(this::disable);
    private final CommandMap commandMap = new CommandMap();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final RegistryAccess registries = new RegistryAccess();
    private final Map<String, CraftWorld> worlds = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console;
    private CraftPlayer player;

    public CraftServer(PrintStream out, String bukkitVersion) {
        this.out = out;
        this.bukkitVersion = bukkitVersion;
        this.console = new CommandSender() {
            @Override
            public void sendMessage(String message) {
                print(message);
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }

            @Override
            public boolean isOp() {
                return true;
            }

            @Override
            public String getName() {
                return "CONSOLE";
            }
        };
        Arrays.stream(LOG.getHandlers()).forEach(LOG::removeHandler);
        LOG.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String name = record.getLoggerName() == null || record.getLoggerName().isEmpty() ? "" : "[" + record.getLoggerName() + "] ";
                print("[" + record.getLevel() + "] " + name + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
        registerContent();
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException {
        CraftServer server = new CraftServer(System.out, System.getProperty("standin.bukkitVersion", DEFAULT_BUKKIT_VERSION));
        server.start(Arrays.stream(args).map(File::new).toList());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && server.execute(line)) {
            server.out.flush();
        }
        server.stop();
    }

    private void print(String text) {
        out.println(text.replaceAll("\u00a7[0-9a-fk-or]", ""));
    }

    // ----- start and stop -----

    /** Loads the plug-ins, loads the worlds, enables the plug-ins and joins the player. */
    public void start(List<File> pluginPaths) {
        // Plug-ins load in argument order; the host orders loading by each descriptor's depend and
        // softdepend lists, which are not read here.
        for (File path : pluginPaths) {
            try {
                load(path);
            } catch (Exception e) {
                LOG.severe("Could not load plugin " + path + ": " + e);
            }
        }
        createWorld("world", World.Environment.NORMAL);
        if (!serverProperty("allow-nether").equals("false")) {
            createWorld("world_nether", World.Environment.NETHER);
        }
        createWorld("world_the_end", World.Environment.THE_END);
        // All plug-ins are enabled after the worlds load, as the host does for load: POSTWORLD; a
        // descriptor's load: STARTUP is not read, so such a plug-in is also enabled late.
        for (JavaPlugin plugin : plugins) {
            LOG.info("[" + plugin.getName() + "] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.setEnabled(true);
            } catch (Throwable e) {
                LOG.severe("Error occurred while enabling " + plugin.getName() + ": " + e);
                disable(plugin);
            }
        }
        // The player always joins at 0.5, 64, 0.5 in world, not at a saved position or the world
        // spawn as on the host.
        player = new CraftPlayer("Steve", new Location(worlds.get("world"), 0.5, 64, 0.5), this::print);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        LOG.info("Steve joined the game");
    }

    private static String serverProperty(String key) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream("server.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // No server.properties: every key has its default.
        }
        return properties.getProperty(key, "");
    }

    private void load(File path) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{path.toURI().toURL()}, getClass().getClassLoader());
        URL descriptor = loader.findResource("paper-plugin.yml");
        if (descriptor == null) {
            descriptor = loader.findResource("plugin.yml");
        }
        Map<String, Object> yml;
        try (InputStream in = descriptor.openStream()) {
            yml = new Yaml().load(in);
        }
        // Commands are taken from whichever descriptor was found, though Paper reads no commands
        // section from paper-plugin.yml.
        Map<?, ?> commands = yml.get("commands") instanceof Map<?, ?> map ? map : Map.of();
        PluginDescriptionFile description = new PluginDescriptionFile(String.valueOf(yml.get("name")),
                String.valueOf(yml.get("version")), String.valueOf(yml.get("main")), (String) yml.get("bootstrapper"),
                commands.keySet().stream().map(String::valueOf).toList());
        LOG.info("[" + description.getName() + "] Loading " + description.getName() + " v" + description.getVersion());
        JavaPlugin plugin;
        if (description.bootstrapper() != null) {
            PluginBootstrap bootstrap = (PluginBootstrap) loader.loadClass(description.bootstrapper()).getDeclaredConstructor().newInstance();
            BootstrapContext context = new BootstrapContext() {
            };
            bootstrap.bootstrap(context);
            plugin = bootstrap.createPlugin(context);
        } else {
            plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        }
        plugin.init(this, description, new File("plugins", description.getName()));
        for (String command : description.commands()) {
            commandMap.register(description.getName().toLowerCase(), plugin.getCommand(command));
        }
        plugins.add(plugin);
    }

    private void disable(org.bukkit.plugin.Plugin plugin) {
        if (plugin instanceof JavaPlugin javaPlugin && javaPlugin.isEnabled()) {
            LOG.info("[" + plugin.getName() + "] Disabling " + plugin.getName());
            javaPlugin.setEnabled(false);
        }
        scheduler.cancelTasks(plugin);
    }

    /** Disables every enabled plug-in, last loaded first. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins.get(i));
        }
        LOG.info("Server stopped");
    }

    // ----- registries and worlds -----

    private void registerContent() {
        Registry<Biome> biomes = registries.registry(Registries.BIOME);
        for (List<String> names : List.of(Biomes.OVERWORLD, Biomes.NETHER, Biomes.END, List.of("the_void"))) {
            names.forEach(name -> biomes.register(Biomes.key(name), new Biome()));
        }
        registries.registry(Registries.NOISE);
        Registry<NoiseGeneratorSettings> settings = registries.registry(Registries.NOISE_SETTINGS);
        SurfaceRules.RuleSource grassy = SurfaceRules.sequence(
                SurfaceRules.ifTrue(SurfaceRules.ON_FLOOR, SurfaceRules.state(Blocks.GRASS_BLOCK.defaultBlockState())),
                SurfaceRules.ifTrue(SurfaceRules.UNDER_FLOOR, SurfaceRules.state(Blocks.DIRT.defaultBlockState())));
        // Terrain is a closed-form function rather than the game's noise: at block 0,0 the
        // overworld density is 64 - y, positive up to Y 63, so the top block is Y 63, which the
        // surface rule turns to grass, with dirt at Y 60 to 62.
        settings.register(NoiseGeneratorSettings.OVERWORLD, settings(-64, 384, Blocks.STONE, Blocks.WATER, 63, grassy,
                c -> 64 + 8 * Math.sin(c.blockX() / 40.0) * Math.cos(c.blockZ() / 40.0) - c.blockY()));
        settings.register(NoiseGeneratorSettings.AMPLIFIED, settings(-64, 384, Blocks.STONE, Blocks.WATER, 63, grassy,
                c -> 110 + 60 * Math.sin(c.blockX() / 60.0) * Math.cos(c.blockZ() / 60.0) - c.blockY()));
        settings.register(NoiseGeneratorSettings.NETHER, settings(0, 128, Blocks.NETHERRACK, Blocks.LAVA, 32,
                SurfaceRules.sequence(), c -> c.blockY() < 31 + 4 * Math.sin(c.blockX() / 16.0) || c.blockY() > 100
                        || Math.sin(c.blockX() / 12.0) * Math.cos(c.blockZ() / 12.0) > 0.8 ? 1 : -1));
        settings.register(NoiseGeneratorSettings.END, settings(0, 256, Blocks.END_STONE, Blocks.AIR, 0,
                SurfaceRules.sequence(), c -> Math.hypot(c.blockX(), c.blockZ()) < 160 && c.blockY() > 40 && c.blockY() < 64 ? 1 : -1));
    }

    private static NoiseGeneratorSettings settings(int minY, int height, net.minecraft.world.level.block.Block block,
                                                   net.minecraft.world.level.block.Block fluid, int seaLevel,
                                                   SurfaceRules.RuleSource surface,
                                                   ToDoubleFunction<DensityFunction.FunctionContext> terrain) {
        DensityFunction zero = DensityFunctions.constant(0);
        // Only finalDensity carries terrain; the other fourteen router slots are constant zero, so
        // the climate, aquifer and vein functions of the game's routers have no counterpart here.
        NoiseRouter router = new NoiseRouter(zero, zero, zero, zero, zero, zero, zero, zero, zero, zero, zero,
                new PlainDensity(terrain), zero, zero, zero);
        return new NoiseGeneratorSettings(new NoiseSettings(minY, height, 1, 2), block.defaultBlockState(),
                fluid.defaultBlockState(), router, surface, List.of(), seaLevel, false, true, false, false);
    }

    /** The nether's Y range: the dimension type of an enabled datapack in world/datapacks, else 0 to 255. */
    private int[] netherRange() {
        int[] range = {0, 256};
        File[] packs = new File("world/datapacks").listFiles(File::isDirectory);
        if (packs == null) {
            return range;
        }
        List<String> disabled = new ArrayList<>();
        File levelDat = new File("world/level.dat");
        if (levelDat.exists()) {
            try (InputStream in = new FileInputStream(levelDat)) {
                ListTag list = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()).getCompound("Data")
                        .getCompound("DataPacks").getList("Disabled", 8);
                for (int i = 0; i < list.size(); i++) {
                    disabled.add(list.getString(i));
                }
            } catch (IOException e) {
                LOG.warning("Could not read " + levelDat + ": " + e);
            }
        }
        // Packs are taken in folder-name order and the last readable one wins; the server instead
        // applies enabled packs in the order of level.dat's Enabled list, and also reads zipped
        // packs, which are skipped here because only folders are listed.
        Arrays.sort(packs);
        for (File pack : packs) {
            File type = new File(pack, "data/minecraft/dimension_type/the_nether.json");
            if (type.isFile() && new File(pack, "pack.mcmeta").isFile() && !disabled.contains("file/" + pack.getName())) {
                try {
                    JsonObject json = JsonParser.parseString(Files.readString(type.toPath())).getAsJsonObject();
                    range = new int[]{json.get("min_y").getAsInt(), json.get("height").getAsInt()};
                } catch (IOException | RuntimeException e) {
                    LOG.warning("Could not read " + type + ": " + e);
                }
            }
        }
        return range;
    }

    /** Creates and loads a world, with the world-init and world-load events. */
    public World createWorld(String name, World.Environment environment) {
        // Only the nether's range comes from data packs; the overworld and the end keep the
        // vanilla ranges even where a pack redefines their dimension types.
        int[] range = switch (environment) {
            case NORMAL -> new int[]{-64, 384};
            case NETHER -> netherRange();
            case THE_END -> new int[]{0, 256};
        };
        ResourceKey<NoiseGeneratorSettings> key = switch (environment) {
            case NORMAL -> NoiseGeneratorSettings.OVERWORLD;
            case NETHER -> NoiseGeneratorSettings.NETHER;
            case THE_END -> NoiseGeneratorSettings.END;
        };
        List<String> biomeNames = switch (environment) {
            case NORMAL -> Biomes.OVERWORLD;
            case NETHER -> Biomes.NETHER;
            case THE_END -> Biomes.END;
        };
        Registry<Biome> biomes = registries.lookupOrThrow(Registries.BIOME);
        Holder<NoiseGeneratorSettings> settings = registries.lookupOrThrow(Registries.NOISE_SETTINGS).getOrThrow(key);
        ChunkGenerator generator = new NoiseBasedChunkGenerator(new MultiNoiseBiomeSource(
                biomeNames.stream().map(biome -> biomes.getOrThrow(Biomes.key(biome))).toList()), settings);
        RandomState randomState = RandomState.create(settings.value(), registries.lookupOrThrow(Registries.NOISE), SEED);
        CraftWorld world = new CraftWorld(name, environment);
        world.setHandle(new ServerLevel(ResourceKey.create(Level.DIMENSION, "minecraft:" + name), registries, SEED,
                range[0], range[1], generator, randomState,
                chunk -> pluginManager.callEvent(new ChunkPopulateEvent(world.getChunkAt(chunk.getPos().x, chunk.getPos().z)))));
        // A world already loaded under this name is replaced, where CraftBukkit's createWorld
        // returns the loaded world.
        worlds.put(name, world);
        LOG.info("Preparing level \"" + name + "\" (" + environment + ", Y " + range[0] + " to " + (range[0] + range[1] - 1) + ")");
        pluginManager.callEvent(new WorldInitEvent(world));
        pluginManager.callEvent(new WorldLoadEvent(world));
        return world;
    }

    // ----- typed lines -----

    /** Runs one typed line; false once the line is stop. */
    public boolean execute(String line) {
        String trimmed = line.strip();
        String[] words = trimmed.split("\\s+");
        try {
            switch (words[0]) {
                case "stop" -> {
                    return false;
                }
                case "console" -> dispatch(console, trimmed.substring(7).trim());
                case "tab" -> complete(line.stripLeading().substring(3).stripLeading());
                case "op" -> {
                    player.setOp(Boolean.parseBoolean(words[1]));
                    print("Steve is " + (player.isOp() ? "now" : "no longer") + " a server operator");
                }
                case "tick" -> {
                    int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < ticks; i++) {
                        scheduler.tick();
                    }
                    print("Ran " + ticks + " tick(s)");
                }
                case "chunk" -> chunk(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                case "world" -> createWorld(words[1], World.Environment.valueOf(words[2].toUpperCase()));
                case "portal" -> portal();
                case "where" -> where();
                case "" -> {
                }
                default -> {
                    if (trimmed.startsWith("/")) {
                        dispatch(player, trimmed);
                    } else {
                        print("Unknown line: " + line);
                    }
                }
            }
        } catch (RuntimeException e) {
            print("Error: " + e);
        }
        return true;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        // Unlike the host, no PlayerCommandPreprocessEvent or ServerCommandEvent is fired before
        // the command runs, so listeners cannot change or cancel it.
        String[] words = commandLine.substring(1).split("\\s+");
        Command command = commandMap.getCommand(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            LOG.severe("Command " + commandLine + " failed: " + e);
        }
    }

    private void complete(String commandLine) {
        String[] words = commandLine.substring(1).split(" ", -1);
        Command command = commandMap.getCommand(words[0].toLowerCase());
        List<String> completions = command == null ? List.of()
                : command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length));
        print("Completions: " + String.join(", ", completions));
    }

    private void chunk(int x, int z) {
        CraftWorld world = (CraftWorld) player.getWorld();
        ServerLevel level = world.getHandle();
        level.getChunk(x >> 4, z >> 4);
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        int top = world.getHighestBlockYAt(x, z, org.bukkit.HeightMap.WORLD_SURFACE);
        BlockState state = world.getBlockState(x, top, z);
        String biome = generator.getBiomeSource().getNoiseBiome(x >> 2, top >> 2, z >> 2,
                level.getChunkSource().randomState().sampler()).unwrapKey().map(ResourceKey::location).orElse("(direct)");
        print("Chunk [" + (x >> 4) + ", " + (z >> 4) + "] of " + world.getName() + " by " + generator.getClass().getName()
                + ": biome " + biome + ", top at " + x + "," + z + ": Y " + top + " " + (state.isAir() ? "none" : state));
    }

    private void portal() {
        World nether = worlds.values().stream().filter(w -> w.getEnvironment() == World.Environment.NETHER).findFirst().orElse(null);
        if (nether == null) {
            print("No nether world is loaded.");
            return;
        }
        Location from = player.getLocation();
        PlayerPortalEvent event = new PlayerPortalEvent(player, from,
                new Location(nether, from.getX() / 8, from.getY(), from.getZ() / 8, from.getYaw(), from.getPitch()));
        pluginManager.callEvent(event);
        if (event.getTo() != null) {
            // No PlayerChangedWorldEvent follows the move, and no portal is searched for or built
            // at the target, both of which the host does.
            player.teleport(event.getTo());
        }
        where();
    }

    private void where() {
        Location location = player.getLocation();
        print("Steve is in " + location.getWorld().getName() + " at " + number(location.getX()) + ", "
                + number(location.getY()) + ", " + number(location.getZ()) + " (" + player.getGameMode() + ")");
    }

    private static String number(double value) {
        return BigDecimal.valueOf(value).toPlainString();
    }

    // ----- Server -----

    @Override
    public String getBukkitVersion() {
        return bukkitVersion;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public World getWorld(String name) {
        // Matches the name exactly, where CraftBukkit looks worlds up ignoring case.
        return worlds.get(name);
    }

    @Override
    public CommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return player == null ? List.of() : List.of(player);
    }

    @Override
    public BlockData createBlockData(Material material) {
        return CraftBlockData.fromMaterial(material);
    }

    @Override
    public BlockData createBlockData(String data) {
        return CraftBlockData.parse(data);
    }

    /** Vanilla structure templates cannot be had here: each is a blank 7x6x7 placeholder. */
    @Override
    public StructureManager getStructureManager() {
        return key -> new Structure() {
            @Override
            public Vector getSize() {
                return new Vector(7, 6, 7);
            }

            // Sets no blocks, whereas placing a real template writes its blocks and, if asked, its
            // entities at the location.
            @Override
            public void place(Location location, boolean includeEntities, org.bukkit.block.structure.StructureRotation rotation,
                              org.bukkit.block.structure.Mirror mirror, int palette, float integrity, java.util.Random random) {
            }
        };
    }
}
