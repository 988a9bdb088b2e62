// Stand-in for the mod loader's mixin support: runs the @ModifyReturnValue handlers of the mixins that a config lists.
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jspecify.annotations.Nullable;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Handlers run only where code calls modifyReturn, while Mixin itself rewrites the target's
 * bytecode so that the handler runs on every return.
 */
public final class MixinHandlers {
    private record Handler(String target, String method, Method handler, @Nullable Object instance) {
    }

    private static final List<Handler> HANDLERS = new CopyOnWriteArrayList<>();

    private MixinHandlers() {
    }

    /** Reads a mixin config and takes in the handlers of every mixin class it lists. */
    public static void load(ClassLoader loader, String config) throws IOException, ReflectiveOperationException {
        JsonObject json;
        try (InputStream in = loader.getResourceAsStream(config)) {
            if (in == null) {
                throw new IOException("No mixin config " + config);
            }
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = json.get("package").getAsString();
        // Loads the client list on any side and skips any server list, where Mixin picks the lists
        // by side.
        for (String side : new String[]{"mixins", "client"}) {
            if (json.has(side)) {
                for (JsonElement name : json.getAsJsonArray(side)) {
                    // The mixin class is loaded and initialised as a normal class, which Mixin
                    // refuses for classes in a mixin package.
                    add(loader, Class.forName(pkg + "." + name.getAsString(), true, loader));
                }
            }
        }
    }

    private static void add(ClassLoader loader, Class<?> mixin) throws IOException, ReflectiveOperationException {
        String target = target(loader, mixin);
        Object instance = null;
        for (Method method : mixin.getDeclaredMethods()) {
            ModifyReturnValue annotation = method.getAnnotation(ModifyReturnValue.class);
            if (annotation == null) {
                continue;
            }
            method.setAccessible(true);
            if (!Modifier.isStatic(method.getModifiers()) && instance == null) {
                // Non-static handlers run on one shared instance of a generated subclass, not on
                // the target object as in Mixin.
                instance = instantiate(mixin);
            }
            for (String name : annotation.method()) {
                // The descriptor after the parenthesis is cut off, so overloads share handlers,
                // where Mixin can match a full descriptor.
                HANDLERS.add(new Handler(target, name.split("\\(")[0], method, instance));
            }
        }
    }

    /** The target class named by @Mixin, which only the class file holds. */
    private static String target(ClassLoader loader, Class<?> mixin) throws IOException {
        String[] target = new String[1];
        try (InputStream in = loader.getResourceAsStream(Type.getInternalName(mixin) + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    return !descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String unused, Object value) {
                                    target[0] = ((Type) value).getClassName();
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        if (target[0] == null) {
            throw new IOException(mixin + " names no target class");
        }
        return target[0];
    }

    /** An instance of a concrete subclass, defined in the mixin's own package. */
    private static Object instantiate(Class<?> mixin) throws ReflectiveOperationException {
        String superName = Type.getInternalName(mixin);
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, superName + "$Applied", null, superName, null);
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitCode();
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(1, 1);
        init.visitEnd();
        writer.visitEnd();
        Class<?> applied = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(writer.toByteArray());
        return applied.getConstructor().newInstance();
    }

    /** Passes a method's own return value through each handler that targets it. */
    @SuppressWarnings("unchecked")
    public static <T> T modifyReturn(Class<?> target, String method, @Nullable Object self, T value, Object... args) {
        // self never reaches a handler, while in Mixin a non-static handler runs with this as the
        // target object.
        for (Handler handler : HANDLERS) {
            if (handler.target.equals(target.getName()) && handler.method.equals(method)) {
                Object[] all = new Object[args.length + 1];
                all[0] = value;
                System.arraycopy(args, 0, all, 1, args.length);
                try {
                    value = (T) handler.handler.invoke(handler.instance, all);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Mixin handler " + handler.handler + " failed", e);
                }
            }
        }
        return value;
    }
}
