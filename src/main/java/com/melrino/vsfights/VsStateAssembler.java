/*
 * Keeps one in-progress reconstruction in static fields and hands each finished state to
 * VsClient.acceptState. A chunk count of zero carries a whole state at once; otherwise chunks must
 * arrive in index order, from 0, for the most recently started sequence.
 */
package com.melrino.vsfights;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Reassembles a bounded sequence of state chunks into a normal Vs state packet.
 * A newer sequence supersedes any incomplete older reconstruction.
 */
final class VsStateAssembler {
    private static long current = -1L;
    private static int expected, total;
    private static CompoundTag header;
    private static ListTag rows;

    private VsStateAssembler() {
    }

    static void clear() {
        current = -1L; total = 0; expected = 0; header = null; rows = null;
    }

    static void accept(long sequence, int index, int chunks, CompoundTag base, CompoundTag part) {
        // With chunks 0 only index 0 passes the Math.max bound; with chunks 3, indices 0 to 2
        // pass.
        if (index < 0 || chunks < 0 || chunks > 100_000 || index >= Math.max(1, chunks) || sequence < current) return;

        if (chunks == 0) {
            CompoundTag whole = base.m_6426_();
            // A single-part state carries no roster, so it reuses the one already held for the
            // same matchId and gets an empty list otherwise.
            if (whole.m_128461_("matchId").equals(VsClient.state().m_128461_("matchId"))) {
                whole.m_128365_("roster", VsClient.state().m_128437_("roster", 10));
            } else whole.m_128365_("roster", new ListTag());
            current = sequence; header = null; rows = null; total = expected = 0;
            VsClient.acceptState(whole);
            return;
        }

        if (index == 0) {
            current = sequence;
            header = base.m_6426_();
            rows = new ListTag();
            expected = 0;
            total = chunks;
        }
        // A skipped or repeated index leaves expected unchanged, so every later chunk of that
        // sequence is ignored until a new index 0 arrives.
        if (sequence != current || header == null || index != expected || chunks != total) return;

        ListTag one = part.m_128437_("rows", 10);
        if (one.size() > 200) {
            clear();
            return;
        }
        for (Tag row : one) rows.add(row);
        if (++expected == total) {
            header.m_128365_("roster", rows);
            CompoundTag whole = header;
            header = null;
            rows = null;
            VsClient.acceptState(whole);
        }
    }
}
