/*
 * Carries the authorization state of a delivery between services. Lombok generates the accessors,
 * a builder and a package-private all-args constructor. The constructor's @ConstructorProperties
 * names let Jackson build instances from JSON through it.
 */
package py.com.datapar.maestro.core.contract.rest.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.beans.ConstructorProperties;
import java.util.Date;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Data Transfer Object utilizado para interconsultar el estado de autorizacion de una entrega.
 */
@Builder
@Getter @Setter
@AllArgsConstructor(access = AccessLevel.PACKAGE, onConstructor=@__(@ConstructorProperties({
    "entregaAlvoID", "codinomeEntrega", "versionApp", "requerAutorizacao", "autorizadoPor", "autorizado",
    "dataAgendamento", "dataAutorizacao"
})))
public class AutorizaEntregaDTO {
    String entregaAlvoID;
    String codinomeEntrega;
    String versionApp;
    // Plain boolean, so it reads false when never set.
    boolean requerAutorizacao;
    String autorizadoPor;
    // Boxed Boolean, so null can stand apart from an explicit true or false.
    Boolean autorizado;
    // Only this date is fixed to the "yyyy-MM-dd HH:mm:ss" text form; dataAutorizacao follows the
    // mapper's default date handling.
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss")
    Date dataAgendamento;
    Date dataAutorizacao;

    @Override
    public String toString() {
        // Lists every field except dataAutorizacao.
        return "AutorizaEntregaDTO{" +
                "entregaAlvoID='" + entregaAlvoID + '\'' +
                ", codinomeEntrega='" + codinomeEntrega + '\'' +
                ", versionApp='" + versionApp + '\'' +
                ", requerAutorizacao=" + requerAutorizacao +
                ", autorizadoPor='" + autorizadoPor + '\'' +
                ", autorizado=" + autorizado +
                ", dataAgendamento=" + dataAgendamento +
                '}';
    }
}
