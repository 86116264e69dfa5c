/*
 * Pairs a target id with a control action for a delivery, company or branch.
 */
package py.com.datapar.maestro.core.contract.rest.dto;

public class EntregaCommandDTO{

	private String entityId;
	private CommandAction commandAction;

	public enum CommandAction{
		PLAY,
		STOP,
		PAUSE,
		RELOAD_EMPRESA,
		STOP_EMPRESA,
		RELOAD_FILIAL,
		STOP_FILIAL
	}

	public EntregaCommandDTO() {
	}

	/**
	 * The first argument fills entityId whatever the action targets.
	 */
	public EntregaCommandDTO(String entregaId, CommandAction commandAction) {
		this.entityId = entregaId;
		this.commandAction = commandAction;
	}

	public String getEntityId() {
		return entityId;
	}

	/**
	 * Setters return this so an instance can be built by chaining.
	 */
	public EntregaCommandDTO setEntityId(String entityId) {
		this.entityId = entityId;
		return this;
	}

	public CommandAction getCommandAction() {
		return commandAction;
	}

	public EntregaCommandDTO setCommandAction(CommandAction commandAction) {
		this.commandAction = commandAction;
		return this;
	}
}
