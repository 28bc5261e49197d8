// Stand-in for Minecraft's TrapDoorBlock: a trapdoor, which players open by using it.
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {
    public TrapDoorBlock(String name) {
        super(name);
    }
}
