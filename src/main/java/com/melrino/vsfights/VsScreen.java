/*
 * Builds and runs a tabbed client screen for VS fights: ten tabs, each laid out by its own page
 * method that appends labels and buttons while moving a shared vertical cursor down. Each layout
 * pass in m_7856_ works out the panel geometry, creates the navigation and footer buttons, runs
 * the page for the current tab and measures the content height for scrolling. m_88315_ then paints
 * the frame, the labels in the body band, the hero preview and the roster panels. Presses on
 * buttons made through button() and server updates set the dirty flag, and m_86600_ lays the
 * screen out again on the next tick while keeping keyboard focus. Server-owned settings go out as
 * VsNetwork.request codes, while client preferences are written to VsClientConfig and saved as
 * they change.
 */
package com.melrino.vsfights;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.phys.Vec3;

/**
 * Holds the layout geometry, the local draft choices (arena size, destructibility, rarity, team,
 * entrance style) and a roster cache split by side; anything from the server is read from
 * VsClient.state() when needed.
 */
public final class VsScreen extends Screen {
    /**
     * Tab ids in index order; the index picks the page in m_7856_ and builds the nav and tab
     * translation keys, so the clamps to 0..9 elsewhere depend on there being exactly ten entries.
     */
    private static final String[] TABS = {"overview", "teams", "arena", "summoning", "effects", "health", "rules", "tournament", "audio", "general"};
    private int tab;
    /**
     * Recomputed on every layout pass; bodyY..bodyBottom is the scrollable band that labels and
     * widgets must fit inside to be shown.
     */
    private int left, top, panelWidth, panelHeight, navWidth, bodyY, bodyBottom, contentX, contentWidth;
    /**
     * cursor is the next free y while a page is laid out, scroll the content offset in pixels,
     * navScroll the index of the first visible tab button.
     */
    private int cursor, contentHeight, scroll, navScroll, navRows;
    private ArenaSize arenaChoice;
    /**
     * dirty asks m_86600_ for a new layout; positionNav asks the next layout to shift the tab list
     * so the current tab shows; styleDraftDirty marks rarity or style edits that an egg change
     * must not overwrite.
     */
    private boolean destructible, dirty, positionNav = true, styleDraftDirty;
    private Rarity rarity;
    private Side team;
    /**
     * selectedSlot is an inventory slot or -1, style a SummonStyle ordinal, presetSlot cycles
     * 0..2, and rosterWidgets counts the participant and remove buttons placed by the last layout.
     */
    private int style, selectedSlot = -1, tournamentSize = 4, presetSlot, rosterWidgets;
    /**
     * Copy of the stack in selectedSlot taken when it was chosen, compared every tick to notice
     * the slot's contents changing under the screen.
     */
    private ItemStack selectedSource = ItemStack.f_41583_;
    /**
     * Rebuilt by every layout and read by m_88315_, so drawing always uses the positions of the
     * last layout.
     */
    private final List<Label> labels = new ArrayList<>();
    /**
     * Alive, managed fighters from the last roster snapshot, split by side values 1 and 2, with an
     * id index over all kept fighters; only refreshRoster fills them.
     */
    private final List<CompoundTag> redRoster = new ArrayList<>(), blueRoster = new ArrayList<>();
    private final Map<Integer, CompoundTag> rosterIndex = new HashMap<>();
    /**
     * Spawn egg stack per entity type string for participant icons; a failed lookup is stored as
     * the empty stack and is not looked up again.
     */
    private final Map<String, ItemStack> typeIcons = new HashMap<>();
    private final List<RosterPanel> rosterPanels = new ArrayList<>();
    private Hero hero;
    /**
     * Per-side roster offsets in rows, clamped in rosterPanel; selectedFighter is the inspected
     * entity id or -1.
     */
    private int redScroll, blueScroll, selectedFighter = -1;
    /**
     * State tag the roster lists were built from; refreshRoster compares it by identity and skips
     * the rebuild when the same object comes back.
     */
    private CompoundTag rosterSource;

    /**
     * Opens on tab 3, the summoning page.
     */
    public VsScreen() { this(3); }
    /**
     * Seeds the local drafts from the synced state, clamping the tab and the style ordinal so
     * out-of-range input never indexes past TABS or SummonStyle.
     */
    public VsScreen(int tabIndex) {
        super(Component.m_237113_("VS FIGHTS"));
        tab = Mth.m_14045_(tabIndex, 0, 9);
        CompoundTag state = VsClient.state();
        arenaChoice = ArenaSize.from(state.m_128451_("arena"));
        destructible = state.m_128471_("destructible");
        rarity = Rarity.from(state.m_128451_("rarity"));
        team = Side.from(state.m_128451_("team"));
        style = Mth.m_14045_(state.m_128451_("style"), 0, SummonStyle.values().length - 1);
    }
    /**
     * Test hooks that repeat what the matching control does and then call m_232761_ at once
     * instead of waiting for the dirty flag.
     */
    public int tabForTests() { return tab; }
    public void selectTabForTests(int index) { tab = Mth.m_14045_(index, 0, 9); scroll = 0; positionNav = true; m_232761_(); }
    /**
     * Called when a new server state arrives: refreshes the roster cache and defers the new layout
     * to the next tick.
     */
    public void serverUpdated() { refreshRoster(); dirty = true; }
    public void selectFighterForTests(int id) { selectFighter(id); m_232761_(); }
    public void selectEggForTests(int slot) { selectEgg(slot); m_232761_(); }
    /**
     * Only the lower bound of 0 is applied here; rosterPanel clamps the upper end during the
     * following layout. Side 1 moves red, any other value blue.
     */
    public void scrollRosterForTests(int side, int rows) {
        if (side == 1) redScroll = Math.max(0, redScroll + rows);
        else blueScroll = Math.max(0, blueScroll + rows);
        m_232761_();
    }
    public int visibleRosterWidgetsForTests() { return rosterWidgets; }
    public int selectedFighterForTests() { return selectedFighter; }
    /**
     * Rebuilds the roster lists and id index from the state's roster list, unless rosterSource is
     * still the same tag object.
     */
    private void refreshRoster() {
        if (rosterSource == state()) return;
        rosterSource = state();
        redRoster.clear();
        blueRoster.clear();
        rosterIndex.clear();
        for (Tag value : state().m_128437_("roster", 10)) {
            CompoundTag fighter = (CompoundTag)value;
            // Dead fighters are dropped, and so are fighters whose tag has a managed key set to
            // false; a tag with no managed key counts as managed. Side values other than 1 and 2
            // still go into rosterIndex but into neither list.
            if (!fighter.m_128471_("alive") || fighter.m_128441_("managed") && !fighter.m_128471_("managed")) continue;
            rosterIndex.put(fighter.m_128451_("id"), fighter);
            if (fighter.m_128451_("side") == 1) redRoster.add(fighter);
            else if (fighter.m_128451_("side") == 2) blueRoster.add(fighter);
        }
        // A selection that left the roster is cleared and the observer reset with -1, so the
        // inspector and hero never show a stale tag.
        if (selectedFighter >= 0 && !rosterIndex.containsKey(selectedFighter)) {
            selectedFighter = -1;
            VsClient.observe(-1);
        }
    }
    /**
     * Selecting a fighter replaces the egg draft: its rarity and, if the tag has one, its style
     * become the current choice, and styleDraftDirty stops the next tick's egg check from
     * importing the egg's own style over them.
     */
    private void selectFighter(int id) {
        refreshRoster();
        CompoundTag fighter = rosterIndex.get(id);
        if (fighter == null) return;
        selectedFighter = id;
        VsClient.observe(id);
        rarity = Rarity.from(fighter.m_128451_("rarity"));
        if (fighter.m_128441_("style")) {
            style = Mth.m_14045_(fighter.m_128451_("style"), 0, SummonStyle.values().length - 1);
        }
        styleDraftDirty = true;
        dirty = true;
    }
    @Override public boolean m_7043_() { return false; }

    private static String tr(String key, Object... args) { return VsClient.tr(key, args); }
    /**
     * UI strings get a ui.vsfights. prefix; rarity and side keys lower-case the enum name with
     * Locale.ROOT so the keys do not depend on the default locale.
     */
    private static String text(String id, Object... args) { return tr("ui.vsfights." + id, args); }
    private static String rarityName(Rarity r) { return tr("rarity.vsfights." + r.name().toLowerCase(Locale.ROOT)); }
    private static String sideName(Side s) { return tr("team.vsfights." + s.name().toLowerCase(Locale.ROOT)); }
    private CompoundTag state() { return VsClient.state(); }
    private CompoundTag rules() { return state().m_128469_("rules"); }
    private boolean host() { return state().m_128471_("host"); }
    /**
     * Server setup may be changed only by the host and only outside the running, countdown and
     * building phases; arena, rule and preset controls use this for their enabled state.
     */
    private boolean editable() {
        String p = state().m_128461_("phase");
        return host() && !p.equals("running") && !p.equals("countdown") && !p.equals("building");
    }

    /**
     * Layout pass: resets the per-layout lists, refreshes the roster, derives the geometry from
     * the screen size, then places nav, page and footer widgets. dirty is cleared first so the
     * scroll clamp further down can set it again for another pass.
     */
    @Override protected void m_7856_() {
        dirty = false;
        labels.clear();
        rosterPanels.clear();
        hero = null;
        rosterWidgets = 0;
        refreshRoster();
        // The panel is at most 1000 by 540 and keeps a 6 px margin on each side; on an 854 by 480
        // screen panelWidth is 842, panelHeight 468, left 6 and top 6.
        panelWidth = Math.min(1000, f_96543_ - 12);
        panelHeight = Math.min(540, f_96544_ - 12);
        left = (f_96543_ - panelWidth) / 2;
        top = (f_96544_ - panelHeight) / 2;
        // The nav column narrows in steps, and below 80 px NavButton draws only its icon. With
        // panelWidth 842 it is 136, so contentWidth is 842 - 136 - 28 = 678.
        navWidth = panelWidth >= 650 ? 136 : panelWidth >= 380 ? 106 : 58;
        // A 43 px header and a 32 px footer frame the body band; a 468 px panel leaves a 393 px
        // band.
        bodyY = top + 43;
        bodyBottom = top + panelHeight - 32;
        contentX = left + navWidth + 16;
        contentWidth = panelWidth - navWidth - 28;

        // Tab buttons take 27 px each after 25 px are kept for the arrow row: a 393 px band gives
        // 13 rows, enough for all ten tabs, while a 153 px band gives 4; at least 2 rows are kept.
        navRows = Math.max(2, (bodyBottom - bodyY - 25) / 27);
        navScroll = Mth.m_14045_(navScroll, 0, Math.max(0, TABS.length - navRows));
        // Only after a tab change by keys or tests, the list moves the least amount that shows the
        // tab: tab 7 with 4 rows from navScroll 0 moves to 4, showing tabs 4 to 7.
        if (positionNav) {
            if (tab < navScroll) navScroll = tab;
            if (tab >= navScroll + navRows) navScroll = tab - navRows + 1;
            positionNav = false;
        }
        for (int i = 0; i < navRows && navScroll + i < TABS.length; i++) {
            int index = navScroll + i;
            String title = text("nav." + TABS[index]);
            // Each nav button captures its own index; pressing also resets the content scroll
            // because pages differ in height.
            NavButton button = m_142416_(new NavButton(left + 7, bodyY + i * 27, navWidth, 24, title, index, b -> {
                tab = index;
                scroll = 0;
                m_232761_();
            }));
            button.m_257544_(Tooltip.m_257550_(Component.m_237115_("ui.vsfights.tab." + TABS[index])));
        }
        // The two arrows split the nav width and are each active only when tabs are hidden in
        // their direction.
        int navY = bodyBottom - 20;
        VsUi.Control up = m_142416_(new VsUi.Control(left + 7, navY, (navWidth - 4) / 2, 17,
            "▲", VsUi.MUTED, b -> { navScroll = Math.max(0, navScroll - 1); m_232761_(); }));
        up.f_93623_ = navScroll > 0;
        VsUi.Control down = m_142416_(new VsUi.Control(left + 11 + (navWidth - 4) / 2, navY, (navWidth - 4) / 2, 17,
            "▼", VsUi.MUTED, b -> { navScroll = Math.min(TABS.length - navRows, navScroll + 1); m_232761_(); }));
        down.f_93623_ = navScroll + navRows < TABS.length;

        // Pages lay out from bodyY shifted up by scroll, so contentHeight below is the total
        // height the page advanced, whatever the scroll.
        cursor = bodyY - scroll;
        switch (tab) {
            case 0 -> overview();
            case 1 -> teams();
            case 2 -> arena();
            case 3 -> summoning();
            case 4 -> effects();
            case 5 -> health();
            case 6 -> rulesPage();
            case 7 -> tournament();
            case 8 -> audio();
            case 9 -> general();
            default -> { }
        }
        contentHeight = cursor - bodyY + scroll;
        // When content got shorter the old scroll can pass the end; it is clamped and dirty set so
        // the next tick lays out again with widgets at the clamped offset.
        int maximum = Math.max(0, contentHeight - (bodyBottom - bodyY));
        if (scroll > maximum) { scroll = maximum; dirty = true; }
        int footerY = top + panelHeight - 25;
        // Four footer buttons with 4 px gaps: with panelWidth 842, bw is 204 and the last one ends
        // at left + 19 + 816 = left + 835, inside the 7 px margin. Below 90 px the short start
        // label is used.
        int bw = (panelWidth - 26) / 4;
        var start = m_142416_(new VsUi.Control(left + 7, footerY, bw, 20, text(bw < 90 ? "start_short" : "start"),
            VsUi.TEAL, b -> startBattle()));
        // The tooltip is attached whether or not the start button is active.
        start.f_93623_ = host() && state().m_128471_("canStart");
        start.m_257544_(Tooltip.m_257550_(Component.m_237115_("ui.vsfights.start_locked")));
        String phase = state().m_128461_("phase");
        boolean active = phase.equals("running") || phase.equals("countdown") || phase.equals("staging") || phase.equals("building");
        // On the summoning tab this slot becomes the local summon preview; elsewhere it sends
        // request 11 only after a confirm dialog.
        var cancel = m_142416_(new VsUi.Control(left + 11 + bw, footerY, bw, 20, text(tab == 3 ? "preview_short" : "cancel"),
            tab == 3 ? VsUi.TEAL : Side.RED.color, b -> {
                if (tab == 3) previewSummon();
                else confirm(text("cancel_confirm"), () -> VsNetwork.request(11, 0, 0));
            }));
        // Preview needs a player and the inside flag; the cancel action needs the host and an
        // active phase.
        cancel.f_93623_ = tab == 3 ? f_96541_.f_91074_ != null && state().m_128471_("inside") : host() && active;
        // Sends request 5 when the inside flag is set and 2 otherwise, reading the flag at press
        // time, then calls m_7379_ as the done button does; it is inactive while idle, building or
        // with an empty phase.
        var enter = m_142416_(new VsUi.Control(left + 15 + bw * 2, footerY, bw, 20, text(state().m_128471_("inside") ? "leave_short" : "enter_short"),
            Side.BLUE.color, b -> { VsNetwork.request(state().m_128471_("inside") ? 5 : 2, 0, 0); m_7379_(); }));
        enter.f_93623_ = !phase.equals("idle") && !phase.equals("building") && !phase.isEmpty();
        m_142416_(new VsUi.Control(left + 19 + bw * 3, footerY, bw, 20, text("done"), VsUi.MUTED, b -> m_7379_()));
    }
    /**
     * Per tick: first notices the selected egg slot changing, then, if anything marked the screen
     * dirty, lays it out again and puts keyboard focus back on the same control.
     */
    public void m_86600_() {
        if (selectedSlot >= 0) {
            ItemStack source = stack(selectedSlot);
            // When the slot no longer matches the remembered copy, a new spawn egg brings in its
            // stored style unless the user has unsaved rarity or style edits; any other item
            // clears the selection and the draft flag.
            if (!ItemStack.m_150942_(source, selectedSource)) {
                selectedSource = source.m_255036_(1);
                if (source.m_41720_() instanceof SpawnEggItem) {
                    if (!styleDraftDirty) importEggStyle(source);
                } else { selectedSlot = -1; selectedSource = ItemStack.f_41583_; styleDraftDirty = false; }
                dirty = true;
            }
        }
        if (!dirty) return;
        // Focus is remembered by index and, for roster buttons, by entity id and button kind,
        // since rows shift when fighters are added or removed and the old index would land on
        // another fighter.
        GuiEventListener previous = m_7222_();
        int focus = m_6702_().indexOf(previous);
        int entityFocus = previous instanceof ParticipantButton participantButton ? participantButton.participant.m_128451_("id") : previous instanceof RemoveButton removeButton ? removeButton.entityId : -1;
        boolean removeFocus = previous instanceof RemoveButton;
        m_232761_();
        // The first visible, active button of the same kind for the same entity gets focus; if
        // that fighter is gone, focus is not moved to the old index at all.
        if (entityFocus >= 0) {
            for (GuiEventListener child : m_6702_()) {
                if (child instanceof Button button && button.f_93624_ && button.f_93623_
                    && (removeFocus && button instanceof RemoveButton remove && remove.entityId == entityFocus
                    || !removeFocus && button instanceof ParticipantButton participant && participant.participant.m_128451_("id") == entityFocus)) {
                    m_7522_(button); return;
                }
            }
        } else if (focus >= 0 && focus < m_6702_().size() && m_6702_().get(focus) instanceof Button button && button.f_93624_ && button.f_93623_) m_7522_(button);
    }

    private void heading(String value) { labels.add(new Label(value, cursor, VsUi.INK)); cursor += 18; }
    /**
     * Word-wraps each newline-separated paragraph to contentWidth - 8 (at least 12) and adds one
     * muted label per line.
     */
    private void note(String value) {
        // The -1 limit keeps trailing empty paragraphs, but an empty paragraph adds no line, so
        // blank lines produce no extra gap.
        for (String paragraph : value.split("\\n", -1)) {
            String rest = paragraph;
            while (!rest.isEmpty()) {
                // m_92834_ yields the prefix that fits the width; an empty result means not even
                // one character fits, so the loop stops instead of repeating forever.
                String line = f_96547_.m_92834_(rest, Math.max(12, contentWidth - 8));
                if (line.isEmpty()) break;
                int cut = line.length();
                // When the line was cut short it backs up to the last space so words stay whole;
                // with no space, or only one at index 0, the hard cut stays. If only "alpha be" of
                // "alpha beta" fits, the lines are "alpha" and then "beta" after leading spaces
                // are stripped.
                if (cut < rest.length()) {
                    int space = line.lastIndexOf(' ');
                    if (space > 0) cut = space;
                }
                labels.add(new Label(rest.substring(0, cut), cursor, VsUi.MUTED));
                cursor += 11;
                rest = rest.substring(cut).stripLeading();
            }
        }
        cursor += 6;
    }
    private void status(String label, String value, int color) {
        labels.add(new Label(label + "  " + value, cursor, color));
        cursor += 15;
    }
    /**
     * Button factory for page content: after the action, dirty is always set so the page shows the
     * new values. A button is visible only when its whole 19 px height fits the band, so partly
     * scrolled rows are hidden rather than drawn over the header or footer.
     */
    private Button button(String label, int x, int y, int w, int accent, boolean enabled, Runnable press) {
        var b = m_142416_(new VsUi.Control(x, y, w, 19, label, accent, p -> { press.run(); dirty = true; }));
        b.f_93624_ = y >= bodyY && y + 19 <= bodyBottom;
        b.f_93623_ = enabled;
        return b;
    }
    private void row(String label, int accent, boolean enabled, Runnable press) {
        button(label, contentX, cursor, contentWidth, accent, enabled, press);
        cursor += 24;
    }
    /**
     * Two buttons with a 6 px gap, the right one taking any odd pixel: with contentWidth 678, half
     * is 336 and the right button is also 336 wide, starting at contentX + 342.
     */
    private void pair(String leftLabel, Runnable leftPress, String rightLabel, Runnable rightPress, int accent, boolean enabled) {
        int half = (contentWidth - 6) / 2;
        button(leftLabel, contentX, cursor, half, accent, enabled, leftPress);
        button(rightLabel, contentX + half + 6, cursor, contentWidth - half - 6, accent, enabled, rightPress);
        cursor += 24;
    }
    /**
     * Toggle rows are always enabled; the change is saved through VsClientConfig.save before the
     * dirty relayout shows the new on or off text.
     */
    private void toggle(String label, boolean enabled, Runnable change) {
        row(text(label) + ": " + text(enabled ? "on" : "off"), enabled ? VsUi.TEAL : VsUi.MUTED, true, () -> { change.run(); VsClientConfig.save(); });
    }
    /**
     * A value line above a minus and plus pair; the callbacks do their own clamping and saving.
     */
    private void setting(String label, String value, Runnable less, Runnable more, boolean enabled) {
        status(text(label), value, VsUi.INK);
        pair("−", less, "+", more, VsUi.TEAL, enabled);
    }
    /**
     * Rule changes go out as request 10 with the rule index and new value; the page shows the
     * change only once new state arrives.
     */
    private void rule(int index, int value) { VsNetwork.request(10, index, value); }
    /**
     * Shows a ConfirmScreen through m_91152_; either answer first hands this screen back to
     * m_91152_, and only acceptance runs the action.
     */
    private void confirm(String body, Runnable accepted) {
        f_96541_.m_91152_(new ConfirmScreen(ok -> { f_96541_.m_91152_(this); if (ok) accepted.run(); },
            Component.m_237115_("ui.vsfights.confirm"), Component.m_237113_(body)));
    }

    private void overview() {
        heading(text("overview_title"));
        String phase = state().m_128461_("phase");
        // An empty phase is shown as idle.
        status(text("match_state"), tr("phase.vsfights." + (phase.isEmpty() ? "idle" : phase)), VsUi.TEAL);
        status(text("mode"), text(state().m_128451_("mode") == 0 ? "duel" : "teams"), VsUi.INK);
        status(text("arena_size"), tr("arena.vsfights." + ArenaSize.from(state().m_128451_("arena")).name().toLowerCase(Locale.ROOT)), VsUi.INK);
        status(text("roster_label"), sideName(Side.RED) + " " + state().m_128451_("red") + "  /  " + sideName(Side.BLUE) + " " + state().m_128451_("blue"), VsUi.GOLD);
        // Picks, in order: the ready text when canStart is set, the pending count when it is above
        // zero, otherwise the hint.
        note(state().m_128471_("canStart") ? text("ready") : state().m_128451_("pending") > 0 ? text("opening", state().m_128451_("pending")) : text("ready_hint"));
        if (phase.equals("countdown"))
            row(text("skip_intro"), VsUi.GOLD, host(), () -> VsNetwork.request(12, 0, 0));
        if (phase.equals("finished")) row(text("results"), VsUi.GOLD, true, () -> f_96541_.m_91152_(new VsResultsScreen(state())));
        if (phase.equals("finished")) {
            row(text("rematch"), VsUi.TEAL, host() && state().m_128471_("canRematch"), () -> { VsNetwork.request(13, 0, 0); m_7379_(); });
            row(text("new_battle"), Side.BLUE.color, host(), () -> { VsNetwork.request(14, 0, 0); m_7379_(); });
        }
        note(text("quick_controls_hint"));
        row(text("get_controls"), VsUi.TEAL, state().m_128471_("inside"), () -> { f_96541_.f_91074_.f_108617_.m_246623_("vs tools"); m_7379_(); });
        // Jump rows change tab and scroll only; the dirty flag set by button() brings the new page
        // in on the next tick.
        row(text("setup_arena"), Side.BLUE.color, editable(), () -> { tab = 2; scroll = 0; });
        row(text("choose_eggs"), VsUi.GOLD, true, () -> { tab = 3; scroll = 0; });
        row(text("inspect_participants"), VsUi.TEAL, true, () -> { tab = 1; scroll = 0; });
        note(state().m_128461_("message"));
    }
    /**
     * The arena page edits only the local draft; nothing is sent until the confirmed prepare,
     * which sends request 1 with the size ordinal and 1 or 0 for destructible.
     */
    private void arena() {
        heading(text("arena_title"));
        note(text("arena_scope"));
        // The drafted size gets a bullet, and each size shows its square footprint as width ×
        // width.
        for (ArenaSize size : ArenaSize.values())
            row((arenaChoice == size ? "● " : "") + tr("arena.vsfights." + size.name().toLowerCase(Locale.ROOT)) + " · " + size.width() + " × " + size.width(), VsUi.TEAL, editable(), () -> arenaChoice = size);
        row(text(destructible ? "destructible" : "unbreakable"), destructible ? Side.RED.color : VsUi.TEAL, editable(), () -> destructible = !destructible);
        note(text("destruction_warning"));
        note(text("reuse_arena_hint"));
        row(text("prepare"), VsUi.GOLD, editable(), () -> confirm(text("build_confirm", arenaChoice.width(), arenaChoice.width(), text(destructible ? "destructible" : "unbreakable")),
            () -> VsNetwork.request(1, arenaChoice.ordinal(), destructible ? 1 : 0)));
        // Reset needs the host and a phase that is neither building, idle nor empty.
        String phase = state().m_128461_("phase");
        row(text("reset"), Side.RED.color, host() && !phase.equals("building") && !phase.equals("idle") && !phase.isEmpty(),
            () -> confirm(text("reset_confirm"), () -> VsNetwork.request(4, 0, 0)));
    }
    /**
     * Returns the empty stack when there is no client or player or the slot is out of range, so
     * callers may pass -1.
     */
    private ItemStack stack(int slot) {
        return f_96541_ != null && f_96541_.f_91074_ != null && slot >= 0 && slot < f_96541_.f_91074_.m_150109_().m_6643_()
            ? f_96541_.f_91074_.m_150109_().m_8020_(slot) : ItemStack.f_41583_;
    }
    /**
     * Choosing an egg drops the fighter selection and any draft edits, taking rarity, team and
     * style from the egg.
     */
    private void selectEgg(int slot) {
        selectedSlot = slot;
        selectedFighter = -1;
        ItemStack egg = stack(slot);
        selectedSource = egg.m_255036_(1);
        styleDraftDirty = false;
        importEggStyle(egg);
    }
    /**
     * Prefers the inventory's f_35977_ slot when it holds a spawn egg, then slot 40, else -1.
     */
    private int heldEggSlot() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return -1;
        int slot = f_96541_.f_91074_.m_150109_().f_35977_;
        if (stack(slot).m_41720_() instanceof SpawnEggItem) return slot;
        return stack(40).m_41720_() instanceof SpawnEggItem ? 40 : -1;
    }
    private void selectHeldEgg() {
        int slot = heldEggSlot();
        if (slot >= 0) { selectEgg(slot); dirty = true; }
    }
    /**
     * Selects the held egg and at once sends request 6 to store the current draft on it, with the
     * local team reset to AUTO. The value packs rarity.ordinal() + style * 64, so rarity 3 with
     * style 2 gives 131.
     */
    private void styleHeldEgg() {
        int slot = heldEggSlot();
        if (slot < 0) return;
        selectedSlot = slot;
        selectedFighter = -1;
        selectedSource = stack(slot).m_255036_(1);
        team = Side.AUTO;
        styleDraftDirty = false;
        VsNetwork.request(6, slot, rarity.ordinal() + style * 64);
        dirty = true;
    }
    /**
     * Reads the VSFights compound from the egg's tag; when the egg has no tag or that compound is
     * empty, the screen-wide state supplies rarity, team and style. Style is clamped into
     * SummonStyle's range.
     */
    private void importEggStyle(ItemStack egg) {
        CompoundTag choice = egg.m_41782_() ? egg.m_41783_().m_128469_("VSFights") : new CompoundTag();
        if (choice.m_128456_()) choice = state();
        rarity = Rarity.from(choice.m_128451_("rarity"));
        team = Side.from(choice.m_128451_("team"));
        style = Mth.m_14045_(choice.m_128451_("style"), 0, SummonStyle.values().length - 1);
    }
    /**
     * Summoning lab: director buttons, held-egg shortcuts, the hero preview beside both roster
     * panels, the selected fighter, egg choice, rarity and entrance cards, then effect quality
     * settings.
     */
    private void summoning() {
        note(text("throw_side_rule"));
        String phase = state().m_128461_("phase");
        boolean director = host() && state().m_128471_("inside");
        // Director buttons split 2:1; the batch button needs the host inside, a staging or
        // finished phase and no running tournament.
        int directorWidth = (contentWidth - 6) * 2 / 3;
        button(text("director_batch"), contentX, cursor, directorWidth, VsUi.GOLD,
            director && (phase.equals("staging") || phase.equals("finished")) && !state().m_128469_("tournament").m_128471_("enabled"),
            () -> f_96541_.m_91152_(new FightDirectorScreen(this, null)));
        button(text("director_tools"), contentX + directorWidth + 6, cursor, contentWidth - directorWidth - 6, VsUi.TEAL,
            director, () -> VsNetwork.request(23, 0, 0));
        cursor += 24;
        boolean held = heldEggSlot() >= 0;
        int heldHalf = (contentWidth - 6) / 2;
        var chooseHeld = button(text("use_held_egg"), contentX, cursor, heldHalf, VsUi.TEAL, held, this::selectHeldEgg);
        chooseHeld.m_257544_(Tooltip.m_257550_(Component.m_237115_("ui.vsfights.use_held_hint")));
        var styleHeld = button(text("style_held_egg"), contentX + heldHalf + 6, cursor, contentWidth - heldHalf - 6, VsUi.TEAL, held, this::styleHeldEgg);
        styleHeld.m_257544_(Tooltip.m_257550_(Component.m_237115_("ui.vsfights.style_held_hint")));
        cursor += 24;
        // The hero takes 40% of the width, at least 88. With contentWidth 678 the hero is 271 and
        // rightWidth 399, which reaches 260, so red and blue sit side by side at 196 and 197 px;
        // narrower layouts stack them, each a little under half the height.
        int heroWidth = Math.max(88, (int) (contentWidth * 0.40));
        int gap = 8, rightWidth = contentWidth - heroWidth - gap;
        // A taller hero on wide content: 184 px from 500 up, 146 below.
        int heroHeight = contentWidth >= 500 ? 184 : 146;
        int at = cursor; hero = new Hero(contentX, at, heroWidth, heroHeight);
        if (rightWidth >= 260) {
            int half = (rightWidth - 6) / 2;
            rosterPanel(contentX + heroWidth + gap, at, half, heroHeight, Side.RED);
            rosterPanel(contentX + heroWidth + gap + half + 6, at, rightWidth - half - 6, heroHeight, Side.BLUE);
        } else {
            int ph = (heroHeight - 6) / 2;
            rosterPanel(contentX + heroWidth + gap, at, rightWidth, ph, Side.RED);
            rosterPanel(contentX + heroWidth + gap, at + ph + 6, rightWidth, ph, Side.BLUE);
        }
        // Both panel arrangements span exactly the hero's height, e.g. 89 + 6 + 89 = 184 when
        // stacked, so the cursor only skips the hero plus a 9 px gap.
        cursor += heroHeight + 9;
        selectedInspector();
        eggSelection();
        heading(text("lab_rarity"));
        rarityCards();
        heading(text("lab_entry"));
        styleCards();
        // Quality cycles 0, 1, 2 and back to 0.
        row(text("quality", text("quality." + VsClientConfig.get().quality)), VsUi.TEAL, true, () -> {
            VsClientConfig c = VsClientConfig.get(); c.quality = (c.quality + 1) % 3; VsClientConfig.save();
        });
        // Density steps by 0.25 up to 1 and then wraps to 0.25: 0.25, 0.5, 0.75, 1, 0.25. A value
        // of 0.1 from the effects page goes 0.35, 0.6, 0.85, 1.
        row(text("lab_particle_quality", pct(VsClientConfig.get().density)), VsUi.TEAL, true, () -> {
            VsClientConfig c = VsClientConfig.get(); c.density = c.density > .95 ? .25 : Math.min(1, c.density + .25); VsClientConfig.save();
        });
        note(text("preview_help"));
    }
    /**
     * Teams page: mode buttons, both roster panels, clear controls, the inspector and the egg
     * choice.
     */
    private void teams() {
        heading(text("team_setup"));
        // Mode is request 9 with 0 for duel and 1 for teams.
        pair(text("duel"), () -> VsNetwork.request(9, 0, 0), text("teams"), () -> VsNetwork.request(9, 1, 0), VsUi.TEAL, editable());
        // Panel height follows the band less 37, kept within 94..228; a 393 px band gives 228,
        // which holds 7 roster rows.
        int h = Math.max(94, Math.min(228, bodyBottom - bodyY - 37));
        int half = (contentWidth - 8) / 2;
        rosterPanel(contentX, cursor, half, h, Side.RED); rosterPanel(contentX + half + 8, cursor, contentWidth - half - 8, h, Side.BLUE); cursor += h + 8;
        pair(text("clear_red"), () -> clearRoster(1, false), text("clear_blue"), () -> clearRoster(2, false), Side.RED.color, canManage());
        row(text("clear_both"), VsUi.MUTED, canManage(), () -> clearRoster(0, false));
        // Clearing focus resets both the local selection and the observed entity.
        row(text("clear_focus"), VsUi.MUTED, VsClient.observedId() >= 0, () -> { selectedFighter = -1; VsClient.observe(-1); });
        selectedInspector();
        eggSelection();
        note(text("release_policy"));
    }
    /**
     * Roster management needs the host and a phase other than building, idle or empty.
     */
    private boolean canManage() {
        String phase = state().m_128461_("phase");
        return host() && !phase.equals("building") && !phase.equals("idle") && !phase.isEmpty();
    }
    private boolean inProgress() { String p = state().m_128461_("phase"); return p.equals("running") || p.equals("countdown"); }
    /**
     * Start sends request 3 and calls m_7379_; a confirm step is added when soft warnings are on
     * and the red plus blue counts reach the threshold, e.g. 40 + 30 = 70 against 64.
     */
    private void startBattle() {
        Runnable start = () -> { VsNetwork.request(3, 0, 0); m_7379_(); };
        CompoundTag r = rules(); int count = state().m_128451_("red") + state().m_128451_("blue");
        if (r.m_128471_("softWarnings") && count >= r.m_128451_("softThreshold"))
            confirm(text("large_start_confirm", count), start);
        else start.run();
    }
    /**
     * Ids missing from the current roster are ignored. Despawning always asks first; plain removal
     * asks only while running or counting down. The server gets request 18 with the id and 1 or 0.
     */
    private void removeFighter(int id, boolean despawn) {
        CompoundTag fighter = rosterIndex.get(id); if (fighter == null) return;
        Runnable remove = () -> VsNetwork.request(18, id, despawn ? 1 : 0);
        if (despawn || inProgress()) confirm(text(despawn ? "despawn_confirm" : "remove_active_confirm", fighter.m_128461_("name")), remove);
        else remove.run();
    }
    /**
     * Same confirm rule for a whole side code, or 0 for both, sent as request 20.
     */
    private void clearRoster(int side, boolean despawn) {
        Runnable remove = () -> VsNetwork.request(20, side, despawn ? 1 : 0);
        if (despawn || inProgress()) confirm(text(despawn ? "clear_despawn_confirm" : "clear_active_confirm"), remove);
        else remove.run();
    }
    /**
     * Records the panel for drawing, adds a participant and a remove button for each row that
     * fits, and adds scroll and clear buttons along the bottom.
     */
    private void rosterPanel(int x, int y, int w, int h, Side side) {
        List<CompoundTag> roster = side == Side.RED ? redRoster : blueRoster;
        // Rows are 25 px after 48 px of header and bottom bar, so h 184 gives 5 rows. The offset
        // is clamped so the last page stays full, e.g. 12 fighters and 5 rows allow 0..7, and
        // written back to the side's field.
        int rows = Math.max(1, (h - 48) / 25);
        int offset = Mth.m_14045_(side == Side.RED ? redScroll : blueScroll, 0, Math.max(0, roster.size() - rows));
        if (side == Side.RED) redScroll = offset; else blueScroll = offset;
        rosterPanels.add(new RosterPanel(x, y, w, h, side, rows, offset, roster.size()));
        // Only rows that can reach the body band get widgets. Adding 24 before dividing rounds
        // first up to the first row starting at or below bodyY. last bounds rows by bodyBottom,
        // counting a 22 px row that ends at or above it, and the per-row check below still drops
        // partly visible ones.
        int first = Math.max(0, (bodyY - (y + 24) + 24) / 25);
        int last = Math.min(rows, (bodyBottom - (y + 24) + 3) / 25);
        for (int row = first; row < last && offset + row < roster.size(); row++) {
            CompoundTag f = roster.get(offset + row);
            int fy = y + 24 + row * 25;
            int id = f.m_128451_("id");
            if (fy >= bodyY && fy + 22 <= bodyBottom) {
                // The remove button is 21 px, or 18 on panels under 110 wide, and the name button
                // fills the rest less 11 px of padding. Remove is active only for the host and a
                // fighter flagged canRemove.
                int removeWidth = w >= 110 ? 21 : 18;
                m_142416_(new ParticipantButton(x + 4, fy, w - removeWidth - 11, 22, f));
                rosterWidgets++;
                var remove = m_142416_(new RemoveButton(x + w - removeWidth - 4, fy, removeWidth, id));
                remove.f_93623_ = host() && f.m_128471_("canRemove");
                remove.m_257544_(Tooltip.m_257550_(Component.m_237115_("ui.vsfights.remove_release")));
                rosterWidgets++;
            }
        }
        // These buttons are 15 px tall, but button() judged visibility for 19 px, so after this
        // check of their real height they are made visible again; otherwise they would vanish
        // whenever they sit within 4 px of bodyBottom.
        int by = y + h - 18;
        if (by >= bodyY && by + 15 <= bodyBottom) {
            int bw = (w - 8) / 3;
            // Arrow presses only move the offset; the next layout clamps it.
            Button up = button("▲", x + 4, by, bw, side.color, offset > 0, () -> { if (side == Side.RED) redScroll--; else blueScroll--; });
            up.setHeight(15);
            Button down = button("▼", x + 4 + bw, by, bw, side.color, offset + rows < roster.size(), () -> { if (side == Side.RED) redScroll++; else blueScroll++; });
            down.setHeight(15);
            Button clear = button("×", x + 4 + bw * 2, by, w - 8 - bw * 2, Side.RED.color, canManage() && !roster.isEmpty(), () -> clearRoster(side.ordinal(), false));
            clear.setHeight(15);
            clear.m_257544_(Tooltip.m_257550_(Component.m_237115_("ui.vsfights.clear_team_release")));
            clear.f_93624_ = true;
            down.f_93624_ = true;
            up.f_93624_ = true;
        }
    }
    /**
     * Shows rows for the selected fighter, then a soft-warning note whenever the local roster
     * total reaches the threshold, even with nothing selected.
     */
    private void selectedInspector() {
        CompoundTag selected = rosterIndex.get(selectedFighter);
        if (selected != null) {
            status(text("selected_fighter"), selected.m_128461_("name"), Side.from(selected.m_128451_("side")).color);
            note(entityType(selected));
            String phase = state().m_128461_("phase");
            row(text("director_tune"), VsUi.GOLD, host() && state().m_128471_("inside") && !phase.equals("finished"),
                () -> f_96541_.m_91152_(new FightDirectorScreen(this, selected)));
            row(text("remove_selected"), VsUi.TEAL, host() && selected.m_128471_("canRemove"),
                () -> removeFighter(selectedFighter, false));
            // Reassign offers the opposite side and sends request 19 with 2 when the fighter is on
            // side 1, otherwise 1.
            row(text("reassign_to", sideName(Side.from(selected.m_128451_("side")).opposite())), Side.from(selected.m_128451_("side")).opposite().color,
                host() && selected.m_128471_("canReassign"), () -> VsNetwork.request(19, selectedFighter, selected.m_128451_("side") == 1 ? 2 : 1));
            row(text("despawn_selected"), Side.RED.color, host() && selected.m_128471_("canRemove"),
                () -> removeFighter(selectedFighter, true));
        }
        if (rules().m_128471_("softWarnings") && redRoster.size() + blueRoster.size() >= rules().m_128451_("softThreshold"))
            note(text("large_roster", redRoster.size() + blueRoster.size()));
    }
    /**
     * Looks up the spawn egg for the participant's entity type once per type string. A null
     * location, an unknown type or a type with no egg is stored as the empty stack, for which
     * ParticipantButton draws an icon instead.
     */
    private ItemStack entityEgg(CompoundTag participant) {
        String key = entityType(participant);
        return typeIcons.computeIfAbsent(key, id -> {
            ResourceLocation location = ResourceLocation.m_135820_(id);
            if (location == null) return ItemStack.f_41583_;
            var type = BuiltInRegistries.f_256780_.m_6612_(location);
            if (type.isEmpty()) return ItemStack.f_41583_;
            SpawnEggItem egg = SpawnEggItem.m_43213_(type.get());
            return egg == null ? ItemStack.f_41583_ : new ItemStack(egg);
        });
    }
    /**
     * Prefers the synced entityType string; otherwise looks up the live entity by id in the client
     * level and returns its registry id, or the translated unloaded text when neither is
     * available.
     */
    private String entityType(CompoundTag fighter) {
        if (!fighter.m_128461_("entityType").isEmpty()) return fighter.m_128461_("entityType");
        Entity entity = f_96541_.f_91073_ == null ? null : f_96541_.f_91073_.m_6815_(fighter.m_128451_("id"));
        return entity == null ? text("unloaded_entity") : BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).toString();
    }
    /**
     * Collects each inventory slot holding a spawn egg and keeps the selection valid before
     * drawing the egg row.
     */
    private void eggSelection() {
        List<Integer> slots = new ArrayList<>();
        if (f_96541_.f_91074_ != null)
            for (int i = 0; i < f_96541_.f_91074_.m_150109_().m_6643_(); i++)
                if (stack(i).m_41720_() instanceof SpawnEggItem) slots.add(i);
        // When the selected slot lost its egg, the first remaining egg is chosen, which also
        // imports its style; with no eggs the selection stays -1.
        if (!slots.contains(selectedSlot)) { selectedSlot = -1; if (!slots.isEmpty()) selectEgg(slots.get(0)); }
        row(selectedSlot < 0 ? text("choose_eggs") : stack(selectedSlot).m_41786_().getString() + "  ▾", VsUi.TEAL, !slots.isEmpty(),
            () -> { eggPickerOpen = !eggPickerOpen; });
        if (selectedSlot >= 0) {
            ItemStack egg = stack(selectedSlot);
            // Shows the entity id the egg would spawn, resolved from the egg's tag.
            if (egg.m_41720_() instanceof SpawnEggItem spawn) note(BuiltInRegistries.f_256780_.m_7981_(spawn.m_43228_(egg.m_41783_())).toString());
            // Apply stores the draft on the egg with request 6 and clears the draft flag; defaults
            // sends requests 7, 8 and 17 with the AUTO team, the current rarity and the style.
            // Both are disabled while running or counting down.
            pair(text("apply"), () -> { styleDraftDirty = false; VsNetwork.request(6, selectedSlot, rarity.ordinal() + style * 64); },
                text("defaults"), () -> {
                    VsNetwork.request(7, Side.AUTO.ordinal(), 0); VsNetwork.request(8, rarity.ordinal(), 0);
                    VsNetwork.request(17, style, 0);
                }, rarity.color, !inProgress());
            // Adding needs the host in the staging phase with no tournament running.
            pair(text("add_red"), () -> addEgg(Side.RED), text("add_blue"), () -> addEgg(Side.BLUE), VsUi.TEAL,
                host() && state().m_128461_("phase").equals("staging") && !state().m_128469_("tournament").m_128471_("enabled"));
        } else note(text("no_eggs"));
        // Each picker entry takes 24 px even when outside the band, so contentHeight stays right
        // while scrolling.
        if (eggPickerOpen) for (int slot : slots) {
            int y = cursor;
            if (y >= bodyY && y + 20 <= bodyBottom) m_142416_(new EggButton(contentX, y, contentWidth, slot));
            cursor += 24;
        }
    }
    private boolean eggPickerOpen;
    /**
     * Stores the draft with the side packed in, rarity + side * 16 + style * 64 (3 + 32 + 64 = 99
     * for side ordinal 2 and style 1), then sends request 21 for that slot. Different drafts give
     * different sums only while rarity ordinals stay below 16 and side ordinals below 4.
     */
    private void addEgg(Side side) {
        if (selectedSlot < 0) return;
        styleDraftDirty = false;
        VsNetwork.request(6, selectedSlot, rarity.ordinal() + side.ordinal() * 16 + style * 64);
        VsNetwork.request(21, selectedSlot, side.ordinal());
    }
    /**
     * Plays the local summon effect 2.6 blocks ahead along the horizontal parts of the look vector
     * and 0.1 up, then calls m_7379_.
     */
    private void previewSummon() {
        if (f_96541_.f_91074_ == null || !state().m_128471_("inside")) return;
        Vec3 view = f_96541_.f_91074_.m_20154_();
        Vec3 at = f_96541_.f_91074_.m_20182_().m_82520_(view.f_82479_ * 2.6, 0.1, view.f_82481_ * 2.6);
        int configured = rules().m_128451_("revealDuration");
        // Duration in ticks: 4 for NORMAL; else the reveal rule when positive; else revealTicks
        // scaled by 100 over the summon speed (at least 50), clamped to 4..200. 60 ticks at speed
        // 150 gives 40, and a speed of 0 uses 50 and gives 120.
        int duration = style == SummonStyle.NORMAL.ordinal() ? 4
            : configured > 0 ? configured : Math.max(4, Math.min(200, rarity.revealTicks * 100 / Math.max(50, rules().m_128451_("summonSpeed"))));
        VsEffects.begin(at, rarity, style, duration, VsClient.ticks());
        m_7379_();
    }
    /**
     * Rarity cards in 3..10 columns of about 52 px: contentWidth 678 gives 10 columns of 63 px.
     * The first seven rarities always show, others only with additionalRarities or when already
     * chosen, and index counts only shown cards so the grid has no holes.
     */
    private void rarityCards() {
        int columns = Math.max(3, Math.min(10, contentWidth / 52));
        int cw = (contentWidth - (columns - 1) * 5) / columns, h = 42, index = 0;
        for (Rarity r : Rarity.values()) if (r.ordinal() < 7 || VsClientConfig.get().additionalRarities || r == rarity) {
            int x = contentX + (index % columns) * (cw + 5);
            int y = cursor + (index / columns) * (h + 5);
            if (y >= bodyY && y + h <= bodyBottom) m_142416_(new ChoiceCard(x, y, cw, h, r.ordinal(), false));
            index++;
        }
        // Rows round up: 8 cards in 10 columns take one 47 px row plus 4.
        cursor += ((index + columns - 1) / columns) * (h + 5) + 4;
    }
    /**
     * Style cards use their ordinal as grid position; 678 px gives 8 columns of 80 px.
     */
    private void styleCards() {
        int columns = Math.max(2, Math.min(8, contentWidth / 76));
        int cw = (contentWidth - (columns - 1) * 5) / columns, h = 53;
        for (SummonStyle s : SummonStyle.values()) {
            int i = s.ordinal(), x = contentX + (i % columns) * (cw + 5), y = cursor + (i / columns) * (h + 5);
            if (y >= bodyY && y + h <= bodyBottom) m_142416_(new ChoiceCard(x, y, cw, h, i, true));
        }
        cursor += ((SummonStyle.values().length + columns - 1) / columns) * (h + 5) + 4;
    }
    /**
     * Each control edits VsClientConfig and saves; intensity stays in 0..1 and density in 0.1..1,
     * both in 0.1 steps.
     */
    private void effects() {
        VsClientConfig c = VsClientConfig.get();
        heading(text("effects_title")); note(text("no_stat_changes"));
        toggle("summon_effects", c.summonEffects, () -> c.summonEffects = !c.summonEffects);
        toggle("victory_effects", c.victoryEffects, () -> c.victoryEffects = !c.victoryEffects);
        setting("intensity", pct(c.intensity), () -> { c.intensity = Math.max(0, c.intensity - .1); VsClientConfig.save(); }, () -> { c.intensity = Math.min(1, c.intensity + .1); VsClientConfig.save(); }, true);
        setting("density", pct(c.density), () -> { c.density = Math.max(.1, c.density - .1); VsClientConfig.save(); }, () -> { c.density = Math.min(1, c.density + .1); VsClientConfig.save(); }, true);
        toggle("cinematic", c.cinematic, () -> c.cinematic = !c.cinematic);
        toggle("reduced_flashing", c.reducedFlashing, () -> c.reducedFlashing = !c.reducedFlashing);
        toggle("cosmetic_glow", c.showCosmeticGlow, () -> c.showCosmeticGlow = !c.showCosmeticGlow);
        toggle("additional_rarities", c.additionalRarities, () -> c.additionalRarities = !c.additionalRarities);
        toggle("screen_space_effects", c.screenSpaceEffects, () -> c.screenSpaceEffects = !c.screenSpaceEffects);
        toggle("camera_shake", c.cameraShake, () -> c.cameraShake = !c.cameraShake);
        row(text("quality", text("quality." + c.quality)), VsUi.TEAL, true, () -> { c.quality = (c.quality + 1) % 3; VsClientConfig.save(); });
        note(text("effects_help"));
    }
    /**
     * Health mode cycles 0..3, and the number and percentage toggles appear only in mode 0.
     * Distance steps by 8 within 8..128 m, bar scale stays in 0.5..2 and text scale in 0.5..1.5.
     */
    private void health() {
        VsClientConfig c = VsClientConfig.get();
        heading(text("health_title")); note(text("health_help"));
        toggle("health_enabled", c.health, () -> c.health = !c.health);
        row(text("health_mode", text("health_mode." + c.healthMode)), VsUi.TEAL, true, () -> { c.healthMode = (c.healthMode + 1) % 4; VsClientConfig.save(); });
        toggle("targeted_only", c.targetedOnly, () -> c.targetedOnly = !c.targetedOnly);
        setting("health_distance", c.healthDistance + " m", () -> { c.healthDistance = Math.max(8, c.healthDistance - 8); VsClientConfig.save(); }, () -> { c.healthDistance = Math.min(128, c.healthDistance + 8); VsClientConfig.save(); }, true);
        setting("bar_scale", pct(c.barScale), () -> { c.barScale = Math.max(.5, c.barScale - .1); VsClientConfig.save(); }, () -> { c.barScale = Math.min(2, c.barScale + .1); VsClientConfig.save(); }, true);
        setting("text_scale", pct(c.textScale), () -> { c.textScale = Math.max(.5, c.textScale - .1); VsClientConfig.save(); }, () -> { c.textScale = Math.min(1.5, c.textScale + .1); VsClientConfig.save(); }, true);
        toggle("entity_names", c.names, () -> c.names = !c.names);
        toggle("team_indicators", c.teams, () -> c.teams = !c.teams);
        if (c.healthMode == 0) {
            toggle("numeric_health", c.numbers, () -> c.numbers = !c.numbers);
            toggle("health_percentage", c.percent, () -> c.percent = !c.percent);
        } else note(text("fixed_health_mode"));
        toggle("low_health", c.lowHealth, () -> c.lowHealth = !c.lowHealth);
        toggle("damage_feedback", c.damageFeedback, () -> c.damageFeedback = !c.damageFeedback);
        // Boss UI mode cycles 0..2.
        row(text("boss_ui", text("boss_ui." + c.bossMode)), VsUi.GOLD, true, () -> { c.bossMode = (c.bossMode + 1) % 3; VsClientConfig.save(); });
        note(text("boss_help"));
    }
    /**
     * Values come from the synced rules tag and each change is a request 10 with an index 0..8,
     * clamped before sending: intro 0..10 s, time limit 5..30 min, summon speed 50..200 in steps
     * of 25.
     */
    private void rulesPage() {
        heading(text("rules_title")); note(text("server_owned"));
        CompoundTag r = rules();
        row(text("battle_intro") + ": " + text(r.m_128471_("intro") ? "on" : "off"), VsUi.TEAL, editable(), () -> rule(0, r.m_128471_("intro") ? 0 : 1));
        setting("intro_duration", r.m_128451_("introSeconds") + " s", () -> rule(1, Math.max(0, r.m_128451_("introSeconds") - 1)), () -> rule(1, Math.min(10, r.m_128451_("introSeconds") + 1)), editable());
        setting("time_limit", r.m_128451_("limitMinutes") + " min", () -> rule(2, Math.max(5, r.m_128451_("limitMinutes") - 1)), () -> rule(2, Math.min(30, r.m_128451_("limitMinutes") + 1)), editable());
        setting("summon_speed", r.m_128451_("summonSpeed") + "%", () -> rule(3, Math.max(50, r.m_128451_("summonSpeed") - 25)), () -> rule(3, Math.min(200, r.m_128451_("summonSpeed") + 25)), editable());
        row(text("rule_preset", text("rule." + r.m_128451_("rule"))), VsUi.GOLD, editable(), () -> rule(4, (r.m_128451_("rule") + 1) % 3));
        note(text("rule_help." + r.m_128451_("rule")));
        heading(text("roster_safety"));
        note(text("unlimited_roster"));
        row(text("soft_warnings") + ": " + text(r.m_128471_("softWarnings") ? "on" : "off"), VsUi.TEAL, editable(), () -> rule(6, r.m_128471_("softWarnings") ? 0 : 1));
        // Soft threshold steps by 32 within 32..10000; hard limit steps by 128 within 0..1000000,
        // and 0 reads as no limit.
        setting("soft_threshold", Integer.toString(r.m_128451_("softThreshold")), () -> rule(5, Math.max(32, r.m_128451_("softThreshold") - 32)), () -> rule(5, Math.min(10_000, r.m_128451_("softThreshold") + 32)), editable());
        setting("hard_limit", r.m_128451_("hardLimit") == 0 ? text("no_limit") : Integer.toString(r.m_128451_("hardLimit")), () -> rule(7, Math.max(0, r.m_128451_("hardLimit") - 128)), () -> rule(7, Math.min(1_000_000, r.m_128451_("hardLimit") + 128)), editable());
        // Reveal duration is stored in ticks and shown in seconds over 20, so 40 shows 2.0 s; 0
        // leaves the rarity's own timing.
        setting("reveal_duration", r.m_128451_("revealDuration") == 0 ? text("rarity_default") : String.format(Locale.ROOT, "%.1f s", r.m_128451_("revealDuration") / 20F),
            () -> rule(8, Math.max(0, r.m_128451_("revealDuration") - 10)), () -> rule(8, Math.min(200, r.m_128451_("revealDuration") + 10)), editable());
        if (state().m_128461_("phase").equals("countdown")) row(text("skip_intro"), VsUi.GOLD, host(), () -> VsNetwork.request(12, 0, 0));
    }
    /**
     * With a tournament enabled it shows round, match, current sides, champion, completed matches
     * and seeded entrants; otherwise it drafts a size and starts one from staging.
     */
    private void tournament() {
        heading(text("tournament_title"));
        CompoundTag t = state().m_128469_("tournament");
        note(text("tournament_help"));
        if (t.m_128471_("enabled")) {
            status(text("round"), Integer.toString(t.m_128451_("round")), VsUi.GOLD);
            status(text("match"), t.m_128451_("match") + " / " + t.m_128451_("totalMatches"), VsUi.INK);
            status(sideName(Side.RED), t.m_128461_("currentRed"), Side.RED.color);
            status(sideName(Side.BLUE), t.m_128461_("currentBlue"), Side.BLUE.color);
            if (!t.m_128461_("champion").isEmpty()) heading(text("champion", t.m_128461_("champion")));
            row(text("next_match"), VsUi.GOLD, host() && t.m_128471_("canNext"), () -> VsNetwork.request(16, 0, 0));
            heading(text("bracket"));
            for (Tag element : t.m_128437_("completed", 10)) {
                CompoundTag match = (CompoundTag)element;
                note("R" + match.m_128451_("round") + " · " + match.m_128461_("red") + " / " + match.m_128461_("blue") + " → " + match.m_128461_("winner"));
            }
            heading(text("entrants"));
            for (Tag element : t.m_128437_("entrants", 10)) {
                CompoundTag entrant = (CompoundTag)element;
                status("#" + entrant.m_128451_("seed"), entrant.m_128461_("name"), VsUi.INK);
            }
        } else {
            // Size cycles 4, 8, 16 and back to 4; it is sent as request 15 only after
            // confirmation.
            row(text("tournament_size", tournamentSize), VsUi.TEAL, true, () -> tournamentSize = tournamentSize == 4 ? 8 : tournamentSize == 8 ? 16 : 4);
            note(text("tournament_seed_help"));
            row(text("begin_tournament"), VsUi.GOLD, editable() && state().m_128461_("phase").equals("staging"),
                () -> confirm(text("tournament_confirm", tournamentSize), () -> VsNetwork.request(15, tournamentSize, 0)));
        }
    }
    /**
     * Volumes step by 0.1 within 0..1; the test buttons play sounds locally and are enabled only
     * with customSounds on.
     */
    private void audio() {
        VsClientConfig c = VsClientConfig.get(); heading(text("audio_title")); note(text("audio_help"));
        toggle("custom_sounds", c.customSounds, () -> c.customSounds = !c.customSounds);
        setting("summon_volume", pct(c.summonVolume), () -> { c.summonVolume = Math.max(0, c.summonVolume - .1); VsClientConfig.save(); }, () -> { c.summonVolume = Math.min(1, c.summonVolume + .1); VsClientConfig.save(); }, true);
        setting("rarity_volume", pct(c.rarityVolume), () -> { c.rarityVolume = Math.max(0, c.rarityVolume - .1); VsClientConfig.save(); }, () -> { c.rarityVolume = Math.min(1, c.rarityVolume + .1); VsClientConfig.save(); }, true);
        toggle("reduce_intense_audio", c.reduceIntenseAudio, () -> c.reduceIntenseAudio = !c.reduceIntenseAudio);
        setting("victory_volume", pct(c.victoryVolume), () -> { c.victoryVolume = Math.max(0, c.victoryVolume - .1); VsClientConfig.save(); }, () -> { c.victoryVolume = Math.min(1, c.victoryVolume + .1); VsClientConfig.save(); }, true);
        setting("ui_volume", pct(c.uiVolume), () -> { c.uiVolume = Math.max(0, c.uiVolume - .1); VsClientConfig.save(); }, () -> { c.uiVolume = Math.min(1, c.uiVolume + .1); VsClientConfig.save(); }, true);
        pair(text("test_summon"), () -> VsEffects.sound("summon_legendary", c.rarityVolume), text("test_victory"), () -> VsEffects.sound("victory", c.victoryVolume), VsUi.GOLD, c.customSounds);
        row(text("quality", text("quality." + c.quality)), VsUi.TEAL, true, () -> { c.quality = (c.quality + 1) % 3; VsClientConfig.save(); });
        toggle("reduced_flashing", c.reducedFlashing, () -> c.reducedFlashing = !c.reducedFlashing);
        note(text("performance_help"));
    }
    /**
     * Feed duration stays within 2..15 s; the preset slot is shown as 1..3 but stored as 0..2.
     */
    private void general() {
        VsClientConfig c = VsClientConfig.get(); heading(text("general_title"));
        toggle("kill_feed", c.killFeed, () -> c.killFeed = !c.killFeed);
        setting("feed_duration", c.feedSeconds + " s", () -> { c.feedSeconds = Math.max(2, c.feedSeconds - 1); VsClientConfig.save(); }, () -> { c.feedSeconds = Math.min(15, c.feedSeconds + 1); VsClientConfig.save(); }, true);
        toggle("auto_results", c.autoResults, () -> c.autoResults = !c.autoResults);
        toggle("countdown_display", c.countdown, () -> c.countdown = !c.countdown);
        note(text("controls_help", VsClient.menuKeyName()));
        heading(text("presets"));
        row(text("preset_slot", presetSlot + 1), VsUi.TEAL, true, () -> presetSlot = (presetSlot + 1) % 3);
        // Saving stores the whole current state tag in the chosen slot.
        row(text("save_preset"), VsUi.GOLD, true, () -> VsClientConfig.storePreset(presetSlot, state()));
        row(text("load_preset"), VsUi.GOLD, VsClientConfig.hasPreset(presetSlot), this::loadPreset);
        note(text("preset_help"));
        row(text("reset_preferences"), Side.RED.color, true, () -> confirm(text("reset_preferences_confirm"), () -> {
            // After the confirmed reset, dirty makes the page show the defaults.
            VsClientConfig.reset(); dirty = true;
        }));
    }
    /**
     * Always applies the preset's arena draft locally; mode and rules reach the server only for an
     * editable host after confirmation.
     */
    private void loadPreset() {
        CompoundTag preset = VsClientConfig.loadPreset(presetSlot);
        // An empty tag means nothing is stored in the slot, so nothing changes.
        if (preset.m_128456_()) return;
        arenaChoice = ArenaSize.from(preset.m_128451_("arena"));
        destructible = preset.m_128471_("destructible");
        dirty = true;
        if (!editable()) return;
        confirm(text("preset_apply_confirm"), () -> {
            // Sends the mode as request 9 and rules 0..8 in index order, then opens the arena tab,
            // where the drafted size and destructibility wait for prepare.
            VsNetwork.request(9, preset.m_128451_("mode"), 0);
            rule(0, preset.m_128471_("intro") ? 1 : 0);
            rule(1, preset.m_128451_("introSeconds"));
            rule(2, preset.m_128451_("limitMinutes"));
            rule(3, preset.m_128451_("summonSpeed"));
            rule(4, preset.m_128451_("rule"));
            rule(5, preset.m_128451_("softThreshold"));
            rule(6, preset.m_128471_("softWarnings") ? 1 : 0);
            rule(7, preset.m_128451_("hardLimit"));
            rule(8, preset.m_128451_("revealDuration"));
            tab = 2; scroll = 0; dirty = true;
        });
    }
    /**
     * Rounds to a whole percent: 0.35 shows 35% and 0.249 shows 25%.
     */
    private static String pct(double value) { return Math.round(value * 100) + "%"; }

    /**
     * Paints frame, header and title, then the body band between the m_280588_ and m_280618_
     * calls: hero, roster panels, labels. Widgets are painted by super after that; their
     * visibility flags keep them inside the band. The scrollbar and egg tooltip come last.
     */
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        VsArcaneUi.background(g, left, top, panelWidth, panelHeight);
        g.m_280509_(left + navWidth + 13, top + 1, left + panelWidth - 1, top + 36, 0xCF100F23);
        g.m_280509_(left + 1, top + 1, left + navWidth + 12, top + panelHeight - 29, 0xB9081120);
        VsArcaneUi.ribbon(g, left + 1, top + 38, navWidth + 10, panelHeight - 70, 0x90DEF0, 0.15F);
        VsArcaneUi.frame(g, left, top, panelWidth, panelHeight, 0x8AC7EA, 0.80F);
        g.m_280509_(left + navWidth + 14, top + 2, left + panelWidth / 2, top + 3, 0xB8C6618C);
        g.m_280509_(left + panelWidth / 2, top + 2, left + panelWidth - 2, top + 3, 0xB86EC8EB);
        VsLabAssets.icon(g, 0, left + 14, top + 12, 16, VsUi.INK);
        if (navWidth >= 80) VsUi.text(g, "VS FIGHTS", left + 35, top + 17, navWidth - 28, VsUi.INK);
        // The title is lab_title on the summoning tab and the tab's own key elsewhere.
        VsUi.text(g, text(tab == 3 ? "lab_title" : "tab." + TABS[tab]), contentX, top + 10, contentWidth, VsUi.TEAL);
        String phase = state().m_128461_("phase");
        VsUi.text(g, tr("phase.vsfights." + (phase.isEmpty() ? "idle" : phase)), contentX, top + 24, contentWidth, VsUi.MUTED);

        g.m_280509_(left + navWidth + 12, bodyY - 6, left + navWidth + 13, bodyBottom + 1, 0xFF294255);
        g.m_280588_(contentX, bodyY, contentX + contentWidth, bodyBottom);
        if (hero != null) renderHero(g, hero, mx, my);
        for (RosterPanel p : rosterPanels) renderRoster(g, p);
        for (Label label : labels) {
            // Labels fully outside the band are skipped; each gets a dark backing as wide as its
            // text plus 10, never wider than the content.
            if (label.y + 9 >= bodyY && label.y < bodyBottom) {
                int backing = Math.min(contentWidth - 4, f_96547_.m_92895_(label.text) + 10);
                g.m_280509_(contentX - 2, label.y - 2, contentX + backing, label.y + 10, 0xE6070C18);
                VsUi.text(g, label.text, contentX, label.y, contentWidth - 4, label.color);
            }
        }
        g.m_280618_();
        super.m_88315_(g, mx, my, partial);
        // The scrollbar appears only when content overflows. The thumb is track²/content, at least
        // 12: track 393 and content 786 give 196, and its top moves (393 - 196) * scroll / 393 px
        // down.
        if (contentHeight > bodyBottom - bodyY) {
            int track = bodyBottom - bodyY;
            int thumb = Math.max(12, track * track / contentHeight);
            int max = Math.max(1, contentHeight - track);
            int y = bodyY + (track - thumb) * scroll / max;
            g.m_280509_(left + panelWidth - 6, bodyY, left + panelWidth - 4, bodyBottom, 0xFF203347);
            g.m_280509_(left + panelWidth - 6, y, left + panelWidth - 4, y + thumb, 0xFF66A3BD);
        }
        // Item tooltip for the hovered picker entry, painted after everything else so it sits on
        // top.
        for (GuiEventListener child : m_6702_())
            if (child instanceof EggButton egg && egg.f_93624_ && egg.m_5953_(mx, my))
                g.m_280153_(f_96547_, stack(egg.slot), mx, my);
    }
    /**
     * Hero preview: a rarity-tinted panel, a turning sigil that stands still with reducedFlashing,
     * and either the selected fighter's live entity or an egg.
     */
    private void renderHero(GuiGraphics g, Hero h, int mx, int my) {
        if (h.y + h.h < bodyY || h.y > bodyBottom) return;
        VsArcaneUi.panel(g, h.x, h.y, h.w, h.h, rarity.color, 0.85F);
        // The seal is the smaller of width - 12 and height - 14, at least 38: 271 by 184 gives
        // 170.
        int sealSize = Math.max(38, Math.min(h.w - 12, h.h - 14));
        float turn = VsClientConfig.get().reducedFlashing ? 0 : VsClient.ticks() * 0.16F;
        VsArcaneUi.sigil(g, h.x + (h.w - sealSize) / 2, h.y + (h.h - sealSize) / 2 - 7, sealSize, rarity.color, 0.40F, turn);
        int flank = Math.max(12, Math.min(23, h.w / 8));
        VsArcaneUi.ribbon(g, h.x + 4, h.y + 8, flank, h.h - 37, rarity.color, 0.48F);
        VsArcaneUi.ribbon(g, h.x + h.w - flank - 4, h.y + 8, flank, h.h - 37, rarity.color, 0.48F);
        // The default preview is the selected egg slot, which is empty for -1.
        CompoundTag fighter = rosterIndex.get(selectedFighter);
        LivingEntity model = null;
        ItemStack egg = stack(selectedSlot);
        if (fighter != null && f_96541_.f_91073_ != null) {
            Entity e = f_96541_.f_91073_.m_6815_(fighter.m_128451_("id"));
            // The uuid is read through m_128342_ or as a plain string; the live entity is used
            // only when that uuid is empty or matches, so an id that now names another entity is
            // not shown.
            String uuid = fighter.m_128403_("uuid") ? fighter.m_128342_("uuid").toString() : fighter.m_128461_("uuid");
            if (e instanceof LivingEntity l && (uuid.isEmpty() || uuid.equals(l.m_20148_().toString()))) model = l;
            // The fighter's entity type replaces the egg icon when that type has a spawn egg.
            ResourceLocation type = ResourceLocation.m_135820_(fighter.m_128461_("entityType"));
            if (type != null) {
                var actual = BuiltInRegistries.f_256780_.m_6612_(type);
                if (actual.isPresent()) {
                    SpawnEggItem spawn = SpawnEggItem.m_43213_(actual.get());
                    if (spawn != null) egg = new ItemStack(spawn);
                }
            }
        }
        // The preview area is cut to both the band and the hero less its 22 px name strip; when
        // scrolling leaves no height, the preview is skipped.
        int clipTop = Math.max(bodyY, h.y + 2);
        int clipBottom = Math.min(bodyBottom, h.y + h.h - 22);
        if (clipBottom > clipTop) {
            g.m_280588_(h.x + 2, clipTop, h.x + h.w - 2, clipBottom);
            VsLabAssets.preview(g, model, egg, h.x + 5, h.y + 5, h.w - 10, h.h - 31, mx, my);
            g.m_280618_();
        }
        g.m_280509_(h.x + 1, h.y + h.h - 21, h.x + h.w - 1, h.y + h.h - 1, 0xE9071019);
        VsLabAssets.rarity(g, rarity.ordinal(), h.x + 5, h.y + h.h - 19, 16, rarity.color);
        VsUi.center(g, rarityName(rarity), h.x + h.w / 2 + 8, h.y + h.h - 14, h.w - 30, rarity.color);
    }
    /**
     * Draws the panel frame, header with count and the empty-team text; the rows are
     * ParticipantButton widgets.
     */
    private void renderRoster(GuiGraphics g, RosterPanel p) {
        if (p.y + p.h < bodyY || p.y > bodyBottom) return;
        int accent = p.side.color;
        VsArcaneUi.panel(g, p.x, p.y, p.w, p.h, accent, 0.78F);
        g.m_280509_(p.x + 1, p.y + 1, p.x + p.w - 1, p.y + 21, 0x30000000 | accent);
        VsLabAssets.icon(g, 1, p.x + 5, p.y + 5, 12, accent);
        VsUi.text(g, sideName(p.side) + " " + p.count, p.x + 21, p.y + 7, p.w - 25, accent);
        if (p.count == 0) VsUi.center(g, text("empty_team"), p.x + p.w / 2, p.y + 31, p.w - 10, VsUi.MUTED);
    }
    /**
     * Blends two RGB colours per channel, amount weighting the first: mix(0xFF0000, 0x0000FF, 0.5)
     * gives 0x7F007F. Alpha bits are dropped and channels truncate.
     */
    private static int mix(int first, int second, double amount) {
        int red = (int)(((first >> 16) & 255) * amount + ((second >> 16) & 255) * (1 - amount));
        int green = (int)(((first >> 8) & 255) * amount + ((second >> 8) & 255) * (1 - amount));
        int blue = (int)((first & 255) * amount + (second & 255) * (1 - amount));
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * The wheel goes to the first roster panel under the pointer within the band, then the nav
     * column, then the content. Rosters and nav move one row per notch and content 24 px, all
     * against the sign of delta.
     */
    @Override public boolean m_6050_(double mx, double my, double delta) {
        for (RosterPanel panel : rosterPanels)
            if (mx >= panel.x && mx < panel.x + panel.w && my >= Math.max(bodyY, panel.y) && my < Math.min(bodyBottom, panel.y + panel.h)) {
                if (panel.side == Side.RED) redScroll = Math.max(0, redScroll - (int)Math.signum(delta));
                else blueScroll = Math.max(0, blueScroll - (int)Math.signum(delta));
                m_232761_();
                return true;
            }
        if (mx >= left && mx < contentX - 8 && my >= bodyY && my < bodyBottom) {
            navScroll = Mth.m_14045_(navScroll - (int)Math.signum(delta), 0, Math.max(0, TABS.length - navRows));
            m_232761_();
            return true;
        }
        if (mx >= contentX && mx < left + panelWidth && my >= bodyY && my < bodyBottom) {
            // Clamped to 0..contentHeight less the band height, using contentHeight from the last
            // layout.
            scroll = Mth.m_14045_(scroll - (int)Math.signum(delta) * 24, 0, Math.max(0, contentHeight - (bodyBottom - bodyY)));
            m_232761_();
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }
    /**
     * The menu key closes the screen. Modifier bit 2 with key 262 or 263 moves one tab forward or
     * back, wrapping through floorMod, and flags the nav list for repositioning.
     */
    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        if (VsClient.menuKey(key, scan)) { m_7379_(); return true; }
        if ((modifiers & 2) != 0 && (key == 262 || key == 263)) {
            tab = Math.floorMod(tab + (key == 262 ? 1 : -1), TABS.length);
            scroll = 0;
            positionNav = true;
            m_232761_();
            return true;
        }
        if (key != 266 && key != 267) return super.m_7933_(key, scan, modifiers);
        // Keys 266 and 267 page back and forward by the band less 24 px, at least 24, keeping one
        // row of overlap: a 393 px band moves 369 px.
        scroll = Mth.m_14045_(scroll + (key == 267 ? 1 : -1) * Math.max(24, bodyBottom - bodyY - 24), 0, Math.max(0, contentHeight - (bodyBottom - bodyY)));
        m_232761_();
        return true;
    }
    /**
     * Hero geometry captured during layout and read when painting.
     */
    private static final class Hero { final int x, y, w, h; Hero(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; } }
    /**
     * Panel geometry with the clamped offset; count is the side's full roster size, not just the
     * shown rows.
     */
    private record RosterPanel(int x, int y, int w, int h, Side side, int rows, int offset, int count) {}
    /**
     * y is an absolute screen position that already includes the scroll.
     */
    private record Label(String text, int y, int color) {}
    /**
     * Nav entry highlighted while its section is the current tab; below 80 px wide only the
     * centred icon is drawn.
     */
    private final class NavButton extends VsUi.Control {
        final int section;
        NavButton(int x, int y, int w, int h, String title, int section, Button.OnPress press) { super(x, y, w, h, title, VsUi.TEAL, press); this.section = section; }
        @Override protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
            boolean selected = tab == section;
            int color = selected ? VsUi.TEAL : m_198029_() ? VsUi.INK : VsUi.MUTED;
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, selected ? 0xCC1F2940 : m_198029_() ? 0xCB1B243B : 0xAD0C1527);
            VsArcaneUi.frame(g, m_252754_(), m_252907_(), f_93618_, f_93619_, selected ? 0x9BEAFF : 0x6086A9, selected ? 0.78F : m_198029_() ? 0.48F : 0.24F);
            if (selected) g.m_280509_(m_252754_(), m_252907_(), m_252754_() + 2, m_252907_() + f_93619_, 0xFF74D5E4);
            VsLabAssets.icon(g, section, m_252754_() + (f_93618_ < 80 ? (f_93618_ - 16) / 2 : 8), m_252907_() + 4, 16, color);
            if (f_93618_ >= 80) VsUi.text(g, m_6035_().getString(), m_252754_() + 30, m_252907_() + 8, f_93618_ - 34, color);
        }
    }
    /**
     * Per-row remove: pressing removes without despawning under removeFighter's confirm rule, and
     * entityId lets focus follow the fighter across layouts.
     */
    private final class RemoveButton extends VsUi.Control {
        final int entityId;
        RemoveButton(int x, int y, int width, int entityId) {
            super(x, y, width, 22, "×", Side.RED.color, p -> removeFighter(entityId, false));
            this.entityId = entityId;
        }
    }
    /**
     * Roster row holding the fighter tag from the snapshot it was built from; pressing selects
     * that fighter, and the tooltip shows health over max.
     */
    private final class ParticipantButton extends VsUi.Control {
        final CompoundTag participant;
        ParticipantButton(int x, int y, int w, int h, CompoundTag participant) {
            super(x, y, w, h, participant.m_128461_("name"), Side.from(participant.m_128451_("side")).color, p -> selectFighter(participant.m_128451_("id")));
            this.participant = participant;
            m_257544_(Tooltip.m_257550_(Component.m_237113_(participant.m_128461_("name") + " · "
                + VsHealthRenderer.number(participant.m_128457_("health")) + " / " + VsHealthRenderer.number(participant.m_128457_("max")) + " HP")));
        }
        @Override protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
            boolean selected = selectedFighter == participant.m_128451_("id");
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_,
                selected ? 0xD6293150 : m_198029_() ? 0xC8232B45 : 0xB5121B31);
            int color = Side.from(participant.m_128451_("side")).color;
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + 2, m_252907_() + f_93619_, 0xFF000000 | color);
            // Rows wider than 80 px show an egg icon, the name and a health bar; narrower ones
            // show just the name, in INK when selected.
            if (f_93618_ > 80) {
                ItemStack icon = entityEgg(participant);
                if (icon.m_41619_()) VsLabAssets.icon(g, 1, m_252754_() + 5, m_252907_() + 4, 12, color);
                else g.m_280480_(icon, m_252754_() + 4, m_252907_() + 3);
                VsUi.text(g, participant.m_128461_("name"), m_252754_() + 21, m_252907_() + 3, f_93618_ - 25, VsUi.INK);
                float max = participant.m_128457_("max");
                float hp = participant.m_128457_("health");
                // The bar is drawn only for a positive, finite max and finite health, with the
                // fill ratio clamped to 0..1: width 150 gives a 125 px bar, and 10 of 40 health
                // fills 31 px.
                if (max > 0 && Float.isFinite(hp) && Float.isFinite(max)) {
                    g.m_280509_(m_252754_() + 21, m_252907_() + 15, m_252754_() + f_93618_ - 4, m_252907_() + 18, 0xFF09121C);
                    g.m_280509_(m_252754_() + 21, m_252907_() + 15, m_252754_() + 21 + (int)((f_93618_ - 25) * Mth.m_14036_(hp / max, 0, 1)), m_252907_() + 18, 0xFF000000 | color);
                }
            } else VsUi.text(g, participant.m_128461_("name"), m_252754_() + 5, m_252907_() + 7, f_93618_ - 9, selected ? VsUi.INK : color);
        }
    }
    /**
     * Picker entry for one inventory slot; m_5691_ is overridden so a press selects the egg and
     * sets dirty, leaving the OnPress lambda empty.
     */
    private final class EggButton extends VsUi.Control {
        final int slot;
        EggButton(int x, int y, int w, int slot) { super(x, y, w, 20, "", VsUi.GOLD, p -> {}); this.slot = slot; m_93666_(stack(slot).m_41786_()); }
        public void m_5691_() { selectEgg(slot); dirty = true; }
        @Override protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
            ItemStack egg = stack(slot);
            int accent = slot == selectedSlot ? VsUi.GOLD : VsUi.MUTED;
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, m_198029_() ? 0xD32C2849 : 0xB5151A30);
            if (slot == selectedSlot) g.m_280637_(m_252754_(), m_252907_(), f_93618_, f_93619_, 0xFF000000 | accent);
            g.m_280480_(egg, m_252754_() + 3, m_252907_() + 2);
            g.m_280370_(f_96547_, egg, m_252754_() + 3, m_252907_() + 2);
            VsUi.text(g, egg.m_41786_().getString(), m_252754_() + 25, m_252907_() + 6, f_93618_ - 30, accent);
        }
    }

    /**
     * Card for a rarity ordinal or, with entrance true, a SummonStyle ordinal; pressing sets that
     * draft choice and marks it as a user edit so an egg change does not overwrite it.
     */
    private final class ChoiceCard extends VsUi.Control {
        final int choice; final boolean entrance;
        ChoiceCard(int x, int y, int w, int h, int choice, boolean entrance) {
            super(x, y, w, h, entrance ? tr("style.vsfights." + choice) : rarityName(Rarity.from(choice)), entrance ? VsUi.TEAL : Rarity.from(choice).color, p -> {});
            this.choice = choice; this.entrance = entrance;
            m_257544_(Tooltip.m_257550_(m_6035_()));
        }
        public void m_5691_() { if (entrance) style = choice; else rarity = Rarity.from(choice); styleDraftDirty = true; dirty = true; }
        @Override protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
            boolean selected = entrance ? style == choice : rarity.ordinal() == choice;
            int color = entrance ? VsUi.TEAL : Rarity.from(choice).color;
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, selected ? 0xD3232945 : m_198029_() ? 0xC019243A : 0xAF0C1428);
            VsArcaneUi.frame(g, m_252754_(), m_252907_(), f_93618_, f_93619_, color, selected ? 0.95F : m_198029_() ? 0.64F : 0.35F);
            int art = Math.min(f_93618_ - 4, entrance ? 35 : 31);
            VsArcaneUi.seal(g, m_252754_() + (f_93618_ - art) / 2, m_252907_() + 2, art, color, selected ? 0.50F : 0.32F);
            if (entrance) VsLabAssets.style(g, choice, m_252754_() + f_93618_ / 2 - 12, m_252907_() + 5, 24, color);
            else VsLabAssets.rarity(g, choice, m_252754_() + f_93618_ / 2 - 10, m_252907_() + 4, 20, color);
            String label = m_6035_().getString();
            // A rarity label too wide for the card falls back to the first three letters of the
            // enum name; entrance labels instead wrap into a second line.
            if (!entrance && f_96547_.m_92895_(label) > f_93618_ - 6) label = Rarity.from(choice).name().substring(0, 3);
            if (entrance) {
                String line = f_96547_.m_92834_(label, f_93618_ - 6);
                VsUi.center(g, line, m_252754_() + f_93618_ / 2, m_252907_() + 32, f_93618_ - 6, color);
                if (line.length() < label.length()) VsUi.center(g, label.substring(line.length()).stripLeading(), m_252754_() + f_93618_ / 2, m_252907_() + 42, f_93618_ - 6, color);
            } else VsUi.center(g, label, m_252754_() + f_93618_ / 2, m_252907_() + 29, f_93618_ - 6, color);
        }
    }
}
