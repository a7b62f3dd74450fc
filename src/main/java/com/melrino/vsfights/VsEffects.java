/*
 * Keeps short-lived client state for summon reveals and victory celebrations and turns it into
 * sounds, dust particles, camera shake and screen overlays. begin and victory record entries. tick
 * expires them and spawns particles under a per-tick budget. camera and hud read the same reveal
 * list to offset view angles and draw tinted bands. All state is static: it is wiped when no world
 * is loaded or the dimension id changes, and the two next-sound fields throttle sounds across
 * every entry.
 */
package com.melrino.vsfights;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;

import org.joml.Vector3f;

/** Client-only particles, audio, camera shake and HUD overlays for summon reveals and victories. */
final class VsEffects {
  /**
   * Live reveals, oldest first. begin caps the list at 24 by dropping index 0, and tick removes an
   * entry 20 ticks after its reveal moment.
   */
  private static final List<Reveal> reveals = new ArrayList<>();
  /**
   * Victory markers. victory stops adding at 8, and tick removes each one 70 ticks after it
   * starts.
   */
  private static final List<Victory> victories = new ArrayList<>();
  /**
   * Earliest tick at which an open, buildup or impact sound may play again, shared by all reveals
   * so simultaneous summons don't stack. Starting at -100 lets the first check pass for any tick
   * from -100 up.
   */
  private static int nextStartSound = -100;
  /**
   * Same gate for the per-rarity reveal sound, kept apart so a buildup sound never blocks it.
   */
  private static int nextRevealSound = -100;
  /**
   * Dimension id from the last useWorld call; null before the first call and after clear.
   */
  private static ResourceLocation dimension;

  private VsEffects() {}

  /**
   * Counts reveals only; pending victory markers don't make this true.
   */
  static boolean active() {
    return !reveals.isEmpty();
  }

  static void clear() {
    reveals.clear();
    victories.clear();
    nextRevealSound = nextStartSound = -100;
    dimension = null;
  }

  /**
   * Drops every effect when the dimension id differs from the stored one, so entries placed in the
   * old dimension never show in the new one; after a clear it just records the id.
   */
  private static void useWorld(Minecraft mc) {
    if (mc.f_91073_ == null) {
      clear();
      return;
    }
    ResourceLocation current = mc.f_91073_.m_46472_().m_135782_();
    if (dimension != null && !dimension.equals(current)) clear();
    dimension = current;
  }

  /**
   * Uses style 0 and the rarity's own reveal length.
   */
  static void begin(Vec3 at, Rarity rarity, int tick) {
    begin(at, rarity, 0, rarity.revealTicks, tick);
  }

  /**
   * Ignored when the player is more than 96 blocks away (squared distance against 9216). Duration
   * is clamped to 4..200 and style to the SummonStyle range.
   */
  static void begin(Vec3 at, Rarity rarity, int style, int duration, int tick) {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91073_ == null
        || mc.f_91074_ == null
        || mc.f_91074_.m_20238_(at) > 96.0D * 96.0D) return;
    useWorld(mc);
    // Removing before adding keeps the list at no more than 24 entries.
    if (reveals.size() >= 24) reveals.remove(0);
    int selected = Mth.m_14045_(style, 0, SummonStyle.values().length - 1);
    // Style 5 picks one of the other styles from the position and start tick.
    if (selected == 5) {
      int[] choices = {0, 1, 2, 3, 4, 6, 7, 8, 9};
      // floorMod keeps the index in 0..8 even when the summed bit patterns go negative; 5 and 10
      // are left out of the choices, so the result is never 5 or 10.
      selected =
          choices[
              Math.floorMod(
                  (int) (Double.doubleToLongBits(at.f_82479_) + Double.doubleToLongBits(at.f_82481_) + tick),
                  choices.length)];
    }
    reveals.add(
        new Reveal(at, rarity, selected, Mth.m_14045_(duration, 4, 200), tick));
    // Style 10 is silent; otherwise the open sound plays at most once per 6 ticks across all
    // reveals, at 35% of summon volume.
    if (selected != 10 && tick >= nextStartSound) {
      nextStartSound = tick + 6;
      positional("summon_open", at, (float) (VsClientConfig.get().summonVolume * 0.35), 1f);
    }
  }

  static void ui(String id) {
    sound(id, VsClientConfig.get().uiVolume);
  }

  /**
   * Skipped when custom sounds are off, volume is zero or less, or there is no player; volume is
   * clamped to 0..1.
   */
  static void sound(String id, double volume) {
    Minecraft mc = Minecraft.m_91087_();
    if (!VsClientConfig.get().customSounds || volume <= 0.0D || mc.f_91074_ == null) return;
    SoundEvent sound = safeSound(id);
    mc.m_91106_()
        .m_120367_(SimpleSoundInstance.m_119755_(sound, 1f, (float) Mth.m_14008_(volume, 0.0D, 1.0D)));
  }

  /**
   * Substitutes a built-in SoundEvents entry when the sound manager returns null for the mod
   * sound's id.
   */
  private static SoundEvent safeSound(String id) {
    SoundEvent sound = VsSounds.get(id);
    return Minecraft.m_91087_().m_91106_().m_120384_(sound.m_11660_()) == null
        ? SoundEvents.f_144243_
        : sound;
  }

  private static void positional(
      String id, Vec3 at, float volume, float pitch) {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91073_ == null || !VsClientConfig.get().customSounds || volume <= 0f) return;
    mc.f_91073_.m_7785_(
        at.f_82479_,
        at.f_82480_,
        at.f_82481_,
        safeSound(id),
        SoundSource.NEUTRAL,
        volume,
        pitch,
        false);
  }

  /**
   * Picks the sound: a non-empty tournament champion gives "champion"; otherwise red or blue gives
   * "victory", "draw" gives "draw", and anything else, including an empty winner, gives
   * "cancelled". The sound plays even when particles are skipped.
   */
  static void victory(CompoundTag state, int tick) {
    Minecraft mc = Minecraft.m_91087_();
    String winner = state.m_128461_("winner");
    VsClientConfig config = VsClientConfig.get();
    useWorld(mc);
    String id =
        state.m_128469_("tournament").m_128461_("champion").isEmpty()
            ? (winner.equals("red") || winner.equals("blue")
                ? "victory"
                : (winner.equals("draw") ? "draw" : "cancelled"))
            : "champion";
    sound(id, config.victoryVolume);
    if (mc.f_91073_ == null
        || !config.victoryEffects
        || !(winner.equals("red") || winner.equals("blue"))) return;
    // Red maps to 1 and blue to 2, compared with each roster fighter's side.
    int side = winner.equals("red") ? 1 : 2;
    for (Tag element : state.m_128437_("roster", 10)) {
      CompoundTag fighter = (CompoundTag) element;
      if (!fighter.m_128471_("alive") || fighter.m_128451_("side") != side) continue;
      Entity entity = mc.f_91073_.m_6815_(fighter.m_128451_("id"));
      // Positions are captured once, so each marker stays where the living fighter stood.
      if (entity != null && victories.size() < 8)
        victories.add(
            new Victory(entity.m_20182_(), Side.from(side).color, tick));
    }
  }

  static void tick(int tick) {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91073_ == null) {
      clear();
      return;
    }
    useWorld(mc);
    VsClientConfig config = VsClientConfig.get();
    // The 20-tick grace lets post-reveal particles (to total+14), the impact sound (total+5),
    // shake (10 ticks) and the HUD flash (7) finish before removal.
    reveals.removeIf(r -> tick - r.start > r.duration + 20);
    victories.removeIf(v -> tick - v.start > 70);
    // Shared particle budget: quality 2 gives 36, 1 gives 96, anything else 192. Every dust or
    // flash spends one, and victories get whatever reveals leave.
    int budget =
        config.quality == 2 ? 36 : config.quality == 1 ? 96 : 192;
    for (Reveal r : reveals) {
      int age = tick - r.start;
      int total = r.duration;
      if (r.style == 10) continue;
      double audioReduction = config.reduceIntenseAudio ? 0.55 : 1.0;
      // Buildup plays at a quarter of the reveal, no earlier than age 2, and only for reveals of
      // 20 or more ticks; a 40-tick reveal fires at age 10.
      if (age == Math.max(2, total / 4) && total >= 20 && tick >= nextStartSound) {
        nextStartSound = tick + 8;
        positional(
            r.style == 3 || r.style == 9 ? "rift_open" : "summon_buildup",
            r.at,
            (float) (config.summonVolume * 0.35 * audioReduction),
            1f);
      }
      if (age == total + 5
          && r.rarity.ordinal() >= 3
          && tick >= nextStartSound) {
        nextStartSound = tick + 8;
        positional("energy_impact", r.at, (float) (config.rarityVolume * 0.25 * audioReduction), 1f);
      }
      // The sound id is built from the rarity name, so LEGENDARY plays "summon_legendary".
      if (age == total && tick >= nextRevealSound) {
        nextRevealSound = tick + 6;
        positional(
            "summon_" + r.rarity.name().toLowerCase(Locale.ROOT), r.at,
            (float) (config.rarityVolume * 0.85 * audioReduction), 1f);
      }
      if (!config.summonEffects || config.intensity <= 0 || age < 0 || age > total + 14 || budget <= 0)
        continue;
      int interval = config.quality == 2 ? 5 : 3;
      // Emits every 3rd tick (5th at quality 2) plus the reveal tick itself.
      if (age % interval != 0 && age != total) continue;
      float progress = Mth.m_14036_(age / (float) total, 0f, 1f);
      // Rarity ordinal 2 with density and intensity 1 gives (9+8)=17 points, never fewer than 4
      // nor more than the remaining budget.
      int count =
          Math.min(budget, Math.max(4, (int) ((9 + r.rarity.ordinal() * 4) * config.density * config.intensity)));
      // The radius grows with progress: ordinal 2 at half progress gives 0.25+0.5*0.85=0.675.
      double radius = 0.25 + progress * (0.45 + r.rarity.ordinal() * 0.2);
      for (int i = 0; i < count; i++) {
        // Points are evenly spaced around the circle, and the whole ring turns 0.06 radians per
        // tick.
        double angle = (Math.PI * 2.0 * i / count) + age * 0.06;
        double x = r.at.f_82479_;
        double y = r.at.f_82480_ + 0.07;
        double z = r.at.f_82481_;
        // Style 1 is a descending spiral column. Style 2 pulls every third point inward and up.
        // Style 3 is an upright ring a block up that sways in z. Style 4 stays tight and sinking
        // until the reveal, then widens to 1.3x. Other styles use a flat ring.
        switch (r.style) {
          case 1 -> {
            x += Math.cos(angle) * radius * 0.5;
            z += Math.sin(angle) * radius * 0.5;
            y += (1.0f - progress) * (1.2 + r.rarity.ordinal() * 0.35) + i * 0.035;
          }
          case 2 -> {
            double r2 = i % 3 == 0 ? radius * 0.65 : radius;
            x += Math.cos(angle) * r2;
            z += Math.sin(angle) * r2;
            y += i % 3 == 0 ? 0.16 : 0.0;
          }
          case 3 -> {
            x += Math.cos(angle) * radius * 0.45;
            y += Math.sin(angle) * radius + 1.0;
            z += Math.sin(age * 0.15) * 0.08;
          }
          case 4 -> {
            double r2 = age < total ? radius * 0.4 : radius * 1.3;
            x += Math.cos(angle) * r2;
            z += Math.sin(angle) * r2;
            y += (age < total ? 1.0f - progress : 0.0f) * 0.4;
          }
          default -> {
            x += Math.cos(angle) * radius;
            z += Math.sin(angle) * radius;
            y +=
                r.rarity.ordinal() > 2 && i % 4 == 0
                    ? Math.sin(progress * Math.PI) * i * 0.045
                    : 0.0;
          }
        }
        // Adds up to 0.14 blocks of jitter that changes each tick.
        if (r.rarity == Rarity.CHAOTIC) {
          x += Math.sin(i * 7.9 + age) * 0.14;
          z += Math.cos(i * 4.3 - age) * 0.14;
        }
        // Dust drifts upward and grows 0.07 in scale per rarity ordinal.
        dust(
            mc,
            x,
            y,
            z,
            color(r, age, i),
            0.65f + r.rarity.ordinal() * 0.07f,
            0.0,
            0.014,
            0.0);
        if (--budget <= 0) break;
      }
      // Before the reveal, rarity ordinal 3 and up also get a rising helix, skipped at quality 2.
      if (r.rarity.ordinal() >= 3 && age < total && budget > 0 && config.quality < 2) {
        int vertical = Math.min(budget, Math.max(1, (int) ((2 + r.rarity.ordinal()) * config.density)));
        for (int i = 0; i < vertical; i++) {
          double y = (i + progress) * 0.25;
          double angle = age * 0.2 + i * 2.4;
          dust(
              mc,
              r.at.f_82479_ + Math.cos(angle) * 0.2,
              r.at.f_82480_ + y,
              r.at.f_82481_ + Math.sin(angle) * 0.2,
              color(r, age, i),
              0.65f,
              0.0,
              0.035,
              0.0);
          budget--;
        }
      }
      // A single extra burst at the reveal moment, only for ordinal 4 and up with cinematic on,
      // flashing allowed and quality 0.
      if (age == total
          && r.rarity.ordinal() >= 4
          && budget > 0
          && config.cinematic
          && !config.reducedFlashing
          && config.quality == 0) {
        mc.f_91073_.m_7106_(
            ParticleTypes.f_123810_,
            r.at.f_82479_,
            r.at.f_82480_ + 0.5,
            r.at.f_82481_,
            0.0,
            0.08,
            0.0);
        budget--;
      }
    }
    // Victory rings spawn only every 4th tick, from what is left of the budget.
    if (!config.victoryEffects || !(config.intensity > 0) || tick % 4 != 0) return;
    for (Victory v : victories) {
      if (budget <= 0) return;
      int age = tick - v.start;
      int count = Math.min(budget, Math.max(3, (int) (14 * config.density * config.intensity)));
      for (int i = 0; i < count; i++) {
        double angle = (Math.PI * 2.0 * i / count) + age * 0.08;
        // The radius widens from 0.6 to 1.35 by age 30 and then holds. Height climbs in 20-tick
        // cycles, up to 1.045 above the base offset.
        double rad = 0.6 + Math.min(age, 30) * 0.025;
        dust(
            mc,
            v.at.f_82479_ + Math.cos(angle) * rad,
            v.at.f_82480_ + 0.15 + (age % 20) * 0.055,
            v.at.f_82481_ + Math.sin(angle) * rad,
            v.color,
            0.7f,
            0.0,
            0.025,
            0.0);
        budget--;
      }
    }
  }

  /**
   * Unpacks 0xRRGGBB into 0..1 channels; 0xF6BD4F becomes 246/255, 189/255, 79/255.
   */
  private static void dust(
      Minecraft mc,
      double x,
      double y,
      double z,
      int color,
      float scale,
      double dx,
      double dy,
      double dz) {
    mc.f_91073_.m_7106_(
        new DustParticleOptions(
            new Vector3f(((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f,
                (color & 255) / 255f),
            scale),
        x,
        y,
        z,
        dx,
        dy,
        dz);
  }

  /**
   * Sums a shake contribution from each reveal during the 10 ticks after its reveal moment, fading
   * linearly with distance (zero at 28 blocks) and with age. At distance 14 and age 5 the
   * contribution is shake*3.2*0.5*0.5*intensity, or 0.8*shake.
   */
  static void camera(
      ViewportEvent.ComputeCameraAngles event, int tick) {
    Minecraft mc = Minecraft.m_91087_();
    VsClientConfig config = VsClientConfig.get();
    if (mc.f_91074_ == null
        || mc.f_91080_ != null
        || !config.cameraShake
        || !config.cinematic
        || config.reducedFlashing
        || config.quality == 2) return;
    float strength = 0f;
    for (Reveal r : reveals) {
      // The partial tick makes age fractional, so the shake fades smoothly between ticks.
      double age = tick - r.start + event.getPartialTick() - r.duration;
      if (age < 0 || age > 10 || r.style == 10) continue;
      float distance = (float) mc.f_91074_.m_20182_().m_82554_(r.at);
      strength +=
          r.rarity.shake
              * 3.2f
              * Math.max(0f, 1f - distance / 28f)
              * Math.max(0f, 1f - (float) age / 10f)
              * (float) config.intensity;
    }
    // The total is capped so several nearby reveals can't twist the view too far.
    strength = Math.min(0.85f, strength);
    if (strength <= 0f) return;
    float time = (float) (tick + event.getPartialTick());
    // Different sine rates keep the three axes out of step; yaw has the largest amplitude.
    event.setYaw(event.getYaw() + Mth.m_14031_(time * 2.47f) * strength * 2f);
    event.setPitch(event.getPitch() + Mth.m_14031_(time * 3.31f + 0.7f) * strength * 1.6f);
    event.setRoll(event.getRoll() + Mth.m_14031_(time * 2.93f) * strength * 0.8f);
  }

  /**
   * For rarity ordinal 3 and up, draws top and bottom gradient bands for 8 ticks after the reveal.
   * Each band is max(12, height/8) tall, so 60 at height 480. A full-screen flash is added in the
   * first 3 ticks.
   */
  static void hud(GuiGraphics graphics, int width, int height, int tick) {
    Minecraft mc = Minecraft.m_91087_();
    VsClientConfig config = VsClientConfig.get();
    if (mc.f_91074_ == null
        || !config.screenSpaceEffects
        || !config.cinematic
        || config.reducedFlashing
        || config.quality == 2) return;
    for (Reveal r : reveals) {
      if (r.style == 10) continue;
      int age = tick - r.start - r.duration;
      if (r.rarity.ordinal() < 3 || age < 0 || age > 7) continue;
      float proximity =
          (float) Math.max(0.0, 1.0 - mc.f_91074_.m_20182_().m_82554_(r.at) / 24.0);
      // Alpha peaks at 12 for a player standing on the spot at age 0 with intensity 1, and falls
      // to zero at 24 blocks.
      int alpha = (int) (12 * proximity * (1f - age / 8f) * config.intensity);
      if (alpha <= 0) continue;
      int color = color(r, age, 0);
      // Alpha goes in the top byte; the inner edge uses the same RGB with zero alpha, so each band
      // fades toward the centre.
      int edge = alpha << 24 | color;
      graphics.m_280024_(0, 0, width, Math.max(12, height / 8), edge, color & 16777215);
      graphics.m_280024_(
          0, height - Math.max(12, height / 8), width, height, color & 16777215, edge);
      if (age <= 2) {
        int flash = (int) ((r.rarity.ordinal() >= 4 ? 32 : 20) * proximity * (1f - age / 3f) * config.intensity);
        // Ordinal 7 and up flash a fixed pale tint instead of the rarity colour.
        if (flash > 0) graphics.m_280509_(0, 0, width, height, (flash << 24) | (r.rarity.ordinal() >= 7 ? 0xD9FAFF : color));
      }
    }
  }

  private static int color(Reveal r, int age, int part) {
    // Chaotic alternates between two colours, switching every 4 ticks and between neighbouring
    // parts.
    if (r.rarity == Rarity.CHAOTIC) return (((age / 4) + part) % 2 == 0 ? 0xEA416B : 0xA663EC);
    if (r.rarity == Rarity.LEGENDARY)
      return part % 3 == 0 ? 0xFFE7A0 : 0xF6BD4F;
    if (r.rarity == Rarity.MYTHIC)
      return part % 3 == 0 ? 0xE3AEFF : 0xE65A91;
    if (r.rarity == Rarity.ASCENDANT)
      return part % 3 == 0 ? 0xFFFFFF : 0x76E9FF;
    if (r.rarity == Rarity.CELESTIAL)
      return part % 3 == 0 ? 0xFFFFFF : 0xFFE18D;
    if (r.rarity == Rarity.TRANSCENDENT)
      return Mth.m_14169_((part * 0.085f + age * 0.003f) % 1f, 0.45f, 1f);
    return r.rarity.color;
  }

  /**
   * Returns the live list, not a copy, so callers see and can change the same state.
   */
  static List<Reveal> reveals() {
    return reveals;
  }

  /**
   * start is the tick passed to begin; the reveal moment is start plus duration.
   */
  record Reveal(
      Vec3 at, Rarity rarity, int style, int duration, int start) {}

  private record Victory(Vec3 at, int color, int start) {}
}
