// Stand-in for Forge (not the real library): the item and block registries, holding a few vanilla entries.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {
    private static final String BLOCK_IDS = "air stone dirt cobblestone oak_planks tnt bedrock obsidian chest diamond_block";
    private static final String ITEM_IDS = "diamond diamond_sword apple bread ender_pearl elytra totem_of_undying";

    public static final IForgeRegistry<Item> ITEMS = new Registry<>();
    public static final IForgeRegistry<Block> BLOCKS = new Registry<>();

    static {
        for (String id : BLOCK_IDS.split(" ")) {
            ((Registry<Block>) BLOCKS).add(id, new Block(id.equals("air")));
        }
        // The air block gets no item here, though the game registers an air item.
        for (String id : (BLOCK_IDS.substring(4) + " " + ITEM_IDS).split(" ")) {
            ((Registry<Item>) ITEMS).add(id, new Item(displayName(id)));
        }
    }

    /** "diamond_sword" -> "Diamond Sword", "tnt" -> "TNT" as the game shows it. */
    private static String displayName(String id) {
        if (id.equals("tnt")) {
            return "TNT";
        }
        StringBuilder sb = new StringBuilder();
        for (String word : id.split("_")) {
            sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    private static class Registry<V> implements IForgeRegistry<V> {
        private final Map<ResourceLocation, V> byKey = new HashMap<>();
        private final Map<V, ResourceLocation> keys = new HashMap<>();

        void add(String path, V value) {
            ResourceLocation key = new ResourceLocation("minecraft", path);
            byKey.put(key, value);
            keys.put(value, key);
        }

        @Override
        public ResourceLocation getKey(V value) {
            return keys.get(value);
        }

        @Override
        public V getValue(ResourceLocation key) {
            // An unknown key gives null in this stub, whereas Forge's item and block registries
            // are defaulted and give air.
            return byKey.get(key);
        }
    }
}
