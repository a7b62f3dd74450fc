// A stand-in for the Minecraft type Entity, not the real one.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.util.ITeleporter;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    protected Level level;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected double x, y, z;
    protected float yRot, xRot;
    protected Vec3 motion = Vec3.f_82478_;
    public float f_19789_;
    public int f_19797_;
    private boolean removed, invulnerable, glowing, nameVisible, shiftKeyDown;
    private Component customName;
    private CompoundTag persistentData;
    protected EntityDimensions dimensions;
    protected float eyeHeight;
    protected Entity vehicle;
    protected final List<Entity> passengers = new ArrayList<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.dimensions();
        this.eyeHeight = dimensions.height * 0.85F;
    }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public String m_20149_() { return uuid.toString(); }
    public void m_20084_(UUID id) { uuid = id; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yaw) { yRot = yaw; }
    public void m_146926_(float pitch) { xRot = pitch; }
    public void m_6021_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_20256_(Vec3 motion) { this.motion = motion; }
    public Vec3 motion() { return motion; }
    public boolean m_213877_() { return removed; }
    public boolean m_6084_() { return !removed; }

    public void m_146870_() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Recomputes the size from the type; EntityEvent.Size handlers may replace it. */
    public void m_6210_() {
        EntityDimensions size = type.dimensions();
        // Whatever its pose, a player here always gets an eye height of 1.62, whereas Minecraft
        // uses the eye height for the current pose, which is lower when crouching or swimming.
        var event = new net.minecraftforge.event.entity.EntityEvent.Size(this, size, this instanceof net.minecraft.world.entity.player.Player ? 1.62F : size.height * 0.85F);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        dimensions = event.getNewSize();
        eyeHeight = event.getNewEyeHeight();
    }

    /** No fire is modelled, so there is none to clear. */
    public void m_20095_() { }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean value) { invulnerable = value; }
    public boolean m_20151_() { return nameVisible; }
    public void m_20340_(boolean value) { nameVisible = value; }
    public boolean m_146886_() { return glowing; }
    public void m_146915_(boolean value) { glowing = value; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public boolean m_6144_() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean value) { shiftKeyDown = value; }
    public float m_20205_() { return dimensions.width; }
    public float m_20206_() { return dimensions.height; }
    public double m_20238_(Vec3 at) { double dx = x - at.f_82479_, dy = y - at.f_82480_, dz = z - at.f_82481_; return dx * dx + dy * dy + dz * dz; }
    public double m_20280_(Entity other) { return m_20238_(other.m_20182_()); }
    public Vec3 m_146892_() { return new Vec3(x, y + eyeHeight, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public Vec3 m_20154_() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public AABB m_20191_() {
        double half = dimensions.width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + dimensions.height, z + half);
    }

    public Team m_5647_() { return level == null ? null : level.m_6188_().m_83500_(m_20149_()); }
    public Component m_7770_() { return customName; }
    public void m_6593_(Component name) { customName = name; }
    public Component m_7755_() { return customName != null ? customName : Component.m_237115_(type.descriptionId()); }
    public DamageSources m_269291_() { return new DamageSources(); }

    /**
     * This only counts ticks; Minecraft's tick also runs the entity's base tick.
     */
    public void m_8119_() { f_19797_++; }

    /**
     * These save and load hooks have empty bodies here, whereas Minecraft declares them abstract.
     */
    protected void m_7380_(CompoundTag tag) { }
    protected void m_7378_(CompoundTag tag) { }

    /** The stand-in's client reads entities straight from the server level, so no spawn packet exists. */
    public Packet<ClientGamePacketListener> m_5654_() {
        throw new UnsupportedOperationException("no spawn packets in the stand-in");
    }

    /** Forge: moves this entity to another level where the teleporter places it. */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        if (!(level instanceof ServerLevel from) || removed) return null;
        // The fallback portal lookup passed here always yields null, whereas Forge passes the
        // entity's own entry-point search, so a teleporter that relies on the default gives no
        // portal info and the move returns null.
        PortalInfo info = teleporter.getPortalInfo(this, destination, target -> null);
        if (info == null) return null;
        return teleporter.placeEntity(this, from, destination, yRot, portal -> {
            // The same object moves across, whereas Forge creates a new entity of this type in the
            // destination and copies the old one's state into it.
            from.removeEntity(this);
            level = destination;
            m_6021_(info.pos.f_82479_, info.pos.f_82480_, info.pos.f_82481_);
            motion = info.speed;
            yRot = info.yRot;
            xRot = info.xRot;
            destination.addEntity(this);
            return this;
        });
    }
}
