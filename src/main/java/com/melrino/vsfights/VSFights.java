/*
 * Mod entry point. It holds the shared ArenaService, and a BattleManager built on it, as static
 * singletons. On construction it registers entity, item and sound registries on the mod event bus,
 * sets up networking, then subscribes both services to the Forge event bus.
 */
package com.melrino.vsfights;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(VSFights.ID)
public final class VSFights {
    public static final String ID = "vsfights";
    public static final Logger LOG = LogUtils.getLogger();
    public static final ArenaService ARENA = new ArenaService();
    /**
     * Declared after ARENA because static fields initialise in order and it needs ARENA.
     */
    public static final BattleManager BATTLES = new BattleManager(ARENA);

    public VSFights() {
        VsContent.ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
        VsContent.ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        VsSounds.register(FMLJavaModLoadingContext.get().getModEventBus());
        VsNetwork.register();
        MinecraftForge.EVENT_BUS.register(ARENA);
        MinecraftForge.EVENT_BUS.register(BATTLES);
    }
}
