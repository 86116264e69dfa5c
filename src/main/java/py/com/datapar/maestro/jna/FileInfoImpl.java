/*
 * Read-only view of one language and code-page entry of a version resource. It holds the language
 * and code-page keys, the file path, the fixed version shared by every entry of the file, and the
 * map of that entry's string values. Each named getter looks up one fixed key in that map and
 * returns null when the resource lacks that key. The map is stored as given, not copied.
 */
package py.com.datapar.maestro.jna;

import java.util.Map;

/**
 * The StringFileInfo values of one language and code page of a version resource.
 */
public class FileInfoImpl implements FileInfo {

    /**
     * Four hex digits, as FileVersion formats them.
     */
    private final String language;
    private final String codePage;
    private final String filePath;
    /**
     * The same "a.b.c.d" value for every entry of a file, or null.
     */
    private final String version;
    /**
     * String-table entries by key. It may be empty when no table matches the translation.
     */
    private final Map<String, String> values;

    public FileInfoImpl(String language, String codePage, String filePath, String version, Map<String, String> values) {
        this.language = language;
        this.codePage = codePage;
        this.filePath = filePath;
        this.version = version;
        this.values = values;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public String getCodePage() {
        return codePage;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getOriginalFileName() {
        return values.get("OriginalFilename");
    }

    @Override
    public String getCompanyName() {
        return values.get("CompanyName");
    }

    @Override
    public String getFileDescription() {
        return values.get("FileDescription");
    }

    @Override
    public String getFileVersion() {
        return values.get("FileVersion");
    }

    @Override
    public String getProductVersion() {
        return values.get("ProductVersion");
    }

    @Override
    public String getProductName() {
        return values.get("ProductName");
    }

    @Override
    public String getInternalName() {
        return values.get("InternalName");
    }

    @Override
    public String getPrivateBuild() {
        return values.get("PrivateBuild");
    }

    @Override
    public String getSpecialBuild() {
        return values.get("SpecialBuild");
    }

    @Override
    public String getLegalCopyright() {
        return values.get("LegalCopyright");
    }

    @Override
    public String getLegalTrademark() {
        // The key is plural, LegalTrademarks, although the getter's name is singular.
        return values.get("LegalTrademarks");
    }

    @Override
    public String getComment() {
        // Read from the Comments key.
        return values.get("Comments");
    }
}
