/*
 * Works in two modes, chosen by whether a fighter tag is given. With a tag, it edits HP, power and
 * scale of that live fighter and sends them through VsNetwork.requestTuning. Without one, the
 * constructor turns each spawn egg in the player's inventory into a Draft. The player toggles
 * drafts, cycles side, rarity and style, types counts, and sends the enabled drafts as EggOrders
 * through VsNetwork.requestBatch. Buttons change the drafts and then call m_232761_, and m_7856_
 * reads the drafts back to lay out the widgets. updateSubmit enables submit only when every number
 * checks out.
 */
package com.melrino.vsfights;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

/** Tunes a live fighter, or deploys a batch of spawn eggs from the inventory. */
final class FightDirectorScreen extends Screen {
    private final Screen parent;
    private final UUID round;
    /**
     * null selects batch mode, and that test decides layout, fields and submit behaviour
     * throughout the screen.
     */
    private final CompoundTag fighter;
    private final List<Draft> eggs = new ArrayList<>();
    /**
     * The live fighter's draft is never added to eggs, so the list stays empty in tune mode.
     */
    private final Draft live;
    /**
     * null when batch mode finds no eggs, in which case no editor is added.
     */
    private Draft selected;
    private int page;
    private int pageSize;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int listWidth;
    private int editX;
    private int editWidth;
    private int fieldsY;
    private int fieldGap;
    /**
     * null until the first m_7856_ creates the button, which is why updateSubmit returns early
     * before that.
     */
    private VsUi.Control submit;

    FightDirectorScreen(Screen parent, CompoundTag fighter) {
        super(Component.m_237115_(fighter == null ? "ui.vsfights.director_batch"
                : "ui.vsfights.director_tune"));
        this.parent = parent;
        this.fighter = fighter == null ? null : fighter.m_6426_();
        // The round comes from the client state's matchId, and UUID.fromString throws if it is not
        // a valid UUID string.
        round = UUID.fromString(VsClient.state().m_128461_("matchId"));
        // Slot -1 and an empty stack mark the live draft, which is never turned into an EggOrder.
        live = fighter == null ? null : new Draft(-1, ItemStack.f_41583_,
                fighter.m_128451_("side"), fighter.m_128451_("rarity"), fighter.m_128451_("style"),
                FighterTuning.read(fighter.m_128469_("tuning")));
        if (live != null) {
            selected = live;
            return;
        }

        var player = Minecraft.m_91087_().f_91074_;
        var state = VsClient.state();
        if (player != null) {
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                var egg = player.m_150109_().m_8020_(slot);
                if (egg.m_41619_() || !(egg.m_41720_() instanceof SpawnEggItem)) continue;
                var tag = egg.m_41783_();
                // Per-egg choices win over the round's defaults.
                var choices = tag != null && tag.m_128425_("VSFights", 10)
                        ? tag.m_128469_("VSFights") : state;
                int side = choices.m_128451_("team");
                // Missing or invalid teams alternate by list position: first egg side 1, second
                // side 2, third side 1 again.
                if (side < 1 || side > 2) side = (eggs.size() % 2) + 1;
                // Rarity and style are stored as ordinals, which the editor buttons cycle modulo
                // the enum size.
                eggs.add(new Draft(slot, egg.m_41777_(), side,
                        Rarity.from(choices.m_128451_("rarity")).ordinal(),
                        SummonStyle.from(choices.m_128451_("style")).ordinal(),
                        FighterTuning.fromEgg(egg)));
            }
        }
        // Drafts start disabled, so the first one is selected for editing but nothing deploys
        // until toggled on.
        if (!eggs.isEmpty()) selected = eggs.get(0);
    }

    @Override
    protected void m_7856_() {
        // Batch mode gets a wider and taller panel for the egg list, shrunk to fit small windows.
        panelWidth = Math.min(f_96543_ - 12, fighter == null ? 540 : 360);
        panelHeight = Math.min(f_96544_ - 8, fighter == null ? 265 : 203);
        left = (f_96543_ - panelWidth) / 2;
        top = (f_96544_ - panelHeight) / 2;
        // The list takes 45% of the inner width. For example, panelWidth 540 gives (540-32)*45/100
        // = 228.
        listWidth = fighter == null ? (panelWidth - 32) * 45 / 100 : 0;
        int gap = 8;
        int navY = top + panelHeight - 21 - 6;
        int headerY = bodyY();
        editX = left + 16 + (fighter == null ? listWidth + gap : 0);
        editWidth = left + panelWidth - 16 - editX;
        // Rows are 23 pixels apart, with 27 pixels kept for the page arrows. A 265-high panel at
        // top 0 has header 48 and navY 238, so (238-48-27)/23 = 7 rows.
        pageSize = Math.max(1, (navY - headerY - 27) / 23);
        // Clamps the page in case a resize shrank pageSize. With 15 eggs and pageSize 7, the last
        // page index is (15-1)/7 = 2.
        page = Math.min(page, Math.max(0, (eggs.size() - 1) / pageSize));

        if (fighter == null) addEggList(headerY, navY);
        if (selected != null) addEditor(headerY);
        // Back takes a third of the remaining width and submit takes the rest. Submit shows a zero
        // total until updateSubmit recounts.
        int actionWidth = (panelWidth - 26) / 3;
        control(left + 10, navY, actionWidth, text("director_back"),
                VsUi.MUTED, this::m_7379_);
        submit = control(left + 16 + actionWidth, navY,
                panelWidth - actionWidth - 26,
                fighter == null ? text("director_deploy", 0) : text("director_apply"),
                VsUi.GOLD, this::submit);
        updateSubmit();
    }

    private void addEggList(int y, int navY) {
        // Only the current page's rows are added, and index mod pageSize places each at a fixed
        // 23-pixel step below y.
        for (int visible = page * pageSize; visible < Math.min(eggs.size(), (page + 1) * pageSize); visible++) {
            var draft = eggs.get(visible);
            int row = visible % pageSize;
            int rowY = y + row * 23;
            // The toggle also selects its draft, so the editor follows the last egg touched.
            control(left + 16, rowY, 22, draft.enabled ? "✓" : "+",
                    draft.enabled ? VsUi.TEAL : VsUi.MUTED, () -> {
                        draft.enabled = !draft.enabled;
                        selected = draft;
                        m_232761_();
                    }).m_257544_(Tooltip.m_257550_(Component.m_237115_("ui.vsfights.director_toggle")));
            var name = m_142416_(new EggRow(left + 42, rowY, listWidth - 26, draft));
            name.m_257544_(Tooltip.m_257550_(draft.egg.m_41786_()));
        }
        control(left + 16, navY - 25, 26, "‹", VsUi.TEAL, () -> {
            page--;
            m_232761_();
        }).f_93623_ = page > 0;
        control(left + 16 + listWidth - 26, navY - 25, 26, "›", VsUi.TEAL, () -> {
            page++;
            m_232761_();
        }).f_93623_ = (page + 1) * pageSize < eggs.size();
    }

    private void addEditor(int top) {
        var draft = selected;
        int halfWidth = (editWidth - 5) / 2;
        // Rows pack closer on panels under 190 pixels high.
        fieldGap = panelHeight < 190 ? 28 : 31;
        if (fighter == null) {
            var side = Side.from(draft.side);
            control(editX, top + 11, halfWidth, VsClient.tr("team.vsfights." + side.name().toLowerCase(Locale.ROOT)),
                    side.color, () -> {
                        // Side only flips between 1 and 2.
                        draft.side = draft.side == 1 ? 2 : 1;
                        m_232761_();
                    });
            var rarity = Rarity.from(draft.rarity);
            control(editX + halfWidth + 5, top + 11, editWidth - halfWidth - 5,
                    VsClient.tr("rarity.vsfights." + rarity.name().toLowerCase(Locale.ROOT)), rarity.color, () -> {
                        // Rarity wraps back to 0 after the last enum value, and style below does
                        // the same.
                        draft.rarity = (draft.rarity + 1) % Rarity.values().length;
                        m_232761_();
                    });
            control(editX, top + 32, editWidth, VsClient.tr("style.vsfights." + draft.style), VsUi.TEAL, () -> {
                draft.style = (draft.style + 1) % SummonStyle.values().length;
                m_232761_();
            });
        }
        // Tune mode has no team, rarity or style buttons, so the fields start just below the
        // header.
        int fieldY = top + (fighter == null ? (panelHeight < 190 ? 53 : 61) : 30);
        // Saved for m_88315_, which draws the field labels at the same positions.
        fieldsY = fieldY;
        field(editX, fieldY, halfWidth, "director_hp", draft.hp, 6, value -> draft.hp = value);
        field(editX + halfWidth + 5, fieldY, editWidth - halfWidth - 5, "director_power",
                draft.power, 3, value -> draft.power = value);
        field(editX, fieldY + fieldGap, halfWidth, "director_scale", draft.scale, 3, value -> draft.scale = value);
        // Count exists only in batch mode, since a live fighter is not deployed again.
        if (fighter == null) field(editX + halfWidth + 5, fieldY + fieldGap, editWidth - halfWidth - 5,
                "director_count", draft.count, 2, value -> draft.count = value);
    }

    private void field(int x, int y, int width, String key, String value, int maxLength, Consumer<String> set) {
        var field = new EditBox(f_96547_, x, y + 11, width, 17,
                Component.m_237115_("ui.vsfights." + key));
        field.m_94199_(maxLength);
        // Only digits can be typed, so values are never negative. The maxLength caps, such as 6
        // digits for HP, keep Integer.parseInt in number from overflowing.
        field.m_94153_(text -> text.chars().allMatch(character -> character >= '0' && character <= '9'));
        field.m_257544_(Tooltip.m_257550_(Component.m_237115_("ui.vsfights." + key + "_hint")));
        field.m_94144_(value);
        // Every edit writes back into the draft and re-checks the submit button.
        field.m_94151_(text -> {
            set.accept(text);
            updateSubmit();
        });
        m_142416_(field);
    }

    private VsUi.Control control(int x, int y, int width, String label, int color, Runnable action) {
        return m_142416_(new VsUi.Control(x, y, width, 20, label,
                color, button -> action.run()));
    }

    private void updateSubmit() {
        if (submit == null) return;
        if (fighter != null) {
            // In tune mode, validity rests only on the live draft's tuning.
            submit.f_93623_ = live.tuning().valid();
            return;
        }
        var player = f_96541_.f_91074_;
        boolean creative = player != null && player.m_150110_().f_35937_;
        // Sums the enabled counts. An empty count reads as -1, which adds nothing to total but
        // makes valid false.
        int total = 0;
        boolean valid = player != null;
        for (var draft : eggs) {
            if (!draft.enabled) continue;
            int count = number(draft.count);
            total += Math.max(0, count);
            // Outside creative, a stack cannot deploy more fighters than it holds.
            valid &= draft.tuning().valid() && count > 0 && (creative || count <= draft.egg.m_41613_());
        }
        // Deploying needs a player and between 1 and 64 fighters in all. For example, three
        // enabled stacks of 30 total 90 and keep the button off.
        submit.f_93623_ = valid && total > 0 && total <= EggOrder.MAX_FIGHTERS;
        // The label shows the running total even while the button is off.
        submit.m_93666_(Component.m_237113_(text("director_deploy", total)));
    }

    private void submit() {
        if (fighter != null) {
            // Sends the fighter's numeric id and uuid from the tag together with the edited
            // tuning.
            VsNetwork.requestTuning(round, fighter.m_128451_("id"), fighter.m_128342_("uuid"), live.tuning());
        } else {
            // Only enabled drafts become orders, each carrying its slot and the fingerprint of its
            // copied stack.
            VsNetwork.requestBatch(round, eggs.stream()
                    .filter(draft -> draft.enabled)
                    .map(Draft::order)
                    .toList());
        }
        // Closes to no screen rather than returning to parent.
        f_96541_.m_91152_(null);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        VsArcaneUi.background(graphics, 0, 0, f_96543_, f_96544_);
        VsArcaneUi.panel(graphics, left, top, panelWidth, panelHeight, VsUi.GOLD, 0.92f);
        VsArcaneUi.seal(graphics, left + 8, top + 5, 28, VsUi.GOLD, 0.8f);
        VsUi.text(graphics, m_96636_().getString(), left + 43, top + 12, panelWidth - 53, VsUi.GOLD);
        VsUi.text(graphics, text(fighter == null ? "director_subtitle" : "director_live_subtitle"),
                left + 16, top + 31, panelWidth - 32, VsUi.MUTED);

        int headerY = bodyY();
        int navY = top + panelHeight - 21 - 6;
        if (fighter == null) {
            // Ceiling division gives the page count, floored at 1, so an empty list reads 1 / 1.
            int pages = Math.max(1, (eggs.size() + pageSize - 1) / pageSize);
            VsUi.center(graphics, (page + 1) + " / " + pages, left + 16 + listWidth / 2,
                    navY - 19, Math.max(1, listWidth - 58), VsUi.MUTED);
            if (eggs.isEmpty()) VsUi.text(graphics, text("director_empty"), left + 16,
                    headerY + 8, panelWidth - 32, VsUi.INK);
        }
        if (selected != null) {
            // Batch mode shows the egg stack's name, and tune mode shows the tag's name.
            String name = fighter == null ? selected.egg.m_41786_().getString() : fighter.m_128461_("name");
            VsUi.text(graphics, name, editX, headerY, editWidth, VsUi.INK);
            if (fighter != null) {
                VsUi.text(graphics, text("director_current_hp", Math.round(fighter.m_128457_("max"))),
                        editX, headerY + 15, editWidth, VsUi.MUTED);
            }
            int half = (editWidth - 5) / 2;
            label(graphics, "director_hp", editX, fieldsY, half);
            label(graphics, "director_power", editX + half + 5, fieldsY, half);
            label(graphics, "director_scale", editX, fieldsY + fieldGap, half);
            if (fighter == null) label(graphics, "director_count", editX + half + 5, fieldsY + fieldGap, half);
        }
        // Widgets are drawn last, over the panel and labels.
        super.m_88315_(graphics, mouseX, mouseY, delta);
    }

    private void label(GuiGraphics graphics, String key, int x, int fieldY, int width) {
        VsUi.text(graphics, text(key), x, fieldY, width, VsUi.MUTED);
    }

    /** Content starts higher on compact panels. */
    private int bodyY() {
        return top + (panelHeight < 190 ? 39 : 48);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // The back button calls this to return to parent.
        f_96541_.m_91152_(parent);
    }

    private static int number(String text) {
        // Empty text becomes -1, so it fails the positive checks instead of throwing in parseInt.
        return text.isEmpty() ? -1 : Integer.parseInt(text);
    }

    private static String text(String key, Object... args) {
        return VsClient.tr("ui.vsfights." + key, args);
    }

    private final class EggRow extends VsUi.Control {
        private final Draft draft;

        EggRow(int x, int y, int width, Draft draft) {
            super(x, y, width, 20, draft.egg.m_41786_().getString(),
                    Side.from(draft.side).color, button -> {
                        // Clicking a row only selects its draft, and enabling is left to the
                        // separate toggle button.
                        selected = draft;
                        FightDirectorScreen.this.m_232761_();
                    });
            this.draft = draft;
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
            // The selected row gets a lighter fill.
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_,
                    selected == draft ? 0xE02C2947 : 0xCC10172A);
            // The frame is brighter when m_198029_ is true or the row is selected.
            VsArcaneUi.frame(graphics, m_252754_(), m_252907_(), f_93618_, f_93619_, accent,
                    m_198029_() || selected == draft ? 0.9f : 0.4f);
            graphics.m_280480_(draft.egg, m_252754_() + 3, m_252907_() + 2);
            // Disabled drafts draw their name in the muted color.
            VsUi.text(graphics, m_6035_().getString(), m_252754_() + 22, m_252907_() + 6, f_93618_ - 25,
                    draft.enabled ? VsUi.INK : VsUi.MUTED);
        }
    }

    /**
     * Holds the mutable editor state for one egg or the live fighter. Numbers stay as text so a
     * partly typed field is kept, and they are parsed only in tuning() and order().
     */
    private static final class Draft {
        final int slot;
        final ItemStack egg;
        int side;
        int rarity;
        int style;
        boolean enabled;
        String hp;
        String power;
        String scale;
        /**
         * Each egg starts at one fighter.
         */
        String count = "1";

        Draft(int slot, ItemStack egg, int side, int rarity, int style, FighterTuning tuning) {
            this.slot = slot;
            this.egg = egg;
            this.side = side;
            this.rarity = rarity;
            this.style = style;
            hp = Integer.toString(tuning.maxHealth());
            power = Integer.toString(tuning.power());
            scale = Integer.toString(tuning.scale());
        }

        FighterTuning tuning() {
            // Empty text maps to -1.
            return new FighterTuning(number(hp), number(power), number(scale));
        }

        EggOrder order() {
            // Uses the stack copied when the screen opened, so the fingerprint describes the slot
            // as it was then.
            return new EggOrder(slot, EggOrder.fingerprint(egg), number(count), side, rarity, style, tuning());
        }

    }

}
