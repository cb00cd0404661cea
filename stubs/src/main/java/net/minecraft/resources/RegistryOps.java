// Stand-in of the game's RegistryOps for the host stand-in: a data format that also knows the registries.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;

public final class RegistryOps<T> implements DynamicOps<T> {
    private RegistryOps() {
    }

    /** The density files name no registry entries, so nothing is looked up through it. */
    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryAccess registries) {
        return new RegistryOps<>();
    }
}
