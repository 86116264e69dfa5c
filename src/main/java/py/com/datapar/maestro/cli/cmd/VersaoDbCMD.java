/*
 * Handles the versaodb command for database recipes in the same way as the app command, but with
 * content type DB and a required changelog name that goes into the recipe.
 */
package py.com.datapar.maestro.cli.cmd;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;

import java.util.List;

import py.com.datapar.maestro.core.contract.rest.dto.ReceitaUploadDTO;
import py.com.datapar.maestro.domain.produto.model.Artefato;

@Parameters(separators = ":", commandNames = "versaodb",
        commandDescription = "Artefatos de versionamento del producto (crud - VersaoDbCMD)")

public class VersaoDbCMD extends VersaoCMD {

    /**
     * Required for every action, even show and remove, though only create puts it in the recipe.
     */
    @Parameter(names = {"--databaseChangeLog", "--cl"}, description = "databaseChangeLog da versao ex: \"Script_17.X.X.pdc\"", required = true, order = 4)
    private String databaseChangeLog;

    @Override
    protected void doShow() throws Exception {
        ReceitaArtefatoUploader uploader = createUploader(ReceitaUploadDTO.TipoConteudo.DB);
        uploader.showContent();
    }

    @Override
    protected void doRemove() throws Exception {
        removeReceita(ReceitaUploadDTO.TipoConteudo.DB);
    }

    @Override
    protected void doCreate() throws Exception {

        ReceitaArtefatoUploader uploader = createUploader(ReceitaUploadDTO.TipoConteudo.DB);
        List<Artefato> artefatoList = uploader.getArtefatosFromPacks();

        // --versao is sent as the database revision; unlike the app recipe, no product version is
        // set.
        ReceitaUploadDTO receita = new ReceitaUploadDTO()
                .setTipoConteudo(ReceitaUploadDTO.TipoConteudo.DB)
                .setProdutoID(produtoId)
                .setRevisaoBanco(versao)
                .setDatabaseChangeLog(databaseChangeLog)
                .setArtefatosDb(artefatoList);

        // Same order as the app command: validate, upload the files, then create the recipe, so a
        // rejected recipe sends no files.
        validaReceita(receita);
        uploader.uploadContent();
        uploadReceita(receita);
        System.out.println("[ CONCLUIDO CRIACAO RECEITA DB]\n");

    }
}
