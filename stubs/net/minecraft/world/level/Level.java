// Stand-in for Minecraft's Level: a dimension holding blocks (air wherever none is set), a world border and players.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, Block> blocks = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final List<Player> players = new ArrayList<>();

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public List<? extends Player> players() {
        return players;
    }

    public void addPlayer(Player player) {
        players.add(player);
    }

    public void removePlayer(UUID id) {
        players.removeIf(p -> p.getUUID().equals(id));
    }

    public BlockState getBlockState(BlockPos pos) {
        return new BlockState(blocks.getOrDefault(pos, Block.AIR));
    }

    public void setBlock(BlockPos pos, Block block) {
        if (block == Block.AIR) blocks.remove(pos);
        else blocks.put(pos, block);
    }

    /** Walks the ray in small steps to the first block that is not air; past the end it reports the end's block. */
    public BlockHitResult clip(ClipContext context) {
        // This stub ignores the context's block and fluid modes and treats any block that is not
        // air as a full cube, while the real clip follows block shapes.
        Vec3 from = context.getFrom(), to = context.getTo();
        double x = to.x() - from.x(), y = to.y() - from.y(), z = to.z() - from.z();
        BlockPos previous = BlockPos.containing(from.x(), from.y(), from.z());
        int steps = (int) Math.ceil(Math.sqrt(x * x + y * y + z * z) * 64);
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            BlockPos pos = BlockPos.containing(from.x() + x * t, from.y() + y * t, from.z() + z * t);
            if (pos.equals(previous)) continue;
            if (getBlockState(pos).getBlock() != Block.AIR) {
                int dx = previous.getX() - pos.getX(), dy = previous.getY() - pos.getY(), dz = previous.getZ() - pos.getZ();
                return new BlockHitResult(pos, dx != 0 ? Direction.fromDelta(dx, 0, 0) : dy != 0 ? Direction.fromDelta(0, dy, 0) : Direction.fromDelta(0, 0, dz));
            }
            previous = pos;
        }
        // A miss comes back as a hit on the end's block, because this result has no miss type,
        // while the real clip returns a result marked MISS.
        Direction back = Math.abs(x) >= Math.abs(y) && Math.abs(x) >= Math.abs(z) ? (x < 0 ? Direction.EAST : Direction.WEST)
                : Math.abs(y) >= Math.abs(z) ? (y < 0 ? Direction.UP : Direction.DOWN) : (z < 0 ? Direction.SOUTH : Direction.NORTH);
        return new BlockHitResult(BlockPos.containing(to.x(), to.y(), to.z()), back);
    }
}
