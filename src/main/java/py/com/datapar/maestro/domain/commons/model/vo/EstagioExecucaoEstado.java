package py.com.datapar.maestro.domain.commons.model.vo;

/**
 * A stage whose id is below CONCLUIDA's is still open, so a cancelled stage can be started again.
 */
public enum EstagioExecucaoEstado {
    NONE(0), INICIADA(1), CANCELADA(2), CONCLUIDA(3);

    private final int id;

    EstagioExecucaoEstado(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
