/*
 * Wraps a required ConfigSchema and exposes its fields, its related ServicoApp, ServicoDb, Produto
 * and Filial, and names read from those objects. The name getters go through the relation getters,
 * so each needs that related object to be present. getClienteId walks from filial to empresa to
 * cliente. Null is rejected both in the constructor and in the setter.
 */
package py.com.datapar.maestro.domain.cliente.dto;

import java.beans.ConstructorProperties;

import lombok.NonNull;

import py.com.datapar.maestro.domain.cliente.model.ConfigSchema;
import py.com.datapar.maestro.domain.cliente.model.Filial;
import py.com.datapar.maestro.domain.cliente.model.ServicoApp;
import py.com.datapar.maestro.domain.cliente.model.ServicoDb;
import py.com.datapar.maestro.domain.commons.model.vo.Situation;
import py.com.datapar.maestro.domain.produto.model.Produto;

public class ConfigSchemaDTO {

    @NonNull
    private ConfigSchema configSchema;

    public String getConfigSchemaId() {
        return configSchema.getId();
    }

    public String getSchemaName() {
        return configSchema.getSchemaName();
    }

    /**
     * The name getIsSchemaTestEnabled makes JavaBeans introspection expose this as a property
     * called isSchemaTestEnabled, not schemaTestEnabled.
     */
    public boolean getIsSchemaTestEnabled() {
        return configSchema.isSchemaTestEnabled();
    }

    public ServicoApp getServicoApp() {
        return configSchema.getServicoAPP();
    }

    public ServicoDb getServicoDb() {
        return configSchema.getServicoDB();
    }

    public Produto getProduto() {
        return configSchema.getProduto();
    }

    public Filial getFilial() {
        return configSchema.getFilial();
    }

    /**
     * This and the next three name getters dereference the related object, so a schema without a
     * ServicoApp, ServicoDb, Produto or Filial throws NullPointerException here.
     */
    public String getServicoAppPrettyName() {
        return getServicoApp().getPrettyName();
    }

    public String getServicoDbPrettyName() {
        return getServicoDb().getPrettyName();
    }

    public String getProdutoNome() {
        return getProduto().getNome();
    }

    public String getFilialNome() {
        return getFilial().getNome();
    }

    /**
     * Every link in filial, empresa and cliente must be non-null for the id to be reached.
     */
    public String getClienteId() {
        return configSchema.getFilial().getEmpresa().getCliente().getId();
    }

    /**
     * Both current-version getters return ConfigSchema's latest DB revision and latest app version
     * unchanged.
     */
    public String getVersaoAtualBanco() {
        return configSchema.getLatestDbRevision();
    }

    public String getVersaoAtualApp() {
        return configSchema.getLatestVersionApp();
    }

    /**
     * Only Situation.ATIVO counts as active, and getSituation() must be non-null because equals is
     * called on it.
     */
    public boolean isAtivo () {
        return configSchema.getSituation().equals(Situation.ATIVO);
    }

    @ConstructorProperties("configSchema")
    public ConfigSchemaDTO(@NonNull ConfigSchema configSchema) {
        if (configSchema == null) {
            throw new NullPointerException("configSchema");
        }
        this.configSchema = configSchema;
    }

    @NonNull
    public ConfigSchema getConfigSchema() {
        return configSchema;
    }

    public void setConfigSchema(@NonNull ConfigSchema configSchema) {
        if (configSchema == null) {
            throw new NullPointerException("configSchema");
        }
        this.configSchema = configSchema;
    }

}
