/*
 * Holds the in-memory banned-item map and scan intervals, persists them through
 * BannedItemsDataStore, and strips banned stacks from online players on a tick schedule. load must
 * run first: it initialises the store, replaces the map and intervals from disk and sets the
 * loaded flag that tick checks. Each change to the list or to an interval is written to disk at
 * once. On a matching tick, tick runs scanAndRemove for each qualifying player and reports the
 * totals through notifyRemoved, and it hands block scanning to BannedBlockHandler.
 */
package com.selmefen.bfcrmod.banned;

import com.selmefen.bfcrmod.BetterForgeChat;
import com.selmefen.bfcrmod.TextFormatter;
import com.selmefen.bfcrmod.config.ConfigHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class BannedItemsManager {

    /**
     * A single shared formatter, used only by formatDate.
     */
    private static final java.text.SimpleDateFormat DATE_FORMAT = new java.text.SimpleDateFormat("MMM d, yyyy h:mm a");

    private final BannedItemsDataStore store = new BannedItemsDataStore();
    /**
     * Keys are full registry ids in namespace:path form, as produced by getItemId. These keys are
     * what isBanned matches against exactly.
     */
    private final Map<String, BannedItemsDataStore.BannedItemRecord> bannedItems = new HashMap<>();
    /**
     * These defaults match the store's fallbacks and are overwritten by load.
     */
    private int scanIntervalTicks = 100;
    private int blockScanIntervalTicks = 200;
    private boolean loaded = false;

    /**
     * The store must be initialised before either load call, otherwise both return empty or
     * default data. Clearing first means a reload drops ids that are no longer on disk instead of
     * merging with them.
     */
    public void load(MinecraftServer server) {
        store.init(server);
        bannedItems.clear();
        bannedItems.putAll(store.loadItems());
        BannedItemsDataStore.BannedItemsConfig config = store.loadConfig();
        this.scanIntervalTicks = config.scanIntervalTicks();
        this.blockScanIntervalTicks = config.blockScanIntervalTicks();
        loaded = true;
        BetterForgeChat.LOGGER.info("[BannedItems] Loaded {} banned items, scan interval: {} ticks, block scan interval: {} ticks",
                bannedItems.size(), scanIntervalTicks, blockScanIntervalTicks);
    }

    public void save() {
        store.saveItems(bannedItems);
    }

    public void saveConfig() {
        store.saveConfig(new BannedItemsDataStore.BannedItemsConfig(scanIntervalTicks, blockScanIntervalTicks));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isBanned(String itemId) {
        return bannedItems.containsKey(itemId);
    }

    /**
     * A stack counts as banned only when its item has a registry key and that key's string is in
     * the map. Stacks that fail the first check, or have no key, are never banned.
     */
    public boolean isBanned(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null) {
            return false;
        }
        String itemId = key.toString();
        return isBanned(itemId);
    }

    /**
     * Falls back to "minecraft:air" in the same cases where isBanned(ItemStack) returns false.
     */
    public String getItemId(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return "minecraft:air";
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? "minecraft:air" : key.toString();
    }

    /**
     * Uses the name given when the item was banned, and the raw id when there is no record or its
     * name is null.
     */
    public String getDisplayName(String itemId) {
        BannedItemsDataStore.BannedItemRecord record = bannedItems.get(itemId);
        if (record != null && record.name() != null) {
            return record.name();
        }
        return itemId;
    }

    public String formatDate(long timestamp) {
        try {
            return DATE_FORMAT.format(new java.util.Date(timestamp));
        } catch (Exception e) {
            return "Unknown date";
        }
    }

    /**
     * Converts at 20 ticks per second. For example, 100 gives "5.0 seconds", 20 gives "1.0
     * second", 1200 gives "1 minute", and 1500 is 75 seconds, which gives "1m 15s". Sub-second
     * remainders above a minute are truncated.
     */
    public String formatTicks(int ticks) {
        double seconds = ticks / 20.0;
        if (seconds >= 60) {
            int minutes = (int)(seconds / 60);
            int remainingSeconds = (int)(seconds % 60);
            if (remainingSeconds == 0) {
                return minutes + " minute" + (minutes != 1 ? "s" : "");
            }
            return minutes + "m " + remainingSeconds + "s";
        } else {
            return String.format("%.1f second%s", seconds, seconds != 1 ? "s" : "");
        }
    }

    /**
     * Putting an id that is already banned replaces its record, including a fresh bannedAt time.
     */
    public void addBannedItem(String itemId, String name, String description, String bannedBy) {
        bannedItems.put(itemId, new BannedItemsDataStore.BannedItemRecord(
                name, description, bannedBy, System.currentTimeMillis()));
        save();
    }

    /**
     * An exact id is tried first. For example, "minecraft:diamond" matches directly and "diamond"
     * falls through to the suffix search.
     */
    public boolean removeBannedItem(String itemId) {
        if (bannedItems.containsKey(itemId)) {
            bannedItems.remove(itemId);
            save();
            return true;
        }

        // Try partial match
        if (!itemId.contains(":")) {
            // HashMap order decides which key is removed when several namespaces share the same
            // path, and only one key goes per call. Returning right after the removal keeps the
            // loop from iterating on after the map has changed.
            for (String key : bannedItems.keySet()) {
                if (key.endsWith(":" + itemId)) {
                    bannedItems.remove(key);
                    save();
                    return true;
                }
            }
        }
        return false;
    }

    public void clearAll() {
        bannedItems.clear();
        save();
    }

    /**
     * Callers get a read-only view that reflects later changes to the list, not a snapshot.
     */
    public Map<String, BannedItemsDataStore.BannedItemRecord> list() {
        return Collections.unmodifiableMap(bannedItems);
    }

    public int getScanInterval() {
        return scanIntervalTicks;
    }

    public void setScanInterval(int ticks) {
        // Values below 1 are raised to 1, for example 0 or -5 become 1, so the modulo in tick
        // never divides by zero.
        this.scanIntervalTicks = Math.max(1, ticks);
        saveConfig();
    }

    public int getBlockScanInterval() {
        return blockScanIntervalTicks;
    }

    public void setBlockScanInterval(int ticks) {
        this.blockScanIntervalTicks = Math.max(1, ticks);
        saveConfig();
    }

    /**
     * Returns item id to total count removed, summed over every slot scanned. For example, stacks
     * of 64 and 10 of one banned item give 74. An empty map means nothing was taken.
     */
    public Map<String, Integer> scanAndRemove(ServerPlayer player) {
        Map<String, Integer> removed = new HashMap<>();

        // Skip creative and spectator players
        if (player.m_7500_() || player.m_5833_()) {
            return removed;
        }

        Inventory inventory = player.m_150109_();

        // Scan player inventory
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (isBanned(stack)) {
                String itemId = getItemId(stack);
                // The count is read before the slot is replaced with ItemStack.f_41583_, since
                // replacing the slot first would lose the stack being counted.
                removed.merge(itemId, stack.m_41613_(), Integer::sum);
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }

        // Scan carried item (item stack being moved in cursor)
        ItemStack carriedItem = player.f_36096_.m_142621_();
        if (isBanned(carriedItem)) {
            String itemId = getItemId(carriedItem);
            removed.merge(itemId, carriedItem.m_41613_(), Integer::sum);
            player.f_36096_.m_142503_(ItemStack.f_41583_);
        }

        // Scan the container behind the open menu
        if (player.f_36096_ != player.f_36095_) {
            // Only one container is scanned: the first one getContainerFromMenu finds, or none.
            Container container = getContainerFromMenu(player);
            if (container != null) {
                for (int i = 0; i < container.m_6643_(); i++) {
                    ItemStack stack = container.m_8020_(i);
                    if (isBanned(stack)) {
                        String itemId = getItemId(stack);
                        removed.merge(itemId, stack.m_41613_(), Integer::sum);
                        container.m_6836_(i, ItemStack.f_41583_);
                    }
                }
            }
        }

        // Scan Curios slots if present
        scanCuriosSlots(player, removed);

        return removed;
    }

    /**
     * Walks the menu's slots field by reflection, searching each class up the hierarchy, because
     * the field may be declared on a superclass. It returns the container of the first slot whose
     * container field holds a Container and whose index is in range for it. Any reflection or
     * linkage failure gives null, and no container is scanned.
     */
    private Container getContainerFromMenu(ServerPlayer player) {
        try {
            AbstractContainerMenu menu = player.f_36096_;
            java.lang.reflect.Field slotsField = null;
            Class<?> cls = menu.getClass();
            while (cls != null) {
                try {
                    slotsField = cls.getDeclaredField("slots");
                    break;
                } catch (NoSuchFieldException e) {
                    cls = cls.getSuperclass();
                }
            }
            if (slotsField == null) {
                return null;
            }
            slotsField.setAccessible(true);
            Object slotsObj = slotsField.get(menu);
            if (slotsObj instanceof java.util.List<?> slotsList) {
                for (Object slotObj : slotsList) {
                    try {
                        if (slotObj == null) continue;
                        Class<?> slotClass = slotObj.getClass();
                        java.lang.reflect.Field containerField = null;
                        cls = slotClass;
                        while (cls != null) {
                            try {
                                containerField = cls.getDeclaredField("container");
                                break;
                            } catch (NoSuchFieldException e) {
                                cls = cls.getSuperclass();
                            }
                        }
                        if (containerField != null) {
                            containerField.setAccessible(true);
                            Object contObj = containerField.get(slotObj);
                            if (contObj instanceof Container cont) {
                                java.lang.reflect.Field indexField = null;
                                cls = slotClass;
                                while (cls != null) {
                                    try {
                                        indexField = cls.getDeclaredField("index");
                                        break;
                                    } catch (NoSuchFieldException e) {
                                        cls = cls.getSuperclass();
                                    }
                                }
                                if (indexField != null) {
                                    indexField.setAccessible(true);
                                    int idx = indexField.getInt(slotObj);
                                    if (idx >= 0 && idx < cont.m_6643_()) {
                                        return cont;
                                    }
                                }
                            }
                        }
                    } catch (LinkageError | Exception ignored) {
                    }
                }
                return null;
            }
        } catch (LinkageError | Exception ignored) {
        }
        return null;
    }

    /**
     * Works through Curios entirely by reflection, so the class compiles and runs without that API
     * on the classpath. Banned stacks found in regular and cosmetic slots are replaced and added
     * to removed.
     */
    private void scanCuriosSlots(ServerPlayer player, Map<String, Integer> removed) {
        try {
            // Try to access Curios API if available
            Class<?> curiosApiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            java.lang.reflect.Method getCuriosInventory = curiosApiClass.getMethod("getCuriosInventory", net.minecraft.world.entity.LivingEntity.class);
            // The call is static, hence the null target, and the result is resolved to an Optional
            // below. An absent handler leaves the map untouched.
            Object lazyOptional = getCuriosInventory.invoke(null, player);

            java.lang.reflect.Method resolveMethod = lazyOptional.getClass().getMethod("resolve");
            Object optionalResult = resolveMethod.invoke(lazyOptional);

            if (optionalResult instanceof java.util.Optional<?> opt) {
                if (opt.isPresent()) {
                    Object curiosHandler = opt.get();
                    java.lang.reflect.Method getCurios = curiosHandler.getClass().getMethod("getCurios");
                    Object curiosMap = getCurios.invoke(curiosHandler);

                    if (curiosMap instanceof Map<?, ?> map) {
                        for (Object value : map.values()) {
                            java.lang.reflect.Method getStacks = value.getClass().getMethod("getStacks");
                            Object stackHandler = getStacks.invoke(value);

                            java.lang.reflect.Method getSlots = stackHandler.getClass().getMethod("getSlots");
                            int slots = (Integer) getSlots.invoke(stackHandler);

                            for (int i = 0; i < slots; i++) {
                                // The method is looked up again for every slot. Any lookup or
                                // invoke failure jumps to the outer catch and ends the whole
                                // Curios scan, while stacks already removed stay removed and
                                // counted.
                                java.lang.reflect.Method getStackInSlot = stackHandler.getClass().getMethod("getStackInSlot", int.class);
                                Object stackObj = getStackInSlot.invoke(stackHandler, i);

                                if (stackObj instanceof ItemStack stack) {
                                    if (isBanned(stack)) {
                                        String itemId = getItemId(stack);
                                        removed.merge(itemId, stack.m_41613_(), Integer::sum);
                                        java.lang.reflect.Method setStackInSlot = stackHandler.getClass().getMethod("setStackInSlot", int.class, ItemStack.class);
                                        setStackInSlot.invoke(stackHandler, i, ItemStack.f_41583_);
                                        BetterForgeChat.LOGGER.debug("[BannedItems] Removed banned item from Curios slot: {}", itemId);
                                    }
                                }
                            }

                            // Check cosmetic slots too
                            try {
                                // A missing cosmetic method only skips this part for the current
                                // entry. Other failures still end the whole scan.
                                java.lang.reflect.Method getCosmeticStacks = value.getClass().getMethod("getCosmeticStacks");
                                Object cosmeticHandler = getCosmeticStacks.invoke(value);

                                java.lang.reflect.Method getCosmeticSlots = cosmeticHandler.getClass().getMethod("getSlots");
                                int cosmeticSlots = (Integer) getCosmeticSlots.invoke(cosmeticHandler);

                                for (int i = 0; i < cosmeticSlots; i++) {
                                    java.lang.reflect.Method getCosmeticStack = cosmeticHandler.getClass().getMethod("getStackInSlot", int.class);
                                    Object stackObj = getCosmeticStack.invoke(cosmeticHandler, i);

                                    if (stackObj instanceof ItemStack stack) {
                                        if (isBanned(stack)) {
                                            String itemId = getItemId(stack);
                                            removed.merge(itemId, stack.m_41613_(), Integer::sum);
                                            java.lang.reflect.Method setCosmeticStack = cosmeticHandler.getClass().getMethod("setStackInSlot", int.class, ItemStack.class);
                                            setCosmeticStack.invoke(cosmeticHandler, i, ItemStack.f_41583_);
                                            BetterForgeChat.LOGGER.debug("[BannedItems] Removed banned item from Curios cosmetic slot: {}", itemId);
                                        }
                                    }
                                }
                            } catch (NoSuchMethodException ignored) {
                                // No cosmetic stacks on this handler
                            }
                        }
                    }
                }
            }
        } catch (ClassNotFoundException ignored) {
            // Curios API not installed
        } catch (Exception e) {
            // Failures other than a missing Curios API are logged at debug level only, and
            // scanAndRemove still returns what it collected.
            BetterForgeChat.LOGGER.debug("[BannedItems] Could not scan Curios slots: {}", e.getMessage());
        }
    }

    /**
     * Sends one chat line per item id, showing the stored display name and the summed count,
     * passed through TextFormatter so the &c code applies.
     */
    public void notifyRemoved(ServerPlayer player, Map<String, Integer> removed) {
        for (Map.Entry<String, Integer> entry : removed.entrySet()) {
            player.m_213846_(TextFormatter.stringToFormattedText(
                    "&cRemoved banned item: " + getDisplayName(entry.getKey()) + " x" + entry.getValue()));
        }
    }

    /**
     * tickCount is supplied by the caller, and a scan runs whenever it is an exact multiple of the
     * interval. With the default of 100, that is ticks 0, 100, 200 and so on. Both intervals are
     * always at least 1, so the modulo never divides by zero.
     */
    public void tick(MinecraftServer server, int tickCount) {
        if (!loaded) {
            return;
        }

        // An empty list also skips block scanning, not just the inventory scan.
        if (bannedItems.isEmpty()) {
            return;
        }

        // Scan inventories
        if (tickCount % scanIntervalTicks == 0) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                // The same player check as inside scanAndRemove. It is repeated here because the
                // block scan below calls BannedBlockHandler directly, with no check of its own.
                if (!player.m_7500_() && !player.m_5833_()) {
                    Map<String, Integer> removed = scanAndRemove(player);
                    if (!removed.isEmpty()) {
                        notifyRemoved(player, removed);
                    }
                }
            }
        }

        // Scan blocks if enabled
        if (ConfigHandler.config.enableBannedBlockScanning.get()) {
            // Block scans use their own interval, so on ticks that are multiples of both intervals
            // an inventory scan and a block scan run together.
            if (tickCount % blockScanIntervalTicks == 0) {
                int radius = ConfigHandler.config.bannedBlockScanRadius.get();
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    if (!player.m_7500_() && !player.m_5833_()) {
                        BannedBlockHandler.scanNearbyBlocks(player, this, radius);
                    }
                }
            }
        }
    }
}
