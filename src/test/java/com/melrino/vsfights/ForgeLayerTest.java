package com.melrino.vsfights;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

/** Job 23 (state sync) and what the loader must find of the mod: its registrations and event subscribers. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ForgeLayerTest extends ServerFixture {
    @Test @Order(1)
    void theModsEntitySoundsKeyAndEggRendererAreRegistered() {
        assertSame(VsContent.BATTLE_EGG.get(), BuiltInRegistries.f_256780_.m_6612_(new ResourceLocation("vsfights:battle_egg")).orElseThrow());
        assertEquals(new ResourceLocation("vsfights:victory"), VsSounds.get("victory").m_11660_());
        assertSame(VsSounds.get("ui_click"), VsSounds.get("no_such_sound"));
        // The client's mod-bus subscriber registered its key mapping and the egg's renderer.
        assertEquals(1, ModLoader.KEY_MAPPINGS.size());
        assertTrue(ModLoader.RENDERERS.containsKey(VsContent.BATTLE_EGG.get()));
    }

    @Test @Order(2)
    void theStateComesInPagesAndTheRosterIsResentOnlyWhenItsTokenChanges() {
        // Idle (no arena yet), the server sends nothing of its own between requests.
        CompoundTag data = new CompoundTag();
        data.m_128359_("matchId", "m1");
        data.m_128356_("rosterRevision", 1);
        ListTag roster = new ListTag();
        for (int i = 0; i < 450; i++) {
            CompoundTag row = new CompoundTag();
            row.m_128405_("id", i);
            roster.add(row);
        }
        data.m_128365_("roster", roster);
        VsNetwork.sendState(p, data);
        game.tick(1);
        assertEquals(449, state().m_128437_("roster", 10).m_128728_(449).m_128451_("id"), "three pages of 200, 200 and 50 rows");
        assertEquals(450, state().m_128437_("roster", 10).size());
        // The same match and revision: the header comes alone and the client keeps its roster.
        data.m_128365_("roster", new ListTag());
        VsNetwork.sendState(p, data);
        game.tick(1);
        assertEquals(450, state().m_128437_("roster", 10).size());
        data.m_128356_("rosterRevision", 2);
        VsNetwork.sendState(p, data);
        game.tick(1);
        assertEquals(0, state().m_128437_("roster", 10).size());
        // A menu request reaches the server and its state comes back the same way.
        assertEquals("building", req(1, 0, 0).m_128461_("phase"));
    }

    @Test @Order(3)
    void aThrowCanceledAtHighestStillPlaysTheThrowSound() {
        until(() -> phase().equals("staging"), 600);
        p.m_150109_().setItem(p.m_150109_().f_35977_, new ItemStack(item("minecraft:zombie_spawn_egg")));
        int sounds = game.client.m_91106_().played.size();
        // BattleManager cancels the egg's use (HIGHEST); VsClient's throw sound receives canceled events.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(game.client.f_91074_, InteractionHand.MAIN_HAND)));
        assertEquals(sounds + 1, game.client.m_91106_().played.size());
    }
}
