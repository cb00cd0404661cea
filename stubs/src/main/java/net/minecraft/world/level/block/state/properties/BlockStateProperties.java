// Stand-in of the game's BlockStateProperties for the host stand-in: the properties the plug-ins set.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");
    public static final BooleanProperty UP = BooleanProperty.create("up");

    private BlockStateProperties() {
    }
}
