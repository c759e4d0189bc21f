// Stand-in for Forge's permission API (not the real library): a named permission with its default answer.
package net.minecraftforge.server.permission.nodes;

public class PermissionNode<T> {
    private final String nodeName;
    private final PermissionResolver<T> defaultResolver;

    public PermissionNode(String modID, String nodeName, PermissionType<T> type, PermissionResolver<T> defaultResolver) {
        this.nodeName = modID + "." + nodeName;
        this.defaultResolver = defaultResolver;
    }

    public String getNodeName() {
        return nodeName;
    }

    public PermissionResolver<T> getDefaultResolver() {
        return defaultResolver;
    }
}
