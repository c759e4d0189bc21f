package com.selmefen.bfcrmod.events;

import net.minecraftforge.fml.common.Mod;

/**
 * Event subscriber for sign handling; currently registers no handlers.
 */
@Mod.EventBusSubscriber
public class SignEventHandler {
}
