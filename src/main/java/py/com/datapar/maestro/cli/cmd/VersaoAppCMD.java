/*
 * Handles the versaoapp command for application recipes: show lists the collected files, remove
 * deletes the stored APP recipe, and create builds an APP recipe from the files, has the server
 * validate it, uploads the files and then registers the recipe.
 */
package py.com.datapar.maestro.cli.cmd;

import com.beust.jcommander.Parameters;

import java.util.List;

import py.com.datapar.maestro.core.contract.rest.dto.ReceitaUploadDTO;
import py.com.datapar.maestro.domain.produto.model.Artefato;

@Parameters(separators = ":", commandNames = "versaoapp",
        commandDescription = "Artefatos de versionamento del producto (crud - VersaoAppCMD)")

public class VersaoAppCMD extends VersaoCMD {

    @Override
    protected void doShow() throws Exception {
        ReceitaArtefatoUploader uploader = createUploader(ReceitaUploadDTO.TipoConteudo.APP);
        uploader.showContent();
    }

    @Override
    protected void doRemove() throws Exception {
        removeReceita(ReceitaUploadDTO.TipoConteudo.APP);
    }

    @Override
    protected void doCreate() throws Exception {
        ReceitaArtefatoUploader uploader = createUploader(ReceitaUploadDTO.TipoConteudo.APP);
        List<Artefato> artefatoList = uploader.getArtefatosFromPacks();

        // Both the product version and the minimum database revision are set from --versao.
        ReceitaUploadDTO receita = new ReceitaUploadDTO()
                .setTipoConteudo(ReceitaUploadDTO.TipoConteudo.APP)
                .setProdutoID(produtoId)
                .setVersaoProduto(versao)
                .setRevisaoMinimaDB(versao)
                .setArtefatosApp(artefatoList);

        // Validation runs first, so a rejected recipe sends no files, and the recipe is only
        // created after every file upload returned OK.
        validaReceita(receita);
        uploader.uploadContent();
        uploadReceita(receita);
        System.out.println("[ CONCLUIDO CRIACAO RECEITA APP]\n");
    }


}
