/*
 * Reads the whole file into a little-endian buffer, walks the PE headers to the resource
 * directory, and follows the version type's first name and first language entry down to the raw
 * version resource. readVersionInfo parses that resource as a tree of Blocks. The root's fixed
 * value gives the four-part version, StringFileInfo gives one key/value table per
 * language-and-code-page key, and VarFileInfo's Translation value lists the pairs to report. One
 * FileInfoImpl is built for each pair, matched to its table by the same hex key. All parsing
 * happens in the constructor, and the getters only return the stored results.
 */
package py.com.datapar.maestro.jna;

import com.sun.jna.Memory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the version resource (RT_VERSION) of a Windows executable in Java, on any OS. A file that
 * is not a PE file, or has no version resource, gives a null version and no FileInfos.
 */
public class FileVersion {

    private static final int RT_VERSION = 16;

    private final String filePath;
    private String version;
    private final List<FileInfo> fileInfos = new ArrayList<>();

    public FileVersion(String filePath) throws IOException {
        this.filePath = filePath;
        // Every offset below is an absolute position in this array.
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(Paths.get(filePath))).order(ByteOrder.LITTLE_ENDIAN);
        try {
            ByteBuffer resource = findVersionResource(file);
            if (resource != null) {
                readVersionInfo(resource);
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            // a damaged header or resource reads as no version
            version = null;
            // Removes any FileInfos added before the failure. A negative resource size, an offset
            // outside the file or a malformed block all end here.
            fileInfos.clear();
        }
    }

    /**
     * The fixed file version, as "a.b.c.d".
     */
    public String getVersion() {
        return version;
    }

    /**
     * One FileInfo per language and code page that the resource lists.
     */
    public List<FileInfo> getFileInfos() {
        return fileInfos;
    }

    private static ByteBuffer findVersionResource(ByteBuffer file) {
        // Needs at least 64 bytes so the read at 0x3C fits, and the first header word must match
        // the expected signature.
        if (file.limit() < 64 || file.getShort(0) != 0x5A4D) {
            return null;
        }
        int pe = file.getInt(0x3C);
        // The int at 0x3C points at the PE header, which must have 24 bytes inside the file and
        // start with its signature.
        if (pe < 0 || pe + 24 > file.limit() || file.getInt(pe) != 0x4550) {
            return null;
        }
        int sections = file.getShort(pe + 6) & 0xFFFF;
        int optional = pe + 24;
        // The section table follows the optional header, whose size is the word at pe+20.
        int sectionTable = optional + (file.getShort(pe + 20) & 0xFFFF);
        // The optional header's first word selects where the data directories start: 112 bytes in
        // for one format, 96 for the other.
        int dataDirectories = optional + ((file.getShort(optional) & 0xFFFF) == 0x20B ? 112 : 96);
        // Directory entries are 8 bytes each, and entry 2 holds the resource table's RVA; 0 means
        // the file has no resources.
        int resourceRva = file.getInt(dataDirectories + 2 * 8);
        if (resourceRva == 0) {
            return null;
        }
        int root = rvaToOffset(file, sectionTable, sections, resourceRva);
        int types = findEntry(file, root, root, RT_VERSION);
        if (root < 0 || types < 0) {
            return null;
        }
        // The name and language levels each take their first entry, so only one version resource
        // is read when there are several.
        int names = findEntry(file, root, types, -1);
        int data = names < 0 ? -1 : findEntry(file, root, names, -1);
        if (data < 0) {
            return null;
        }
        // A data entry holds the data's RVA at +0 and its size at +4.
        int offset = rvaToOffset(file, sectionTable, sections, file.getInt(data));
        int size = file.getInt(data + 4);
        if (offset < 0) {
            return null;
        }
        // allocate rejects a negative size and put rejects an offset plus size past the array;
        // both reach the constructor's catch.
        ByteBuffer resource = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        resource.put(file.array(), offset, size).flip();
        return resource;
    }

    /**
     * Maps an RVA to a file offset through the 40-byte section headers. Example: rva 0x3010 in a
     * section with virtual address 0x3000 and raw data at 0x2400 gives 0x2410. Returns -1 when no
     * section holds it.
     */
    private static int rvaToOffset(ByteBuffer file, int sectionTable, int sections, int rva) {
        for (int i = 0; i < sections; i++) {
            int section = sectionTable + i * 40;
            int virtualAddress = file.getInt(section + 12);
            int size = Math.max(file.getInt(section + 8), file.getInt(section + 16));
            if (rva >= virtualAddress && rva < virtualAddress + size) {
                return rva - virtualAddress + file.getInt(section + 20);
            }
        }
        return -1;
    }

    /**
     * The target of the directory's entry with that id (the first entry for -1), as an offset in
     * the file, or -1.
     */
    private static int findEntry(ByteBuffer file, int root, int directory, int id) {
        // Named and id entries are counted together; the 8-byte entries follow the 16-byte
        // directory header.
        int entries = (file.getShort(directory + 12) & 0xFFFF) + (file.getShort(directory + 14) & 0xFFFF);
        for (int i = 0; i < entries; i++) {
            int entry = directory + 16 + i * 8;
            if (id == -1 || file.getInt(entry) == id) {
                // The top bit of the offset is masked off, and the rest counts from the resource
                // root.
                return root + (file.getInt(entry + 4) & 0x7FFFFFFF);
            }
        }
        return -1;
    }

    private void readVersionInfo(ByteBuffer resource) {
        Block root = new Block(resource, 0);
        if (root.valueLength >= 52 && resource.getInt(root.value) == 0xFEEF04BD) {
            int ms = resource.getInt(root.value + 8);
            int ls = resource.getInt(root.value + 12);
            version = String.format("%d.%d.%d.%d", ms >>> 16, ms & 0xFFFF, ls >>> 16, ls & 0xFFFF);
        }
        // Copies the resource into JNA memory so that LangAndCodePage can be read at each entry's
        // offset. The size is at least 1 byte even for an empty resource.
        Memory memory = new Memory(Math.max(1, resource.limit()));
        memory.write(0, resource.array(), 0, resource.limit());

        Map<String, Map<String, String>> stringTables = new HashMap<>();
        List<LangAndCodePage> translations = new ArrayList<>();
        for (Block info : root.children()) {
            for (Block child : info.children()) {
                if ("StringFileInfo".equals(info.key)) {
                    Map<String, String> values = new HashMap<>();
                    for (Block string : child.children()) {
                        values.put(string.key, string.text());
                    }
                    // Lowercased to match the "%04x" keys built from the translations below.
                    stringTables.put(child.key.toLowerCase(), values);
                } else if ("VarFileInfo".equals(info.key) && "Translation".equals(child.key)) {
                    // Reads only whole entries; trailing bytes shorter than one entry are ignored.
                    for (int offset = 0; offset + LangAndCodePage.sizeOf() <= child.valueLength; offset += LangAndCodePage.sizeOf()) {
                        LangAndCodePage page = new LangAndCodePage(memory, child.value + offset);
                        page.read();
                        translations.add(page);
                    }
                }
            }
        }
        for (LangAndCodePage page : translations) {
            String language = String.format("%04x", page.wLanguage & 0xFFFF);
            String codePage = String.format("%04x", page.wCodePage & 0xFFFF);
            // A pair with no table gets an empty map, so its string getters return null. Tables
            // that no translation names are not reported.
            Map<String, String> values = stringTables.getOrDefault(language + codePage, new HashMap<>());
            fileInfos.add(new FileInfoImpl(language, codePage, filePath, version, values));
        }
    }

    /**
     * One node of the resource tree: length, value length, type, key, value, then its children.
     */
    private static class Block {
        final ByteBuffer buffer;
        final int start;
        final int end;
        final int valueLength;
        final boolean text;
        final String key;
        final int value;

        /**
         * Header: total length, value length and type (1 means text), then a NUL-terminated UTF-16
         * key. The value starts at the next 4-byte boundary.
         */
        Block(ByteBuffer buffer, int start) {
            this.buffer = buffer;
            this.start = start;
            this.end = start + (buffer.getShort(start) & 0xFFFF);
            this.text = buffer.getShort(start + 4) == 1;
            int keyEnd = start + 6;
            while (buffer.getShort(keyEnd) != 0) {
                keyEnd += 2;
            }
            this.key = new String(buffer.array(), start + 6, keyEnd - start - 6, StandardCharsets.UTF_16LE);
            this.value = align(keyEnd + 2);
            // Text values count UTF-16 units, so a text value length of 5 means 10 bytes.
            this.valueLength = (buffer.getShort(start + 2) & 0xFFFF) * (text ? 2 : 1);
        }

        String text() {
            // Clipped to the block's end and cut at the first NUL.
            String s = new String(buffer.array(), value, Math.min(valueLength, end - value), StandardCharsets.UTF_16LE);
            int zero = s.indexOf('\0');
            return zero < 0 ? s : s.substring(0, zero);
        }

        List<Block> children() {
            List<Block> children = new ArrayList<>();
            // Children start after the value, aligned to 4, and need more than the 6 header bytes
            // before the parent's end.
            for (int child = align(value + valueLength); child + 6 < end; ) {
                Block block = new Block(buffer, child);
                // A zero length would never advance, so it stops the scan.
                if (block.end <= child) {
                    break;
                }
                children.add(block);
                child = align(block.end);
            }
            return children;
        }

        private static int align(int offset) {
            // Rounds up to a multiple of 4: 5 gives 8, 8 stays 8.
            return (offset + 3) & ~3;
        }
    }
}
