package py.com.datapar.maestro.cli;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.IStringConverterFactory;
import com.beust.jcommander.converters.FileConverter;

import java.io.File;

/**
 * Files are converted from their path; other option types keep JCommander's own converters.
 */
public class ConverterFactory implements IStringConverterFactory {

    @Override
    public Class<? extends IStringConverter<?>> getConverter(Class forType) {
        return File.class.equals(forType) ? FileConverter.class : null;
    }
}
