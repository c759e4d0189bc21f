package com.selmefen.bfcrmod.utils;

import com.mojang.authlib.GameProfile;

public class BetterForgeChatUtilities {
    /**
     * The name to show for a player, with any & codes left unparsed. Nothing in this mod sets
     * nicknames or prefixes, so it is the profile's name.
     */
    public static String getRawPreferredPlayerName(GameProfile profile) {
        return profile.getName();
    }
}
