/*
 * CDI qualifier that sets the beans and injection points marked with it apart from others of the
 * same type.
 */
package py.com.datapar.maestro.core.delivery.processors;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * RUNTIME retention lets the container read the qualifier when it resolves injection points.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface ConfigurationQualifier {
}
