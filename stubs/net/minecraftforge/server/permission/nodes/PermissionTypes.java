// Stand-in for Forge's permission API (not the real library): the value kinds of permission nodes.
package net.minecraftforge.server.permission.nodes;

public class PermissionTypes {
    public static final PermissionType<Boolean> BOOLEAN = new PermissionType<>(Boolean.class, "boolean");
}
