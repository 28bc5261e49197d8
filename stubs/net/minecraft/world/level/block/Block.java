// Stand-in for Minecraft's Block: a kind of block, known by its name; AIR fills every unset position.
package net.minecraft.world.level.block;

public class Block {
    public static final Block AIR = new Block("air");
    private final String name;

    public Block(String name) {
        this.name = name;
    }

    /** A door, trapdoor or fence gate by its name's ending, any other name a plain block. */
    public static Block byName(String name) {
        if (name.equals("air")) return AIR;
        if (name.endsWith("_trapdoor")) return new TrapDoorBlock(name);
        if (name.endsWith("_door")) return new DoorBlock(name);
        return name.endsWith("_fence_gate") ? new FenceGateBlock(name) : new Block(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
