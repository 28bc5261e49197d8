// Stand-in for Minecraft's BucketItem: an empty or filled bucket, which takes or places fluid.
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(String name) {
        super(name);
    }
}
