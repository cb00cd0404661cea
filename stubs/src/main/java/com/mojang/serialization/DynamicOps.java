// Stand-in of DataFixerUpper's DynamicOps for the host stand-in: names the data format a codec reads.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
