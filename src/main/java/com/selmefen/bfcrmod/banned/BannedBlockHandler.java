/*
 * Enforces a ban list on blocks in two ways: a Forge event handler cancels a player's placement of
 * any block whose registry id the shared BannedItemsManager reports as banned, and
 * scanNearbyBlocks sweeps a cube around a player and destroys the banned blocks it finds. Both
 * paths first check the enableBannedItems config flag and whether the manager is loaded. Both
 * match blocks by the string form of their registry key.
 */
package com.selmefen.bfcrmod.banned;

import com.selmefen.bfcrmod.BetterForgeChat;
import com.selmefen.bfcrmod.TextFormatter;
import com.selmefen.bfcrmod.config.ConfigHandler;
import com.selmefen.bfcrmod.events.CommandRegistrationHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Handles banned blocks - prevents placement and removes existing ones.
 */
@Mod.EventBusSubscriber
public class BannedBlockHandler {

    /**
     * Prevent players from placing banned blocks.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // When the feature is disabled the event is left untouched, so placement goes ahead with
        // no lookups.
        if (!ConfigHandler.config.enableBannedItems.get()) return;

        BannedItemsManager manager = CommandRegistrationHandler.getBannedItemsManager();
        // The manager comes from the command registration handler and may be null or not yet
        // loaded; in either case placement is allowed rather than dereferencing a missing manager.
        if (manager == null || !manager.isLoaded()) return;

        // Only placements by server players are checked, so other entities placing blocks are
        // never blocked here. The pattern binding supplies the cast player for the calls below.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Allow creative mode players to place banned blocks
        if (player.m_7500_()) return;

        BlockState placedState = event.getPlacedBlock();
        Block block = placedState.m_60734_();
        ResourceLocation blockKey = ForgeRegistries.BLOCKS.getKey(block);

        // A block with no registry key cannot match any banned id, so it is let through.
        if (blockKey == null) return;
        String blockId = blockKey.toString();

        // Because this handler runs at HIGHEST priority, cancelling here stops the placement
        // before lower-priority listeners that do not accept cancelled events run. The player gets
        // a message and the attempt is logged with the registry id.
        if (manager.isBanned(blockId)) {
            event.setCanceled(true);

            // Notify the player
            String displayName = manager.getDisplayName(blockId);
            player.m_213846_(
                TextFormatter.stringToFormattedText("&cYou cannot place banned block: " + displayName)
            );

            BetterForgeChat.LOGGER.info("[BannedItems] Prevented {} from placing banned block: {}",
                player.m_36316_().getName(), blockId);
        }
    }

    /**
     * Scans the blocks around a player and removes banned ones.
     */
    public static void scanNearbyBlocks(ServerPlayer player, BannedItemsManager manager, int radius) {
        // Nothing is scanned when the feature is off, when either player flag checked below is
        // set, or when the loaded list is empty.
        if (!ConfigHandler.config.enableBannedItems.get()) return;
        if (player.m_7500_() || player.m_5833_()) return;
        if (!manager.isLoaded() || manager.list().isEmpty()) return;

        ServerLevel level = player.m_284548_();
        BlockPos playerPos = player.m_20183_();
        int blocksRemoved = 0;
        // The cap is tested in all three loop conditions, so every loop stops together after the
        // tenth removal. With radius 5 the cube holds 11*11*11 = 1331 positions, but at most 10
        // blocks are destroyed per call, and any others are left for a later scan.
        int maxRemovals = 10; // Limit removals per scan

        // Scan in a cube around the player
        for (int x = -radius; x <= radius && blocksRemoved < maxRemovals; x++) {
            for (int y = -radius; y <= radius && blocksRemoved < maxRemovals; y++) {
                for (int z = -radius; z <= radius && blocksRemoved < maxRemovals; z++) {
                    // Offsets run from -radius to +radius inclusive on each axis, so the cube side
                    // is 2*radius+1; a radius of 0 checks only the player's own position.
                    BlockPos checkPos = playerPos.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(checkPos);

                    // Skip air blocks
                    if (state.m_60795_()) continue;

                    Block block = state.m_60734_();
                    ResourceLocation blockKey = ForgeRegistries.BLOCKS.getKey(block);

                    if (blockKey == null) continue;
                    String blockId = blockKey.toString();

                    // Each removal is logged separately with its position, while the player gets a
                    // single summary after the loops.
                    if (manager.isBanned(blockId)) {
                        // Remove the banned block
                        level.m_46961_(checkPos, false);
                        blocksRemoved++;
                        BetterForgeChat.LOGGER.info("[BannedItems] Removed banned block {} at {} near player {}",
                            blockId, checkPos, player.m_36316_().getName());
                    }
                }
            }
        }

        // The summary is sent only when something was removed, so scans that find nothing stay
        // silent.
        if (blocksRemoved > 0) {
            player.m_213846_(
                TextFormatter.stringToFormattedText("&cRemoved " + blocksRemoved + " banned block(s) near you.")
            );
        }
    }
}
