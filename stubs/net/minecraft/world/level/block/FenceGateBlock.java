// Stand-in for Minecraft's FenceGateBlock: a fence gate, which players open by using it.
package net.minecraft.world.level.block;

public class FenceGateBlock extends Block {
    public FenceGateBlock(String name) {
        super(name);
    }
}
