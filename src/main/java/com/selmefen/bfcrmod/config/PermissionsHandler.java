package com.selmefen.bfcrmod.config;

import java.util.UUID;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.permission.PermissionAPI;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;
import net.minecraftforge.server.permission.nodes.PermissionNode;
import net.minecraftforge.server.permission.nodes.PermissionTypes;

/**
 * The mod's permission nodes, answered by whichever permission handler the server uses.
 */
@Mod.EventBusSubscriber
public class PermissionsHandler {
    /**
     * Use of /msg, its aliases and /r; everyone has it unless a permission mod says otherwise.
     */
    public static final PermissionNode<Boolean> msgCommand =
            new PermissionNode<>("bfcrr", "command.msg", PermissionTypes.BOOLEAN, (player, uuid) -> true);

    @SubscribeEvent
    public static void onPermissionNodes(PermissionGatherEvent.Nodes event) {
        event.addNodes(msgCommand);
    }

    public static boolean playerHasPermission(UUID playerUUID, PermissionNode<Boolean> node) {
        return PermissionAPI.getOfflinePermission(playerUUID, node);
    }
}
