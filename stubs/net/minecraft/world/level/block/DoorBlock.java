// Stand-in for Minecraft's DoorBlock: a door, which players open by using it.
package net.minecraft.world.level.block;

public class DoorBlock extends Block {
    public DoorBlock(String name) {
        super(name);
    }
}
