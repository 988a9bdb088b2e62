// Stand-in for the game's resource manager: pack folders laid over each other, the last one on top.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    private final String type;
    private final List<Path> packs;

    /** {@code type} is "assets" or "data"; each pack holds a folder of that name. */
    public ResourceManager(String type, List<Path> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    /** The resource of every pack that has it, the bottom one first. */
    public List<Resource> getResourceStack(Identifier id) {
        return packs.stream().map(pack -> pack.resolve(type).resolve(id.getNamespace()).resolve(id.getPath()))
                .filter(Files::isRegularFile).map(Resource::new).toList();
    }

    /** The resource of the top pack that has it. */
    public Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.getLast());
    }

    public Resource getResourceOrThrow(Identifier id) throws FileNotFoundException {
        Optional<Resource> resource = getResource(id);
        if (resource.isEmpty()) {
            throw new FileNotFoundException(id.toString());
        }
        return resource.get();
    }

    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        for (Path pack : packs) {
            Path root = pack.resolve(type);
            if (Files.isDirectory(root)) {
                try (Stream<Path> list = Files.list(root)) {
                    list.filter(Files::isDirectory).forEach(dir -> namespaces.add(dir.getFileName().toString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return namespaces;
    }
}
