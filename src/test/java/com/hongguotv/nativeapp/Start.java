package com.hongguotv.nativeapp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The start: Robolectric is the host here. Starts the content stand-in, points the base address at
// it, launches MainActivity and prints the screen after the start and after each key. Keys come
// from the arguments (where "type" takes the next word); "-" reads more keys from standard input and
// "@FILE" from a file, one a line
// (UP DOWN LEFT RIGHT OK BACK MENU 0-9, or "type <text>" for a focused text field).
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) throws Exception {
        List<String> keys = new ArrayList<>();
        // Set before the JUnit run below, so Robolectric reads it when it sets up its sandbox.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // "type" takes the next word as its text, "wait" the next one as milliseconds; "-" reads keys
        // from standard input and "@FILE" from a file, one a line
        List<String> words = Arrays.asList(String.join(" ", args).trim().split("\\s+"));
        for (int i = 0; i < words.size(); i++) {
            if (words.get(i).equals("-") || words.get(i).startsWith("@")) {
                BufferedReader in = new BufferedReader(new InputStreamReader(words.get(i).equals("-") ? System.in
                        : new java.io.FileInputStream(words.get(i).substring(1)), "UTF-8"));
                // A line from a file or standard input is one key as it stands, so "type two
                // words" keeps its spaces.
                for (String line; (line = in.readLine()) != null; ) keys.add(line.trim());
            } else {
                boolean takesWord = words.get(i).equals("type") || words.get(i).equals("wait");
                // Example: "type abc DOWN" gives "type abc" and "DOWN". A trailing "type" with no
                // word stays bare and later fails as an unknown key.
                keys.add(takesWord && i + 1 < words.size() ? words.get(i) + " " + words.get(++i) : words.get(i));
            }
        }
        // Drops blank input lines and the single empty word that splitting no arguments gives.
        keys.removeIf(String::isBlank);
        // Robolectric loads this class again in its sandbox: the keys cross over as a property.
        System.setProperty("start.keys", String.join("\n", keys));
        // Runs this class's own run() test inside the Robolectric sandbox.
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            System.out.println("== 启动 (" + tv.server.baseUrl() + ")\n" + tv.screen());
            for (String key : System.getProperty("start.keys", "").split("\n")) {
                if (key.isEmpty()) continue;
                try {
                    if (key.startsWith("type ")) tv.type(key.substring(5));
                    // The app's clock stands still between keys; "wait" lets time pass (playback, timers).
                    else if (key.startsWith("wait ")) tv.advance(Long.parseLong(key.substring(5).trim()));
                    else tv.press(key);
                } catch (IllegalStateException | IllegalArgumentException e) {
                    // A key that fails prints its message instead of a screen, and the rest still
                    // run.
                    System.out.println("== " + key + ": " + e.getMessage());
                    continue;
                }
                System.out.println("== " + key + "\n" + tv.screen());
            }
        }
    }
}
