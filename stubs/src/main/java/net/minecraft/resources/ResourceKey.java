// Stand-in of the game's ResourceKey for the host stand-in: a registry name and an entry name.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private final String registryName;
    private final String location;

    private ResourceKey(String registryName, String location) {
        this.registryName = registryName;
        this.location = location;
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(String location) {
        return new ResourceKey<>("minecraft:root", location);
    }

    /**
     * Locations stay raw strings here, so "plains" and "minecraft:plains" give different keys,
     * unlike the game's parsed ResourceLocation.
     */
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, String location) {
        return new ResourceKey<>(registry.location, location);
    }

    public String location() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key && key.registryName.equals(registryName) && key.location.equals(location);
    }

    @Override
    public int hashCode() {
        return registryName.hashCode() * 31 + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
