// A stand-in for the Minecraft type Bootstrap, not the real one.
package net.minecraft.server;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;

/** Registers the vanilla content the stand-in has: five mob types, each with its spawn egg. */
public final class Bootstrap {
    private Bootstrap() {}

    public static void m_135870_() {
        // Every type here is registered in MobCategory.MISC, unlike the game, where the zombie,
        // skeleton, creeper and vex are MONSTER and the pig is CREATURE.
        add("zombie", EntityType.Builder.<Mob>m_20704_((t, l) -> mob(t, l, 20, 3), MobCategory.MISC).m_20699_(0.6F, 1.95F));
        add("skeleton", EntityType.Builder.<Mob>m_20704_((t, l) -> mob(t, l, 20, 2), MobCategory.MISC).m_20699_(0.6F, 1.99F));
        add("pig", EntityType.Builder.<Mob>m_20704_((t, l) -> mob(t, l, 10, 0), MobCategory.MISC).m_20699_(0.9F, 0.9F));
        add("creeper", EntityType.Builder.<Creeper>m_20704_(Creeper::new, MobCategory.MISC).m_20699_(0.6F, 1.7F));
        add("vex", EntityType.Builder.<Vex>m_20704_((t, l) -> init(new Vex(t, l), 14, 4), MobCategory.MISC).m_20699_(0.4F, 0.8F));
    }

    private static void add(String name, EntityType.Builder<?> builder) {
        EntityType<?> type = BuiltInRegistries.f_256780_.register(new ResourceLocation("minecraft", name), builder.m_20712_(name));
        BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", name + "_spawn_egg"), new SpawnEggItem(type, new Item.Properties()));
    }

    /** A plain mob; with attack damage it also gets a melee attack goal. */
    private static Mob mob(EntityType<Mob> type, net.minecraft.world.level.Level level, double health, double attack) {
        return init(new Mob(type, level) { }, health, attack);
    }

    private static <T extends Mob> T init(T mob, double health, double attack) {
        mob.m_21051_(Attributes.f_22276_).setBase(health);
        mob.m_21153_((float) health);
        if (attack > 0) {
            mob.addAttribute(Attributes.f_22281_, attack);
            mob.f_21345_.m_25352_(2, new MeleeAttackGoal(mob, 1.0));
        }
        return mob;
    }
}
