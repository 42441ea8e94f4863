/*
 * run() walks the packs in the map's order, hashing each whole file with MD5 and then reading
 * every file entry to recompute its CRC32. Results go into one list and I/O errors into another,
 * and both are returned together as a Report. A pack that fails does not stop the others, and an
 * MD5 already taken stays in the list even when reading that pack's entries fails afterwards.
 */
package com.nordanix.plugins.ajavatools.integrity;

import com.google.common.hash.Hashing;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Checks the game's packs (zip files by pack name): the md5 of each whole file, and the CRC32 of
 * each entry against the one its zip records. Only the entries whose CRC differs are reported.
 */
public class IntegrityChecker {
    /**
     * For "md5" rows the path and expected value are null; for "crc" rows every field is set.
     */
    public static class ChecksumReport {
        public final String checksumType;
        public final String pack;
        public final String path;
        public final String expectedChecksum;
        public final String actualChecksum;

        public ChecksumReport(String checksumType, String pack, String path, String expectedChecksum, String actualChecksum) {
            this.checksumType = checksumType;
            this.pack = pack;
            this.path = path;
            this.expectedChecksum = expectedChecksum;
            this.actualChecksum = actualChecksum;
        }
    }

    /**
     * Holds read-only views of the lists that run() built.
     */
    public static class Report {
        public final List<ChecksumReport> checksums;
        public final List<Throwable> failures;

        public Report(List<ChecksumReport> checksums, List<Throwable> failures) {
            this.checksums = Collections.unmodifiableList(checksums);
            this.failures = Collections.unmodifiableList(failures);
        }
    }

    private final Map<String, File> mPacks;

    public IntegrityChecker(Map<String, File> packs) {
        // Copies the map and keeps its iteration order, so later changes to the caller's map do
        // not reach the checker.
        mPacks = new LinkedHashMap<String, File>(packs);
    }

    public Report run() {
        List<ChecksumReport> checksums = new ArrayList<ChecksumReport>();
        List<Throwable> failures = new ArrayList<Throwable>();
        for (Map.Entry<String, File> pack : mPacks.entrySet()) {
            try {
                checksums.add(new ChecksumReport("md5", pack.getKey(), null, null, md5(pack.getValue())));
                checkEntries(pack.getKey(), pack.getValue(), checksums);
            } catch (IOException e) {
                failures.add(e);
            }
        }
        return new Report(checksums, failures);
    }

    private static void checkEntries(String pack, File file, List<ChecksumReport> checksums) throws IOException {
        ZipFile zip = new ZipFile(file);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directories hold no data, so they are skipped.
                if (entry.isDirectory()) {
                    continue;
                }
                CRC32 crc = new CRC32();
                InputStream in = zip.getInputStream(entry);
                try {
                    // Reading into a null sink pushes every byte through the CRC.
                    ByteStreams.copy(new CheckedInputStream(in, crc), ByteStreams.nullOutputStream());
                } finally {
                    in.close();
                }
                // Example: recorded 0x1a2b3c4d and recomputed 0x1a2b3c4e give a "crc" row with
                // "1a2b3c4d" expected and "1a2b3c4e" actual.
                if (crc.getValue() != entry.getCrc()) {
                    checksums.add(new ChecksumReport("crc", pack, entry.getName(), crcHex(entry.getCrc()), crcHex(crc.getValue())));
                }
            }
        } finally {
            zip.close();
        }
    }

    private static String md5(File file) throws IOException {
        // Guava's hash prints as 32 lower-case hex characters.
        return Files.asByteSource(file).hash(Hashing.md5()).toString();
    }

    private static String crcHex(long crc) {
        // Pads to eight digits: 0x1a2b gives "00001a2b".
        return String.format(Locale.ENGLISH, "%08x", crc);
    }
}
