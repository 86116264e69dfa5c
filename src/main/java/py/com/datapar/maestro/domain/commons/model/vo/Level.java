/*
 * Severity passed to LogManager.log, with a LogManager shortcut named after each constant.
 */
package py.com.datapar.maestro.domain.commons.model.vo;

public enum Level {
    INFO, NOTICE, WARNING, ERROR
}
