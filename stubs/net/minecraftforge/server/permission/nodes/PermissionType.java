// Stand-in for Forge's permission API (not the real library): the kind of value a permission node gives.
package net.minecraftforge.server.permission.nodes;

public record PermissionType<T>(Class<T> typeToken, String typeName) {
}
