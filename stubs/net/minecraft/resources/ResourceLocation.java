// Stand-in for Minecraft's ResourceLocation: only what examplemod calls.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public ResourceLocation {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /**
     * A text such as ":x" throws here, while Minecraft's parse reads it as minecraft:x. An empty
     * path also throws here, unlike Minecraft.
     */
    public static ResourceLocation parse(String text) {
        int i = text.indexOf(':');
        return i < 0 ? withDefaultNamespace(text) : new ResourceLocation(text.substring(0, i), text.substring(i + 1));
    }

    @Override
    public String toString() { return namespace + ":" + path; }
}
