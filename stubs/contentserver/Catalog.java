// Stand-in part of the content site (see ContentServer): the small catalog it serves, read from
// catalog.tsv beside this file, and the data files (cover.png, sample.bin) it ships.
package contentserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {
    /** One series of catalog.tsv; episodeCount is what the server answers now (tests change it). */
    static final class Entry {
        final String id;
        final boolean comic;
        final String title;
        volatile int episodeCount;
        final int mediaBytes;
        final boolean excludedCodec;
        final boolean isProtected;
        final String heat;
        final List<String> tags;
        final String description;

        Entry(String[] cols) {
            id = cols[0];
            comic = "comic".equals(cols[1]);
            title = cols[2];
            episodeCount = Integer.parseInt(cols[3]);
            mediaBytes = Integer.parseInt(cols[4]) * 1024;
            excludedCodec = "excluded".equals(cols[5]);
            isProtected = "1".equals(cols[6]);
            heat = cols[7];
            tags = cols[8].isEmpty() ? List.of() : Arrays.asList(cols[8].split("\\|"));
            description = cols[9];
        }

        /** Episode ids are the series id plus a two-digit number: d101-e01, d101-e02, ... */
        String episodeId(int index) {
            return String.format("%s-e%02d", id, index + 1);
        }
    }

    final Map<String, Entry> byId = new LinkedHashMap<>();

    static Catalog load() throws IOException {
        Catalog catalog = new Catalog();
        String text = new String(read("catalog.tsv"), StandardCharsets.UTF_8);
        for (String line : text.split("\n")) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\t", -1);
            if (cols.length < 10) {
                throw new IOException("catalog.tsv: bad line: " + line);
            }
            Entry entry = new Entry(cols);
            catalog.byId.put(entry.id, entry);
        }
        return catalog;
    }

    List<Entry> ofType(boolean comic) {
        List<Entry> out = new ArrayList<>();
        for (Entry entry : byId.values()) {
            if (entry.comic == comic) {
                out.add(entry);
            }
        }
        return Collections.unmodifiableList(out);
    }

    /**
     * A data file of this folder: from the class path (contentserver/NAME) when the build copies
     * it there, else from stubs/contentserver/ under the working directory or one of its parents,
     * or under the project that holds the compiled classes.
     */
    static byte[] read(String name) throws IOException {
        try (InputStream in = Catalog.class.getResourceAsStream("/contentserver/" + name)) {
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
        }
        List<File> roots = new ArrayList<>();
        roots.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            roots.add(new File(Catalog.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | RuntimeException ignored) {
            // no code source (unusual class loader): the working directory is enough
        }
        for (File root : roots) {
            for (File dir = root; dir != null; dir = dir.getParentFile()) {
                File file = new File(dir, "stubs/contentserver/" + name);
                if (file.isFile()) {
                    return Files.readAllBytes(file.toPath());
                }
            }
        }
        throw new IOException("content stand-in data file not found: " + name);
    }
}
