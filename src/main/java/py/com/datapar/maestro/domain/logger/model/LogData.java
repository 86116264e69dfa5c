/*
 * JPA entity holding one log line written for an owner id and tagged with a module and a level.
 * The fluent setters return the same instance so a record can be built in one chain before it is
 * persisted. All columns except the inherited ones are non-updatable, so a saved record keeps its
 * stored values.
 */
package py.com.datapar.maestro.domain.logger.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.validation.constraints.Size;

import lombok.Getter;
import lombok.Setter;
import py.com.datapar.maestro.domain.commons.model.EntityWithIdentity;
import py.com.datapar.maestro.domain.commons.model.vo.Level;
import py.com.datapar.maestro.domain.commons.model.vo.Modulo;

@Entity
public class LogData extends EntityWithIdentity {

    /**
     * Holds 16 to 36 characters, matching the 36-character column.
     */
    @Getter
    @Setter
    @Column(nullable = false, updatable = false, length = 36)
    @Basic(optional = false)
    @Size(min = 16, max = 36)
    private String ownerId;

    /**
     * Longest text the column holds is 50000 characters.
     */
    @Getter
    @Setter
    @Column(nullable = false, updatable = false, length = 50000)
    @Basic(optional = false)
    private String logText;

    @Getter
    @Setter
    @Column(nullable = false, updatable = false)
    @Basic(optional = false)
    @Enumerated(EnumType.ORDINAL)
    private Modulo modulo;

    @Getter
    @Setter
    @Column(nullable = false, updatable = false)
    @Basic(optional = false)
    @Enumerated(EnumType.ORDINAL)
    private Level level;

    @Getter
    @Setter
    @Column(nullable = false, updatable = false)
    @Basic
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss z")
    private Date dateLog;

    /**
     * Fluent setters: each assigns one field and returns this for chaining.
     */
    public LogData ownerId(String ownerId) {
        this.ownerId = ownerId;
        return this;
    }

    public LogData logText(String logText) {
        this.logText = logText;
        return this;
    }

    public LogData modulo(Modulo modulo) {
        this.modulo = modulo;
        return this;
    }

    public LogData level(Level level) {
        this.level = level;
        return this;
    }

    public LogData dateLog(Date dateLog) {
        this.dateLog = dateLog;
        return this;
    }

    @Override
    public String toString(){
        // Calls toString on level and modulo directly, so both must be set; the other fields print
        // as null when unset.
        return String.format("date {%s} - level {%s} - modulo {%s} - ownerId {%s} - logText {%s}", dateLog, level.toString(), modulo.toString(), ownerId, logText);
    }
}
