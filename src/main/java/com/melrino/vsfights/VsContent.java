/*
 * Registers the battle egg projectile type and six items through two deferred registers. Each
 * entry's supplier runs only when its register fires. The class also hands control and tuning
 * items to players, skipping any item the player already carries and adding one new stack of each
 * missing item.
 */
package com.melrino.vsfights;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's registered entity type and items. */
public final class VsContent {
    /**
     * Both registers must be attached before the RegistryObject fields below resolve, and calling
     * get on one before then fails.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, VSFights.ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, VSFights.ID);

    public static final RegistryObject<EntityType<BattleEggProjectile>> BATTLE_EGG = ENTITIES.register("battle_egg",
            () -> EntityType.Builder.<BattleEggProjectile>m_20704_(BattleEggProjectile::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F).m_20702_(4).m_20717_(10).m_20712_("battle_egg"));
    /**
     * The boolean chooses the start control over the stop control.
     */
    public static final RegistryObject<Item> START_CONTROL = ITEMS.register("start_control", () -> new BattleControlItem(true));
    public static final RegistryObject<Item> STOP_CONTROL = ITEMS.register("stop_control", () -> new BattleControlItem(false));
    public static final RegistryObject<Item> HEALTH_TOOL = ITEMS.register("health_tool", () -> new FighterControlItem(FighterControlItem.Stat.HEALTH));
    public static final RegistryObject<Item> POWER_TOOL = ITEMS.register("power_tool", () -> new FighterControlItem(FighterControlItem.Stat.POWER));
    public static final RegistryObject<Item> SCALE_TOOL = ITEMS.register("scale_tool", () -> new FighterControlItem(FighterControlItem.Stat.SCALE));
    public static final RegistryObject<Item> HP_PULSE = ITEMS.register("hp_pulse", () -> new FighterControlItem(FighterControlItem.Stat.PULSE));

    private VsContent() {}

    /** Gives the start and stop controls the player does not hold yet. */
    public static void giveControls(ServerPlayer player) {
        give(player, List.of(START_CONTROL, STOP_CONTROL));
    }

    /** Gives the fighter tuning tools the player does not hold yet. */
    public static void giveTuningTools(ServerPlayer player) {
        give(player, List.of(HEALTH_TOOL, POWER_TOOL, SCALE_TOOL, HP_PULSE));
    }

    private static void give(ServerPlayer player, List<RegistryObject<Item>> items) {
        for (RegistryObject<Item> item : items) {
            boolean held = false;
            // The scan stops at the first slot holding the item, and any count in any slot counts
            // as held.
            for (int i = 0; i < player.m_150109_().m_6643_() && !held; i++) held = player.m_150109_().m_8020_(i).m_150930_(item.get());
            if (held) continue;
            ItemStack stack = new ItemStack(item.get());
            // A full inventory drops the item at the player's feet instead.
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }
}
