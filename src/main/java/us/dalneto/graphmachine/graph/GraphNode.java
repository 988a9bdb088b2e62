package us.dalneto.graphmachine.graph;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.StringRepresentable;

/**
 * One class of the class graph, with its 3D position, its cluster, the side it belongs to and
 * its degree.
 */
public record GraphNode(
        String className,
        float x,
        float y,
        float z,
        int cluster,
        Side side,
        int degree
) {

    /** The side a class belongs to, stored under the "dist" field. */
    public enum Side implements StringRepresentable {
        /**
         * These serialised names are the only values accepted in the "dist" field.
         */
        CLIENT("client"),
        COMMON("common");

        public static final Codec<Side> CODEC = StringRepresentable.fromEnum(Side::values);

        private final String name;

        Side(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /**
     * Class name and side are stored under the JSON keys "class" and "dist".
     */
    public static final Codec<GraphNode> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("class").forGetter(GraphNode::className),
            Codec.FLOAT.fieldOf("x").forGetter(GraphNode::x),
            Codec.FLOAT.fieldOf("y").forGetter(GraphNode::y),
            Codec.FLOAT.fieldOf("z").forGetter(GraphNode::z),
            Codec.INT.fieldOf("cluster").forGetter(GraphNode::cluster),
            Side.CODEC.fieldOf("dist").forGetter(GraphNode::side),
            Codec.INT.fieldOf("degree").forGetter(GraphNode::degree)
    ).apply(i, GraphNode::new));

    /** "Block" for "net.minecraft.world.level.block.Block". */
    public String simpleName() {
        // Only dots split the name, so a nested "Outer$Inner" comes back whole.
        int dot = className.lastIndexOf('.');
        return dot < 0 ? className : className.substring(dot + 1);
    }

    /** "net.minecraft.world.level.block" for "net.minecraft.world.level.block.Block". */
    public String packageName() {
        int dot = className.lastIndexOf('.');
        // A class in the default package has an empty package name.
        return dot < 0 ? "" : className.substring(0, dot);
    }
}
