// A stand-in for the Minecraft type Player, not the real one.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = EntityType.Builder.<Player>m_20704_((type, level) -> null,
            net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player");
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final java.util.List<String> messages = new java.util.ArrayList<>();
    public final InventoryMenu f_36095_ = new InventoryMenu();

    protected Player(Level level, String name) {
        super(TYPE, level);
        this.name = name;
        eyeHeight = 1.62F;
    }

    public String name() { return name; }
    @Override public Component m_7755_() { return m_7770_() != null ? m_7770_() : Component.m_237113_(name); }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public ItemCooldowns m_36335_() { return cooldowns; }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_8020_(inventory.f_35977_) : inventory.m_8020_(Inventory.OFFHAND);
    }

    /** Shows a chat line, or an action-bar line when overlay is set (kept in messages, and printed). */
    public void m_5661_(Component message, boolean overlay) {
        messages.add(message.getString());
        System.out.println((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** Throws the stack from the eyes into the level as an item entity. */
    public ItemEntity m_36176_(ItemStack stack, boolean randomly) {
        if (stack.m_41619_()) return null;
        // The randomly flag is ignored here and the item always leaves along the look at 0.3
        // speed, while Minecraft throws it in a random direction when that flag is set.
        ItemEntity drop = new ItemEntity(level, x, y + eyeHeight - 0.3, z, stack);
        drop.m_20256_(m_20154_().m_82490_(0.3));
        level.m_7967_(drop);
        return drop;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.tick();
    }
}
