// Stand-in for the Curios mod's API (not the real mod): each living entity's extra equipment slots,
// here one "ring" slot type of two slots and two cosmetic slots.
package top.theillusivec4.curios.api;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;

public class CuriosApi {
    private static final Map<UUID, CuriosInventory> INVENTORIES = new HashMap<>();

    public static LazyOptional<CuriosInventory> getCuriosInventory(LivingEntity entity) {
        // Every entity gets an inventory here, made on first use and kept by UUID; Curios gives an
        // empty LazyOptional for an entity without its capability.
        return LazyOptional.of(() -> INVENTORIES.computeIfAbsent(entity.m_20148_(), id -> new CuriosInventory()));
    }

    public static class CuriosInventory {
        /**
         * The slot types are fixed here, while Curios builds them from its slot configuration.
         */
        private final Map<String, StacksHandler> curios = Map.of("ring", new StacksHandler());

        public Map<String, StacksHandler> getCurios() {
            return curios;
        }

        /** Puts the stack into the first empty slot, cosmetic slots last. */
        public void equip(ItemStack stack) {
            for (StacksHandler handler : curios.values()) {
                if (handler.stacks.insert(stack) || handler.cosmetic.insert(stack)) {
                    return;
                }
            }
            throw new IllegalArgumentException("The Curios slots are full");
        }
    }

    public static class StacksHandler {
        private final DynamicStackHandler stacks = new DynamicStackHandler(2);
        private final DynamicStackHandler cosmetic = new DynamicStackHandler(2);

        public DynamicStackHandler getStacks() {
            return stacks;
        }

        public DynamicStackHandler getCosmeticStacks() {
            return cosmetic;
        }
    }

    public static class DynamicStackHandler {
        private final ItemStack[] slots;

        DynamicStackHandler(int size) {
            slots = new ItemStack[size];
            Arrays.fill(slots, ItemStack.f_41583_);
        }

        public int getSlots() {
            return slots.length;
        }

        public ItemStack getStackInSlot(int slot) {
            return slots[slot];
        }

        public void setStackInSlot(int slot, ItemStack stack) {
            slots[slot] = stack;
        }

        boolean insert(ItemStack stack) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i].m_41619_()) {
                    slots[i] = stack;
                    return true;
                }
            }
            return false;
        }
    }
}
