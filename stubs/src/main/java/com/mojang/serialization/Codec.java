// Stand-in of DataFixerUpper's Codec for the host stand-in: decoding only, as the plug-ins call it.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
