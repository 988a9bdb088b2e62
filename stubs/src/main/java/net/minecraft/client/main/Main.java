// Stand-in for the game client's entry point: loads the mod as its loader does, then runs commands from standard input.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.MixinHandlers;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

public final class Main {
    private static final long FRAME_NANOS = 1_000_000_000L / 60;
    private static final double EYE_HEIGHT = 1.62;
    private static final Map<String, Integer> KEYS = new LinkedHashMap<>();

    static {
        KEYS.put("escape", 256);
        KEYS.put("enter", 257);
        KEYS.put("tab", 258);
        KEYS.put("backspace", 259);
        KEYS.put("delete", 261);
        KEYS.put("right", 262);
        KEYS.put("left", 263);
        KEYS.put("home", 268);
        KEYS.put("end", 269);
        KEYS.put("space", 32);
        for (char c = 'a'; c <= 'z'; c++) {
            KEYS.put(String.valueOf(c), (int) Character.toUpperCase(c));
        }
        for (char c = '0'; c <= '9'; c++) {
            KEYS.put(String.valueOf(c), (int) c);
        }
    }

    private final PrintStream out;
    private final Path gameDir;
    private final Path modRoot;
    private final Minecraft minecraft;
    private final IEventBus modBus = BusBuilder.builder().build();
    private final List<RenderPipeline> pipelines = new ArrayList<>();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final Map<String, String> language = new HashMap<>();
    private final GpuBuffer projection = RenderSystem.getDevice().createBuffer(() -> "Projection", GpuBuffer.USAGE_UNIFORM, 64);
    private ResourceManager data;
    private long frames;

    private Main(PrintStream out, Path gameDir, int width, int height) throws Exception {
        this.out = out;
        this.gameDir = gameDir.toAbsolutePath();
        FMLPaths.setGameDir(this.gameDir);
        ClassLoader loader = Main.class.getClassLoader();
        Path toml = Path.of(loader.getResource("META-INF/neoforge.mods.toml").toURI());
        this.modRoot = toml.getParent().getParent();
        this.minecraft = new Minecraft(this.gameDir.toFile(), new Window(width, height),
                new ResourceManager("assets", packs(modRoot, "resourcepacks")));
        loadMod(loader, Files.readString(toml));
    }

    /** Starts the client with the game's arguments; what the commands print goes to {@code out}. */
    public static Main start(PrintStream out, String... args) throws Exception {
        // Defaults here are run and 1280 x 720, not the game's own; arguments are read only as
        // name-value pairs, so a trailing name without a value is dropped, and unknown names are
        // kept but never read.
        Map<String, String> options = new HashMap<>(Map.of("--gameDir", "run", "--width", "1280", "--height", "720"));
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        return new Main(out, Path.of(options.get("--gameDir")), Integer.parseInt(options.get("--width")),
                Integer.parseInt(options.get("--height")));
    }

    /**
     * Reads one command per line from standard input until quit or end of input, flushing after
     * each; the game's main instead opens a window and runs its render loop.
     */
    public static void main(String[] args) throws Exception {
        Main client = start(System.out, args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && client.run(line)) {
            System.out.flush();
        }
    }

    /** Finds the mod's classes, applies its mixins, constructs it, and runs the registration events. */
    private void loadMod(ClassLoader loader, String toml) throws Exception {
        String modId = tomlValue(toml, "modId");
        String mixins = tomlValue(toml, "config");
        if (mixins != null) {
            MixinHandlers.load(loader, mixins);
        }
        List<Class<?>> common = new ArrayList<>();
        List<Class<?>> client = new ArrayList<>();
        try (Stream<Path> files = Files.walk(modRoot)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = modRoot.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                Mod mod = Class.forName(name, false, loader).getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    (mod.dist().length == 0 ? common : client).add(Class.forName(name, true, loader));
                }
            }
        }
        for (Class<?> modClass : common) {
            construct(modClass);
        }
        for (Class<?> modClass : client) {
            if (Arrays.asList(modClass.getAnnotation(Mod.class).dist()).contains(Dist.CLIENT)) {
                construct(modClass);
            }
        }
        modBus.post(new RegisterEvent(BuiltInRegistries.CHUNK_GENERATOR));
        pipelines.addAll(modBus.post(new RegisterRenderPipelinesEvent()).pipelines());
        pipelines.forEach(RenderSystem::getCompiledPipeline);
        keyMappings.addAll(modBus.post(new RegisterKeyMappingsEvent()).mappings());
        reloadListeners.addAll(modBus.post(new AddClientReloadListenersEvent()).listeners().values());
        reload();
    }

    /** The render pipelines that the mod registered. */
    public List<RenderPipeline> renderPipelines() {
        return pipelines;
    }

    private void construct(Class<?> modClass) throws ReflectiveOperationException {
        // Takes either a lone IEventBus parameter or none; NeoForge mod constructors may also ask
        // for the mod container and the dist, which this does not supply.
        for (Constructor<?> constructor : modClass.getConstructors()) {
            if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0] == IEventBus.class) {
                constructor.newInstance(modBus);
                return;
            }
        }
        modClass.getConstructor().newInstance();
    }

    /**
     * Reads the first double-quoted value of the key anywhere in the file with a regex, unlike the
     * loader's TOML parser, so single-quoted values and per-mod sections are not told apart.
     */
    private static @Nullable String tomlValue(String toml, String key) {
        Matcher matcher = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The mod's own resources, with every folder of {@code <gameDir>/<folder>} laid over them. */
    private List<Path> packs(Path root, String folder) throws IOException {
        List<Path> packs = new ArrayList<>(List.of(root));
        Path dir = gameDir.resolve(folder);
        if (Files.isDirectory(dir)) {
            try (Stream<Path> list = Files.list(dir)) {
                list.filter(Files::isDirectory).sorted().forEach(packs::add);
            }
        }
        return packs;
    }

    private void reload() throws IOException {
        minecraft.setResourceManager(new ResourceManager("assets", packs(modRoot, "resourcepacks")));
        data = new ResourceManager("data", packs(modRoot, "datapacks"));
        language.clear();
        ResourceManager assets = minecraft.getResourceManager();
        for (String namespace : assets.getNamespaces()) {
            // Only en_us is read, with no selected language laid over it as in the game; a key
            // defined in two namespaces keeps the value from the later one in getNamespaces order.
            Optional<Resource> lang = assets.getResource(Identifier.fromNamespaceAndPath(namespace, "lang/en_us.json"));
            if (lang.isPresent()) {
                try (Reader reader = lang.get().openAsReader()) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        }
        for (PreparableReloadListener listener : reloadListeners) {
            // Each listener reloads synchronously on this thread, in registration order; the game
            // runs reload listeners asynchronously, joining them at a preparation barrier.
            listener.reload(assets);
        }
    }

    private String translate(String key) {
        return language.getOrDefault(key, key);
    }

    /** Runs one command line; returns false once the client is to end. */
    public boolean run(String line) throws Exception {
        String[] words = line.replaceAll("#.*", "").trim().split("\\s+", 2);
        String command = words[0];
        String rest = words.length > 1 ? words[1] : "";
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        try {
            switch (command) {
                case "" -> {
                }
                case "quit" -> {
                    return false;
                }
                case "world" -> world(Identifier.parse(arg(args, 0)));
                case "frames" -> {
                    int count = Integer.parseInt(arg(args, 0));
                    for (int i = 0; i < count; i++) {
                        frame();
                    }
                }
                case "key" -> key(arg(args, 0));
                case "type" -> {
                    if (minecraft.gui.screen() != null) {
                        rest.codePoints().forEach(c -> NeoForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(c)));
                    }
                }
                case "screen" -> {
                    switch (arg(args, 0)) {
                        case "open" -> minecraft.gui.setScreen(new Screen());
                        case "close" -> minecraft.gui.setScreen(null);
                        default -> throw new IllegalArgumentException("open or close");
                    }
                }
                case "mouse" -> minecraft.mouseHandler.setPosition(Double.parseDouble(arg(args, 0)), Double.parseDouble(arg(args, 1)));
                case "press" -> mouseButton(true);
                case "release" -> mouseButton(false);
                case "click" -> {
                    mouseButton(true);
                    mouseButton(false);
                }
                case "scroll" -> {
                    double delta = Double.parseDouble(arg(args, 0));
                    if (minecraft.gui.screen() != null) {
                        NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(delta));
                    }
                }
                case "look" -> minecraft.gameRenderer.mainCamera().setRotation(Float.parseFloat(arg(args, 0)), Float.parseFloat(arg(args, 1)));
                case "tp" -> minecraft.gameRenderer.mainCamera().setPosition(new Vec3(Double.parseDouble(arg(args, 0)),
                        Double.parseDouble(arg(args, 1)) + EYE_HEIGHT, Double.parseDouble(arg(args, 2))));
                case "reload" -> reload();
                case "block" -> block(new BlockPos(Integer.parseInt(arg(args, 0)), Integer.parseInt(arg(args, 1)), Integer.parseInt(arg(args, 2))));
                case "keys" -> keyMappings.forEach(mapping -> out.println(translate(mapping.getName()) + " ["
                        + translate(mapping.getCategory().label()) + "]: " + keyName(mapping.getKey())));
                case "draws" -> draws();
                case "window" -> window();
                default -> out.println("Unknown command: " + command);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            out.println("Bad arguments for " + command + ": " + e.getMessage());
        }
        return true;
    }

    private static String arg(String[] args, int index) {
        if (index >= args.length) {
            throw new IllegalArgumentException("missing argument " + (index + 1));
        }
        return args[index];
    }

    private static String keyName(int code) {
        return KEYS.entrySet().stream().filter(e -> e.getValue() == code).map(e -> e.getKey().toUpperCase())
                .findFirst().orElse(String.valueOf(code));
    }

    private @Nullable JsonElement readJson(ResourceManager manager, Identifier id) throws IOException {
        Optional<Resource> resource = manager.getResource(id);
        if (resource.isEmpty()) {
            return null;
        }
        try (Reader reader = resource.get().openAsReader()) {
            return JsonParser.parseReader(reader);
        }
    }

    /** Whether a world preset is listed in the minecraft:normal tag of any data pack. */
    private boolean normalPreset(Identifier preset) throws IOException {
        for (Resource resource : data.getResourceStack(Identifier.parse("tags/worldgen/world_preset/normal.json"))) {
            try (Reader reader = resource.openAsReader()) {
                for (JsonElement value : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                    if (Identifier.parse(value.getAsString()).equals(preset)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Creates a world of the preset's overworld and joins it at the generator's spawn. */
    private void world(Identifier presetId) throws IOException {
        JsonElement preset = readJson(data, Identifier.fromNamespaceAndPath(presetId.getNamespace(),
                "worldgen/world_preset/" + presetId.getPath() + ".json"));
        if (preset == null || !normalPreset(presetId)) {
            out.println("No world preset " + presetId + " tagged minecraft:normal");
            return;
        }
        JsonObject overworld = preset.getAsJsonObject().getAsJsonObject("dimensions").getAsJsonObject("minecraft:overworld");
        Identifier typeId = Identifier.parse(overworld.get("type").getAsString());
        JsonElement typeJson = readJson(data, Identifier.fromNamespaceAndPath(typeId.getNamespace(),
                "dimension_type/" + typeId.getPath() + ".json"));
        if (typeJson == null) {
            out.println("No dimension type " + typeId);
            return;
        }
        DimensionType type = DimensionType.CODEC.parse(JsonOps.INSTANCE, typeJson).getOrThrow();
        JsonObject generatorJson = overworld.getAsJsonObject("generator");
        MapCodec<? extends ChunkGenerator> codec = BuiltInRegistries.CHUNK_GENERATOR.getValue(
                Identifier.parse(generatorJson.get("type").getAsString()));
        if (codec == null) {
            out.println("No chunk generator " + generatorJson.get("type"));
            return;
        }
        ChunkGenerator generator = codec.codec().parse(JsonOps.INSTANCE, generatorJson)
                .getOrThrow(message -> new IllegalArgumentException("world preset " + presetId + ": " + message));
        ClientLevel level = new ClientLevel(Holder.of(ResourceKey.create(Registries.DIMENSION_TYPE, typeId), type), generator);
        // Only the 5 x 5 chunks with x and z from -2 to 2 are created, and spawn is always column
        // 0, 0 at the generator's spawn height; the game searches for a spawn point instead.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                level.getChunk(x, z);
            }
        }
        int spawnY = generator.getSpawnHeight(level);
        minecraft.level = level;
        Camera camera = minecraft.gameRenderer.mainCamera();
        camera.setPosition(new Vec3(0, spawnY + EYE_HEIGHT, 0));
        camera.setRotation(0, 0);
        out.println("World type " + translate("generator." + presetId.getNamespace() + "." + presetId.getPath())
                + ", dimension type " + typeId + ", spawn 0 " + spawnY + " 0");
    }

    private void block(BlockPos pos) {
        ClientLevel level = minecraft.level;
        if (level == null) {
            out.println("No world");
        } else if (pos.getY() < level.getMinY() || pos.getY() >= level.getMinY() + level.getHeight()) {
            out.println("minecraft:air");
        } else {
            out.println(level.getBlockState(pos));
        }
    }

    private void key(String name) {
        Integer code = KEYS.get(name.toLowerCase());
        if (code == null) {
            throw new IllegalArgumentException("unknown key " + name);
        }
        if (minecraft.gui.screen() == null) {
            keyMappings.stream().filter(mapping -> mapping.getKey() == code).forEach(KeyMapping::click);
            return;
        }
        if (!posted(new ScreenEvent.KeyPressed.Pre(code)) && code == 256) {
            minecraft.gui.setScreen(null);
        }
        NeoForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Pre(code));
    }

    private void mouseButton(boolean down) {
        if (minecraft.gui.screen() != null) {
            NeoForge.EVENT_BUS.post(down ? new ScreenEvent.MouseButtonPressed.Pre(0)
                    : new ScreenEvent.MouseButtonReleased.Pre(0));
        }
    }

    /** Posts an event; returns whether a listener cancelled it. */
    private static boolean posted(Event event) {
        NeoForge.EVENT_BUS.post(event);
        return event instanceof ICancellableEvent cancellable && cancellable.isCanceled();
    }

    /** One frame, with a client tick before every third, paced at 60 a second. */
    private void frame() throws InterruptedException {
        long start = System.nanoTime();
        // Frames count from zero, so a fresh 'frames 60' ticks on frames 0, 3, ... 57, which is 20
        // ticks, matching the game's 20 ticks a second when frames run at 60 a second; the game
        // itself schedules ticks by elapsed time.
        if (frames % 3 == 0) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        Window window = minecraft.getWindow();
        RenderTarget main = minecraft.gameRenderer.mainRenderTarget();
        main.resize(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()));
        if (minecraft.level != null) {
            renderLevel(window, main);
        }
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
        RenderSystem.getDevice().endFrame(main.getColorTexture());
        frames++;
        long left = start + FRAME_NANOS - System.nanoTime();
        if (left > 0) {
            // The rest of the 16,666,666 ns budget is slept off; a slow frame is not made up, so
            // the rate only falls below 60 and never catches up.
            Thread.sleep(left / 1_000_000, (int) (left % 1_000_000));
        }
    }

    private void renderLevel(Window window, RenderTarget main) {
        Camera camera = minecraft.gameRenderer.mainCamera();
        LevelRenderState state = new LevelRenderState();
        CameraRenderState cameraState = state.cameraRenderState;
        cameraState.pos = camera.position();
        cameraState.orientation = camera.orientation();
        cameraState.projectionMatrix = new Matrix4f().perspective((float) Math.toRadians(70),
                main.getColorTexture().getWidth(0) / (float) window.getHeight(), 0.05f, 1024f);
        GpuDevice device = RenderSystem.getDevice();
        cameraState.projectionMatrix.get(projection.bytes(0, 64));
        RenderSystem.setProjectionMatrix(projection.slice());
        Matrix4f modelView = new Matrix4f().rotation(new Quaternionf(cameraState.orientation).conjugate());
        try (RenderPass pass = device.createCommandEncoder().createRenderPass(() -> "Level", main.getColorTextureView())) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterOpaqueBlocks(state, pass, modelView));
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterOpaqueFeatures(state, pass, modelView));
        }
    }

    private void draws() {
        GpuDevice device = RenderSystem.getDevice();
        for (GpuDevice.Draw draw : device.lastFrameDraws()) {
            out.println("draw " + draw.pipeline() + " " + draw.mode() + " vertices " + draw.vertices() + " instances "
                    + draw.instances() + (draw.scissor() == null ? "" : " scissor " + Arrays.toString(draw.scissor())));
        }
        GpuTexture presented = device.lastPresented();
        out.println(presented == null ? "presented nothing" : "presented " + presented.getWidth(0) + "x" + presented.getHeight(0));
    }

    private void window() {
        Window window = minecraft.getWindow();
        out.println("framebuffer " + window.framebufferWidth() + "x" + window.getHeight()
                + ", padding " + window.framebufferWidthPadding() + ", width " + window.getWidth()
                + ", gui width " + window.getGuiScaledWidth()
                + ", cursor gui x " + MouseHandler.getScaledXPos(window, minecraft.mouseHandler.xpos()));
    }
}
