// Stand-in for Forge's permission API (not the real library): posted at server start to collect the mods' permission nodes.
package net.minecraftforge.server.permission.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.server.permission.nodes.PermissionNode;

public class PermissionGatherEvent extends Event {
    public static class Nodes extends PermissionGatherEvent {
        private final List<PermissionNode<?>> nodes = new ArrayList<>();

        public void addNodes(PermissionNode<?>... toAdd) {
            Collections.addAll(nodes, toAdd);
        }

        public List<PermissionNode<?>> getNodes() {
            return nodes;
        }
    }
}
