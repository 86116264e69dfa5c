package py.com.datapar.maestro.domain.resources;

import py.com.datapar.maestro.lib.helper.XFormater;

/**
 * 
 * classe que contem as constantes de conexao com o banco-de-dados.
 * o host e informado pela seguinte variavel:
 * 	CLIENTE_SERVIDOR_HOST 
 *
 */
public final class DomainConts {

	/**
	 * IP ou HOST do servidor de banco-de-dados
	 */
	public static final String CLIENTE_SERVIDOR_HOST = "CLIENTE_SERVIDOR_HOST";


	/**
	 * Fixed once at class load; the host slot holds CLIENTE_SERVIDOR_HOST passed through
	 * XFormater.formatAsVariable.
	 */
	public static final String CONNECTION_URL_SERVICO_DB = String.format(
			"jdbc:oracle:thin:@%1s:1521:DOPR",
			XFormater.formatAsVariable(CLIENTE_SERVIDOR_HOST));



}
