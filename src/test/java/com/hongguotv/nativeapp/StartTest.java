package com.hongguotv.nativeapp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start: MainActivity against the content stand-in shows the home shelves with its hot series.
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void homeShowsTheStandInsHotSeries() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            // Waits for the first tile's title before reading the screen, since the shelves load
            // in the background.
            tv.settleUntil(() -> tv.shows(tv.server.title("d101")), 200);
            String screen = tv.screen();
            assertTrue(screen, screen.contains("热门推荐"));
            assertTrue(screen, screen.contains(tv.server.title("d101")));
            assertTrue(screen, screen.contains(tv.server.title("d102")));
            // On the TV's screen the remote reaches every tile: 找剧's pager, down to the first, right to the second.
            for (String key : "LEFT DOWN RIGHT DOWN RIGHT".split(" ")) tv.press(key);
            // screen() marks the focused line with "▶ ", so this checks that the focus reached the
            // second tile.
            assertTrue(tv.screen(), tv.screen().contains("▶ " + tv.server.title("d102")));
        }
    }
}
