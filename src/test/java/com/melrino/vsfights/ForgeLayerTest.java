package com.melrino.vsfights;

import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** Issue 3: the loader, the network channel and the mixin, as the host boots the mod. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ForgeLayerTest {
    @TempDir static Path dir;
    static Main game;

    @BeforeAll static void boot() { game = Main.boot(dir); }
    @AfterAll static void stop() { game.stop(); }

    static ResourceLocation id(String ns, String path) { return new ResourceLocation(ns, path); }

    @Test @Order(1)
    void loaderConstructsTheModAndFillsTheGameRegistries() {
        // The mod's content is found by id in the game registries, next to the vanilla mobs and eggs.
        assertSame(VsContent.BATTLE_EGG.get(), BuiltInRegistries.f_256780_.m_6612_(id("vsfights", "battle_egg")).orElseThrow());
        assertEquals(id("vsfights", "start_control"), BuiltInRegistries.f_257033_.m_7981_(VsContent.START_CONTROL.get()));
        assertEquals(id("vsfights", "hp_pulse"), BuiltInRegistries.f_257033_.m_7981_(VsContent.HP_PULSE.get()));
        assertInstanceOf(FighterControlItem.class, VsContent.HEALTH_TOOL.get());
        assertInstanceOf(SpawnEggItem.class, BuiltInRegistries.f_257033_.m_6612_(id("minecraft", "zombie_spawn_egg")).orElseThrow());
        assertEquals(id("vsfights", "victory"), VsSounds.get("victory").m_11660_());
        assertSame(VsSounds.get("ui_click"), VsSounds.get("no_such_sound"));
        // The client's mod-bus subscriber registered its key mapping and the egg's renderer.
        assertEquals(1, ModLoader.KEY_MAPPINGS.size());
        assertTrue(ModLoader.RENDERERS.containsKey(VsContent.BATTLE_EGG.get()));
    }

    @Test @Order(2)
    void aRequestReachesTheServerAndItsStateComesBackAssembled() {
        assertNotEquals("building", VsClient.stateForTests().m_128461_("phase"));
        VsNetwork.request(1, 0, 0);
        // Nothing moves before the next tick: the server runs the packet, the client takes the pages.
        assertNotEquals("building", VsClient.stateForTests().m_128461_("phase"));
        game.tick(1);
        assertEquals("building", VsClient.stateForTests().m_128461_("phase"));
        assertTrue(VSFights.ARENA.building());
        // The context's sender is the client's own server player: its personal default changes.
        VsNetwork.request(7, 1, 0);
        game.tick(1);
        assertEquals(1, game.player.getPersistentData().m_128469_(BattleManager.EGG_TAG).m_128451_("team"));
        assertEquals(1, VsClient.stateForTests().m_128451_("team"));
    }

    @Test @Order(3)
    void theHealthOverrideModifierIsTheMaxHealth() {
        Mob zombie = (Mob) BuiltInRegistries.f_256780_.m_6612_(id("minecraft", "zombie")).orElseThrow().create(game.server.m_129783_());
        assertEquals(20F, zombie.m_21233_());
        new FighterTuning(500, 100, 100).apply(zombie);
        // ADDITION alone would give 520: ArenaHealthMixin makes the amount the result.
        assertEquals(500F, zombie.m_21233_());
        assertEquals(500F, zombie.m_21223_());
        new FighterTuning(0, 100, 100).apply(zombie);
        assertEquals(20F, zombie.m_21233_());
    }

    @Test @Order(4)
    void aThrowCanceledAtHighestStillReachesTheReceiveCanceledSound() {
        for (int i = 0; i < 600 && !VsClient.stateForTests().m_128461_("phase").equals("staging"); i++) game.tick(1);
        assertTrue(VsClient.stateForTests().m_128471_("inside"));
        game.player.m_150109_().setItem(game.player.m_150109_().f_35977_, new ItemStack(BuiltInRegistries.f_257033_.m_6612_(id("minecraft", "zombie_spawn_egg")).orElseThrow()));
        int sounds = game.client.m_91106_().played.size();
        MinecraftForge.EVENT_BUS.register(ForgeLayerTest.class);
        // BattleManager cancels the egg's use (HIGHEST); VsClient's throw sound receives canceled events.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(game.client.f_91074_, InteractionHand.MAIN_HAND)));
        assertEquals(sounds + 1, game.client.m_91106_().played.size());
        assertEquals(Boolean.TRUE, lastSawCanceled);
    }

    static Boolean lastSawCanceled;

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void last(PlayerInteractEvent.RightClickItem event) { lastSawCanceled = event.isCanceled(); }
}
