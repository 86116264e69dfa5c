/*
 * Serializable package of one delivery's content as raw bytes, tagged with its delivery, company
 * and product ids.
 */
package py.com.datapar.maestro.core.contract.rest.dto;

import java.io.Serializable;

public class EntregaDTO implements Serializable{
	/**
	 * The byte array is kept and returned by reference, not copied.
	 */
	private byte[] entrega;
	private String empresaId;
	private String produtoId;
	private String entregaId;

	public EntregaDTO() {
	}

	/**
	 * Argument order is bytes, entregaId, empresaId, produtoId, which differs from the field
	 * order. The three Strings can be swapped without a compile error.
	 */
	public EntregaDTO(byte[] entrega, String entregaId, String empresaId, String produtoId) {
		this.entrega = entrega;
		this.entregaId = entregaId;
		this.empresaId = empresaId;
		this.produtoId = produtoId;
	}

	public byte[] getEntrega() {
		return entrega;
	}

	public void setEntrega(byte[] entrega) {
		this.entrega = entrega;
	}

	public String getEmpresaId() {
		return empresaId;
	}

	public void setEmpresaId(String empresaId) {
		this.empresaId = empresaId;
	}

	public String getProdutoId() {
		return produtoId;
	}

	public void setProdutoId(String produtoId) {
		this.produtoId = produtoId;
	}

	public String getEntregaId() {
		return entregaId;
	}

	public void setEntregaId(String entregaId) {
		this.entregaId = entregaId;
	}
}
