/*
 * Lets entities hold ProductVersion fields while the database column keeps plain strings.
 */
package py.com.datapar.maestro.domain.commons.model.converter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import py.com.datapar.maestro.domain.commons.model.vo.ProductVersion;

/**
 * Stores a ProductVersion as its dotted text.
 */
@Converter
public class ProductVersionConverter implements AttributeConverter<ProductVersion, String> {

    @Override
    public String convertToDatabaseColumn(ProductVersion attribute) {
        // Null stays null both ways, so an absent version is stored as SQL NULL, not as empty
        // text.
        return attribute == null ? null : attribute.toString();
    }

    @Override
    public ProductVersion convertToEntityAttribute(String dbData) {
        // ProductVersion trims the text; "17.10" and "17.10.0" load as equal versions yet stay
        // distinct text.
        return dbData == null ? null : new ProductVersion(dbData);
    }
}
