package py.com.datapar.maestro.core.contract.rest.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Names a stored file to download.
 */
@Getter
@Setter
public class FileDTO {

    private String fileUri;
}
