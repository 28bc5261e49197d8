// Stand-in for Minecraft's Item: a kind of item, known by its name.
package net.minecraft.world.item;

public class Item {
    private final String name;

    public Item(String name) {
        this.name = name;
    }

    /** A bucket by its name, any other name a plain item. */
    public static Item byName(String name) {
        return name.endsWith("bucket") ? new BucketItem(name) : new Item(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
