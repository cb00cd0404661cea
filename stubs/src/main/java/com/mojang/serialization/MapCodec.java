// Stand-in of DataFixerUpper's MapCodec for the host stand-in: the unit codec of one value; nothing here encodes.
package com.mojang.serialization;

public final class MapCodec<A> {
    private MapCodec() {
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>();
    }
}
