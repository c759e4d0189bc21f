// Stand-in for Forge's permission API (not the real library): the default handler, which answers with each node's default resolver.
package net.minecraftforge.server.permission;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;
import net.minecraftforge.server.permission.nodes.PermissionNode;

public class PermissionAPI {
    private static final Set<PermissionNode<?>> registered = new HashSet<>();

    /** Collects the nodes the mods register; run by the server as it starts. */
    public static void initializePermissionAPI() {
        PermissionGatherEvent.Nodes event = new PermissionGatherEvent.Nodes();
        MinecraftForge.EVENT_BUS.post(event);
        registered.clear();
        registered.addAll(event.getNodes());
    }

    public static <T> T getOfflinePermission(UUID player, PermissionNode<T> node) {
        if (!registered.contains(node)) {
            throw new IllegalStateException("Permission node " + node.getNodeName() + " is not registered");
        }
        return node.getDefaultResolver().resolve(null, player);
    }
}
