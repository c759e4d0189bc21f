// Stand-in for the LuckPerms mod (not the real mod): a LuckPerms API instance, registered with
// LuckPermsProvider as the mod does, that knows each online player's primary group (the group they
// joined with) and nothing else.
package net.luckperms.standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class StandInLuckPerms {
    public static void register(MinecraftServer server) {
        UserManager users = answering(UserManager.class, "getUser", args -> {
            ServerPlayer player = args[0] instanceof UUID id ? server.m_6846_().m_11259_(id) : null;
            return player == null ? null : answering(User.class, "getPrimaryGroup", none -> player.group);
        });
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, answering(LuckPerms.class, "getUserManager", none -> users));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Answer {
        Object apply(Object[] args);
    }

    /** An instance of the API interface that answers the one method; any other call is unsupported. */
    private static <T> T answering(Class<T> type, String method, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getName().equals(method)) {
                return answer.apply(args);
            }
            throw new UnsupportedOperationException(type.getSimpleName() + "." + m.getName() + " is not in this stand-in");
        }));
    }
}
