// Stand-in of the game's RegistryOps for the host stand-in: a data format that also knows the registries.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final RegistryAccess registries;

    private RegistryOps(DynamicOps<T> delegate, RegistryAccess registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryAccess registries) {
        return new RegistryOps<>(delegate, registries);
    }

    public DynamicOps<T> delegate() {
        return delegate;
    }

    public RegistryAccess registries() {
        return registries;
    }
}
