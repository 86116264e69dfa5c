/*
 * Serializable holder for client and product data as raw bytes, plus two identifying strings.
 */
package py.com.datapar.maestro.core.contract.rest.dto;

import java.io.Serializable;

public class ConfigDTO implements Serializable {
	private byte[] cliente;
	private byte[] produtos;
	private String servicoAppUUID;
	private String maestroPlatUri;

	public byte[] getCliente() {
		return cliente;
	}

	/**
	 * Returns this so the byte-array and UUID setters can be chained. The array is kept by
	 * reference, not copied.
	 */
	public ConfigDTO setCliente(byte[] cliente) {
		this.cliente = cliente;
		return this;
	}

	public String getServicoAppUUID() {
		return servicoAppUUID;
	}

	public ConfigDTO setServicoAppUUID(String servicoAppUUID) {
		this.servicoAppUUID = servicoAppUUID;
		return this;
	}

	public byte[] getProdutos() {
		return produtos;
	}

	public ConfigDTO setProdutos(byte[] produtos) {
		this.produtos = produtos;
		return this;
	}

	/**
	 * Unlike the other setters, this one returns void and ends a chain.
	 */
	public void setMaestroPlatUri(String maestroPlatUri) {
		this.maestroPlatUri = maestroPlatUri;
	}

	public String getMaestroPlatUri() {
		return maestroPlatUri;
	}
}
