package py.com.datapar.maestro.jna;

/**
 * Read-only view of a file's version details, with every field returned as a String.
 */
public interface FileInfo {

	String getLanguage();
	String getCodePage();
	String getFilePath();
	String getVersion();

	String getOriginalFileName();
	String getCompanyName();
	String getFileDescription();
	String getFileVersion();
	String getProductVersion();
	String getProductName();
	String getInternalName();

	String getPrivateBuild();
	String getSpecialBuild();

	String getLegalCopyright();
	String getLegalTrademark();

	String getComment();
}
