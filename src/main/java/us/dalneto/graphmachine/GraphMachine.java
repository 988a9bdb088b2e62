package us.dalneto.graphmachine;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

import us.dalneto.graphmachine.worldgen.GraphChunkGenerator;

/**
 * Main mod class. The mod bus is passed in through the constructor's {@link IEventBus} parameter.
 */
@Mod(GraphMachine.MODID)
public class GraphMachine
{
    public static final String MODID = "graphmachine";
    public static final Logger LOGGER = LogUtils.getLogger();

    /** Key-mapping category id; the mod id doubles as the category id. */
    public static final Identifier KEY_CATEGORY_ID = Identifier.fromNamespaceAndPath(MODID, MODID);

    /** Translation key of the keybind (E by default) that toggles the graph panel. */
    public static final String TOGGLE_PANEL_KEY = "key.graphmachine.toggle_panel";

    /**
     * Chunk generator codecs under this mod's namespace. Nothing is registered until this register
     * is attached to the mod bus in the constructor.
     */
    private static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, MODID);

    /** The graph world generator. */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<GraphChunkGenerator>> GRAPH_GENERATOR =
            CHUNK_GENERATORS.register("graph", () -> GraphChunkGenerator.CODEC);

    /**
     * Runs once at mod construction, while deferred registers can still be attached.
     */
    public GraphMachine(final IEventBus modBus)
    {
        // Register worldgen entries before the registry freezes.
        CHUNK_GENERATORS.register(modBus);
    }
}
