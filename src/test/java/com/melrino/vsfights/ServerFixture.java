package com.melrino.vsfights;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.client.main.Main;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Boots the host once per test class and drives it as the player "Dev" does (ClientFixture: through the client). */
abstract class ServerFixture {
    @TempDir static Path dir;
    static Main game;
    static ServerPlayer p;

    @BeforeAll static void boot() { game = Main.boot(dir); p = game.player; }
    @AfterAll static void shutdown() { game.stop(); }

    /** A menu request from the client, then one game tick for it to arrive and its state to return. */
    static CompoundTag req(int action, int value, int extra) {
        VsNetwork.request(action, value, extra);
        game.tick(1);
        return state();
    }

    static CompoundTag state() { return VsClient.stateForTests(); }
    static String phase() { return state().m_128461_("phase"); }
    static String lastMessage() { return p.messages.isEmpty() ? "" : p.messages.get(p.messages.size() - 1); }

    static void until(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) game.tick(1);
        assertTrue(done.getAsBoolean(), "condition not met in " + max + " ticks, phase " + phase());
    }

    static ServerLevel arena() { return VSFights.ARENA.level(game.server); }
    static Item item(String id) { return BuiltInRegistries.f_257033_.m_6612_(new ResourceLocation(id)).get(); }
    static Mob mob(String id) { return (Mob) BuiltInRegistries.f_256780_.m_6612_(new ResourceLocation(id)).get().create(arena()); }
    static UUID round() { return UUID.fromString(state().m_128461_("matchId")); }

    /** Empties the inventory slots whose stack matches. */
    static void clear(Predicate<ItemStack> which) {
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) if (which.test(p.m_150109_().m_8020_(i))) p.m_150109_().setItem(i, ItemStack.f_41583_);
    }

    /** A Fight Director tune packet for the fighter, then one tick. */
    static void tune(Mob mob, FighterTuning tuning) {
        VsNetwork.requestTuning(round(), mob.m_19879_(), mob.m_20148_(), tuning);
        game.tick(1);
    }

    /** Puts count of the item into hotbar slot and selects it. */
    static ItemStack hold(int slot, String id, int count) {
        ItemStack stack = new ItemStack(item(id), count);
        p.m_150109_().setItem(slot, stack);
        p.m_150109_().f_35977_ = slot;
        return stack;
    }

    /** Builds the small, protected arena (host moved in, staging). */
    static void build(int size, int destructible) {
        req(1, size, destructible);
        until(() -> phase().equals("staging"), 400);
    }

    /** Throws one egg of the mob from the held slot 0 looking along yaw/pitch; the egg flies and lands. */
    static InteractionResult throwEgg(String mob, float yaw, float pitch) {
        if (!p.m_21120_(InteractionHand.MAIN_HAND).m_150930_(item("minecraft:" + mob + "_spawn_egg"))) hold(0, "minecraft:" + mob + "_spawn_egg", 16);
        p.m_146922_(yaw);
        p.m_146926_(pitch);
        return p.useItem(InteractionHand.MAIN_HAND);
    }

    /** Throws toward RED (yaw 90) or BLUE (yaw -90) and waits until the fighter has hatched. */
    static Mob hatch(String mob, boolean red) {
        int before = fighters().size();
        game.tick(4);
        throwEgg(mob, red ? 90 : -90, 20);
        until(() -> fighters().size() > before && state().m_128451_("pending") == 0, 200);
        return fighters().get(fighters().size() - 1);
    }

    /** The managed fighters in the arena, in joining order. */
    static List<Mob> fighters() {
        List<Mob> found = new java.util.ArrayList<>();
        for (Entity e : arena().entities()) if (e instanceof Mob m && m.getPersistentData().m_128441_(BattleManager.FIGHTER_TAG)) found.add(m);
        return found;
    }

    static int side(Mob mob) { return mob.getPersistentData().m_128469_(BattleManager.FIGHTER_TAG).m_128451_("team"); }

    /** The fighter's row in the server's roster. */
    static CompoundTag row(Mob mob) {
        for (var row : VSFights.BATTLES.state(p).m_128437_("roster", 10))
            if (((CompoundTag) row).m_128451_("id") == mob.m_19879_()) return (CompoundTag) row;
        return new CompoundTag();
    }

    static String tr(String key, Object... args) { return VsClient.tr(key, args); }

    /** How many of the item the player holds in all slots. */
    static int count(String id) {
        int n = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) if (p.m_150109_().m_8020_(i).m_150930_(item(id))) n += p.m_150109_().m_8020_(i).m_41613_();
        return n;
    }
}
