// Stand-in of DataFixerUpper's JsonOps for the host stand-in: the data format is Gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }
}
