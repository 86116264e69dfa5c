package py.com.datapar.maestro.domain.commons.model.vo;

import java.io.Serializable;

/**
 * A dotted version such as "17.10.2", compared part by part as numbers, so 17.9 &lt; 17.10. A missing
 * part counts as 0; a part that is not a number is compared as text.
 */
public class ProductVersion implements Comparable<ProductVersion>, Serializable {

    private final String version;

    public ProductVersion(String version) {
        this.version = version == null ? "" : version.trim();
    }

    @Override
    public int compareTo(ProductVersion o) {
        String[] mine = version.split("\\.");
        String[] other = o.version.split("\\.");
        for (int i = 0; i < Math.max(mine.length, other.length); i++) {
            String a = i < mine.length ? mine[i] : "0";
            String b = i < other.length ? other[i] : "0";
            int result;
            try {
                result = Long.compare(Long.parseLong(a), Long.parseLong(b));
            } catch (NumberFormatException e) {
                result = a.compareTo(b);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ProductVersion && compareTo((ProductVersion) obj) == 0;
    }

    @Override
    public int hashCode() {
        return version.replaceAll("(\\.0+)+$", "").hashCode();
    }

    @Override
    public String toString() {
        return version;
    }
}
