/*
 * Tracks product deliveries and their execution stages: it lists and sorts deliveries, finds the
 * current stage, counts target states and moves a delivery into the started state. Starting runs
 * in order: iniciaEntrega checks the stage picked by getEstagioAtualdaEntrega, merges the delivery
 * and that stage, then calls inicializaEntrega to walk contents and targets. For each target, the
 * preparaDeliveryOrder methods either reset an existing DeliveryOrder or build a new one, with one
 * DeliveryOrderAlvo per schema from getSchemasStreamByEntregaAlvo. addConteudoDbFaltante and
 * limpaConteudoSobrante only change entities in memory and leave saving to the caller; the other
 * writers merge or persist through the injected repositories.
 */
package py.com.datapar.maestro.domain.entrega.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import py.com.datapar.maestro.domain.cliente.model.ConfigSchema;
import py.com.datapar.maestro.domain.commons.model.vo.DeliveryOrderAlvoEstado;
import py.com.datapar.maestro.domain.commons.model.vo.EntregaAlvoEstado;
import py.com.datapar.maestro.domain.commons.model.vo.EntregaEstado;
import py.com.datapar.maestro.domain.commons.model.vo.EstagioExecucaoEstado;
import py.com.datapar.maestro.domain.commons.model.vo.ProductVersion;
import py.com.datapar.maestro.domain.commons.model.vo.Situation;
import py.com.datapar.maestro.domain.entrega.dto.EntregaDTO;
import py.com.datapar.maestro.domain.entrega.model.ConteudoApp;
import py.com.datapar.maestro.domain.entrega.model.ConteudoCommand;
import py.com.datapar.maestro.domain.entrega.model.ConteudoDb;
import py.com.datapar.maestro.domain.entrega.model.DeliveryOrder;
import py.com.datapar.maestro.domain.entrega.model.DeliveryOrderAlvo;
import py.com.datapar.maestro.domain.entrega.model.Entrega;
import py.com.datapar.maestro.domain.entrega.model.EntregaAlvo;
import py.com.datapar.maestro.domain.entrega.model.EstagioExecucaoEntrega;
import py.com.datapar.maestro.domain.entrega.repository.DeliveryOrderAlvoRepository;
import py.com.datapar.maestro.domain.entrega.repository.EntregaAlvoRepository;
import py.com.datapar.maestro.domain.entrega.repository.EntregaRepository;
import py.com.datapar.maestro.domain.entrega.repository.EstagioExecucaoEntregaRepository;
import py.com.datapar.maestro.domain.generico.ServiceImpl;
import py.com.datapar.maestro.domain.generico.ServiceResult;
import py.com.datapar.maestro.domain.produto.model.Artefato;
import py.com.datapar.maestro.domain.produto.model.Produto;
import py.com.datapar.maestro.domain.produto.model.ProdutoDbRevision;
import py.com.datapar.maestro.domain.workflow.model.WorkflowBean;
import py.com.datapar.maestro.lib.helper.XLambda;

@Default
public class EntregaService extends ServiceImpl<EntregaRepository, Entrega> {

	@Inject
	private EntregaRepository repository;

	@Inject
	private EstagioExecucaoEntregaRepository estagioExecucaoEntregaRepository;

	@Inject
	private EntregaAlvoRepository entregaAlvoRepository;

	@Inject
	private DeliveryOrderAlvoRepository deliveryOrderAlvoRepository;

	private Logger logger = LoggerFactory.getLogger(EntregaService.class);

	@Override
	public EntregaRepository getRepository() {
		return repository;
	}

	/**
	 * Sorts newest first by creation date; getUltimaEntrega depends on this order to return the
	 * latest match.
	 */
	@Override
	public List<Entrega> getAll() {

		return getRepository().getQuery()
				.sortedDescendingBy(entrega -> entrega.getDataCriacao())
				.toList();
	}

	/**
	 * Loads every delivery and filters in memory, so the first non-cancelled match for the product
	 * is the most recently created one; empty if the product has none.
	 */
	public Optional<Entrega> getUltimaEntrega(Produto produto) {
		String produtoId = produto.getId();
		return getAll()
				.stream()
				.filter(entrega -> entrega.getPlano().getProduto().getId().equals(produtoId))
				.filter(entrega -> entrega.getEstado() != EntregaEstado.CANCELADA)
				.findFirst();
	}

	/**
	 * Merges the artifacts of app versions and database revisions, removing duplicates by equals;
	 * other content types contribute nothing.
	 */
	public List<Artefato> getArtefatosByEntrega(Entrega entrega) {
		return entrega.getConteudos()
				.stream()
				.filter(conteudo -> conteudo instanceof ConteudoApp || conteudo instanceof ConteudoDb)
				.flatMap(conteudo -> {
					if (conteudo instanceof ConteudoApp) {
						return ((ConteudoApp) conteudo).getVersao().getArtefatos().stream();
					} else if (conteudo instanceof ConteudoDb) {
						return ((ConteudoDb) conteudo).getRevisao().getArtefatos().stream();
					}
					// The filter above already drops all other types, so this branch is not taken
					// in practice.
					return null;
				})
				.distinct()
				.collect(Collectors.toList());
	}

	/**
	 * Uses the first app content found in list order; returns "-" when the delivery has no app
	 * content.
	 */
	public String getConteudoAppInfoVersionByEntrega(Entrega entrega) {
		return entrega.getConteudos()
				.stream()
				.filter(ConteudoApp.class::isInstance)
				.map(conteudo -> ((ConteudoApp) conteudo).getVersao().getVersaoProduto().toString())
				.findFirst()
				.orElse("-");
	}

	/**
	 * Orders stages by execution order and returns the first one whose state id is below
	 * CONCLUIDA's id, falling back to the last stage. Example: stages 1, 2, 3 where only 2 and 3
	 * have ids below CONCLUIDA's returns stage 2; if none do, stage 3 is returned. Returns null
	 * when there are no stages.
	 */
	public EstagioExecucaoEntrega getEstagioAtualdaEntrega(Entrega entrega) {
		List<EstagioExecucaoEntrega> estagios = entrega.getEstagios()
				.stream()
				.sorted(Comparator.comparing(EstagioExecucaoEntrega::getOrdemExecucao))
				.collect(Collectors.toList());
		if (entrega.getEstagios().size() > 0) {
			return estagios
					.stream()
					.filter(e -> e.getEstado().getId() < EstagioExecucaoEstado.CONCLUIDA.getId())
					.findFirst()
					.orElseGet(() -> {
						return estagios.get(estagios.size() - 1);
					});
		} else {
			return null;
		}
	}

	/**
	 * Non-static inner class: with no final fields the Lombok constructor takes no arguments, but
	 * an instance still needs an enclosing EntregaService, which calculaEstatisticasDaEntrega
	 * supplies implicitly.
	 */
	@RequiredArgsConstructor
	@Getter
	@Setter
	public class EntregaEstatisticaPack {
		long total;
		long em_execucao;
		long concluidos;
		long cancelados;
		long pendentes;
	}

	/**
	 * The current stage may be null when the delivery has no stages, and the DTO keeps that null.
	 */
	public EntregaDTO getEntregaDTO(String entregaId) {
		Entrega entregaRetorno = findOne(entregaId);
		EntregaDTO entregaDTO = new EntregaDTO(entregaRetorno);
		entregaDTO.setEstagioAtual(getEstagioAtualdaEntrega(entregaRetorno));
		return entregaDTO;
	}

	/**
	 * The query returns the product's deliveries newest first; each is then loaded again by id
	 * through getEntregaDTO, so this does one extra lookup per delivery.
	 */
	public List<EntregaDTO> getEntregasDTOByProduto(Produto produto) {
		String produtoId = produto.getId();
		List<Entrega> entregas = getRepository().getQuery()
				.where(entrega -> entrega.getPlano().getProduto().getId().equals(produtoId))
				.sortedDescendingBy(entrega -> entrega.getDataCriacao())
				.collect(Collectors.toList());
		return entregas
				.stream()
				.map(e -> getEntregaDTO(e.getId()))
				.collect(Collectors.toList());
	}

	/**
	 * Returns the delivery together with an error list; an empty list means the delivery was
	 * started. Optional.get throws NoSuchElementException when the id is unknown.
	 */
	public ServiceResult<Entrega> iniciaEntrega(String entregaId) {

		// Links the stage repository to this repository's context before both merges below.
		getRepository().contextualize(estagioExecucaoEntregaRepository);

		EntregaEstado estado = EntregaEstado.INICIADA;
		ArrayList<String> errorList = new ArrayList<>();
		Entrega entrega = getById(entregaId).get();

		EstagioExecucaoEntrega estagioAtualdaEntrega = getEstagioAtualdaEntrega(entrega);
		// An entrega with no stage has nothing to start.
		if (estagioAtualdaEntrega == null) {
			errorList.add("¡Entrega sin estagios para iniciar!");
			return new ServiceResult<Entrega>(errorList, entrega);
		}

		// A stage can be started only from NONE or CANCELADA; any other state returns an error and
		// leaves everything unchanged.
		EstagioExecucaoEstado[] allowedRestartEstagio = {
				EstagioExecucaoEstado.NONE, EstagioExecucaoEstado.CANCELADA
		};

		EstagioExecucaoEstado currstateEstagio = estagioAtualdaEntrega.getEstado();

		if (!Stream.of(allowedRestartEstagio)
				.anyMatch(e -> e.equals(currstateEstagio))) {
			errorList.add("¡Estagio Entrega ya iniciada [state=" + currstateEstagio + "]!¡Esta acción no está permitida ahora !!");
				return new ServiceResult<Entrega>(errorList, entrega);
			}

			// The delivery's own state changes to INICIADA only if it is NONE or CANCELADA. For a
			// delivery already in progress, a later stage is still started without touching the
			// delivery state.
			EntregaEstado[] allowedRestart = {
					EntregaEstado.NONE, EntregaEstado.CANCELADA
			};

		EntregaEstado currstate = entrega.getEstado();

		if (Stream.of(allowedRestart)
				.anyMatch(e -> e.equals(currstate) )) {
						entrega.setEstado(estado);
             // Keeps the merged instance so the result and inicializaEntrega work on the managed
             // copy.
             entrega = repository.merge(entrega);
		}

		estagioAtualdaEntrega.setEstado(EstagioExecucaoEstado.INICIADA);
		estagioExecucaoEntregaRepository.merge(estagioAtualdaEntrega);
		inicializaEntrega(entrega);

		return new ServiceResult<Entrega>(errorList, entrega);
	}

	/**
	 * The collected list and the stream results are discarded; the calls only walk each content's
	 * artifacts and commands and each target's workflows.
	 */
	public void inicializaEntrega(Entrega entrega) {
		// percorre os conteudos para carregar artefatos e comandos
		entrega.getConteudos()
				.stream()
				.flatMap(conteudo -> {
					List<Artefato> artefatos = null;
					if (conteudo instanceof ConteudoApp) {
						artefatos = ((ConteudoApp) conteudo).getVersao().getArtefatos();
						return artefatos.stream();
					} else if (conteudo instanceof ConteudoDb) {
						artefatos = ((ConteudoDb) conteudo).getRevisao().getArtefatos();
						return artefatos.stream();
					} else if (conteudo instanceof ConteudoCommand) {
						((ConteudoCommand) conteudo).getComandos();
					}
					return new ArrayList<Artefato>().stream();
				})
				.collect(Collectors.toList());

		entrega.getEstagios().stream()
				.flatMap(estagioExecucaoEntrega -> estagioExecucaoEntrega.getAlvos().stream())
				.forEach(entregaAlvo -> {
					forceLazyWorkflowByEntregaAlvo(entregaAlvo);
				});
	}

	/**
	 * Builds a lazy stream over every branch (filial) of the target's company. It keeps active
	 * schemas whose product id matches the delivery's product ignoring case, passed through
	 * XLambda.distinctByKey on getHashCode. The stream can be consumed only once.
	 */
	public Stream<ConfigSchema> getSchemasStreamByEntregaAlvo(EntregaAlvo entregaAlvo) {
		String produtoId = entregaAlvo.getEstagio().getEntrega()
				.getPlano()
				.getProduto()
				.getId();
		Stream<ConfigSchema> configSchemaStream = entregaAlvo.getEmpresa()
				.getFiliais()
				.stream()
				.flatMap(filial -> filial.getConfigSchemas().stream())
				.filter(configSchema -> configSchema.getProduto().getId().equalsIgnoreCase(produtoId))
				.filter(configSchema -> configSchema.getSituation().equals(Situation.ATIVO))
				.filter(XLambda.distinctByKey(configSchema -> configSchema.getHashCode()));
		return configSchemaStream;
	}

	/**
	 * Runs in a transaction. A target that already has a delivery order is reset, not rebuilt:
	 * every order target goes back to NONE, the target to INICIADO, and the same order is kept.
	 */
	@Transactional
	public EntregaAlvo preparaDeliveryOrderDaEntregaAlvo(EntregaAlvo entregaAlvo) {

		if (entregaAlvo.getDeliveryOrder() != null) {
			logger.warn("ENTREGA ALVO já existe p/ {}!! Limpando alvo id {}", entregaAlvo.getEmpresa().getNome(),
					entregaAlvo.getId());
			entregaAlvo.getDeliveryOrder().getAlvos().forEach(deliveryOrderAlvo -> {
				deliveryOrderAlvo.setEstado(DeliveryOrderAlvoEstado.NONE);
			});

			entregaAlvo.setEstado(EntregaAlvoEstado.INICIADO);
			forceLazyWorkflowByEntregaAlvo(entregaAlvo);
			entregaAlvo = entregaAlvoRepository.merge(entregaAlvo);
			return entregaAlvo;
		}

		// The new order points back to this target through the literal kind "EntregaAlvo.Id" plus
		// the target id as package data.
		DeliveryOrder deliveryOrder = new DeliveryOrder()
				.empresa(entregaAlvo.getEmpresa())
				.packageKind("EntregaAlvo.Id")
				.packageData(entregaAlvo.getId());
		// One order target per schema from the filtered stream, each starting at NONE and assigned
		// to the responsible service of the schema's app service. Example: two branches sharing
		// one active schema key give a single order target.
		List<DeliveryOrderAlvo> alvos = getSchemasStreamByEntregaAlvo(entregaAlvo)
				.map(configSchema -> {
					return new DeliveryOrderAlvo()
							.configSchema(configSchema)
							.deliveryOrder(deliveryOrder)
							.estado(DeliveryOrderAlvoEstado.NONE)
							.servicoEncarregado(configSchema.getServicoAPP().getEncarregadoId());
				}).collect(Collectors.toList());
		deliveryOrder.alvos(alvos);
		entregaAlvo.setEstado(EntregaAlvoEstado.INICIADO);
		entregaAlvo.setDeliveryOrder(deliveryOrder);
		// The new order is reachable only through the target, so this merge of the target is what
		// is saved here.
		return entregaAlvoRepository.merge(entregaAlvo);
	}

	/**
	 * Optional.get throws NoSuchElementException when no target refers to the given order id.
	 */
	public EntregaAlvo getEntregaAlvoByDeliveryOrderId(String deliveryOrderId) {

		EntregaAlvo entregaAlvo = entregaAlvoRepository.getQuery()
				.where((EntregaAlvo alvo) -> alvo.getDeliveryOrder().getId().equals(deliveryOrderId))
				.findFirst()
				.get();
		return entregaAlvo;
	}

	/**
	 * Unlike the method above, this expects an existing delivery order and resets only the order
	 * target whose id matches ignoring case; the others keep their state.
	 */
	public EntregaAlvo preparaDeliveryOrderDaEntregaAlvoPorFilial(EntregaAlvo entregaAlvo, String deliveryOrderAlvoId) {
		logger.warn("ENTREGA ALVO já existe p/ {}!! Limpando deliverOrderAlvoId {}", entregaAlvo.getEmpresa().getNome(),
				deliveryOrderAlvoId);

		entregaAlvo.getDeliveryOrder()
				.getAlvos()
				.stream()
				.filter(e -> e.getId().equalsIgnoreCase(deliveryOrderAlvoId))
				.forEach(e -> e.setEstado(DeliveryOrderAlvoEstado.NONE));

		entregaAlvo.setEstado(EntregaAlvoEstado.INICIADO);
		forceLazyWorkflowByEntregaAlvo(entregaAlvo);
		entregaAlvo = entregaAlvoRepository.merge(entregaAlvo);
		return entregaAlvo;

	}

	/**
	 * A target without a delivery order is handled as having no order targets. Null workflows are
	 * skipped, and getCorrelatedId is called only for its access; its value is discarded.
	 */
	private void forceLazyWorkflowByEntregaAlvo(EntregaAlvo entregaAlvo) {
		Stream<DeliveryOrderAlvo> deliveryOrderAlvoStream = entregaAlvo.getDeliveryOrder() != null
				? entregaAlvo.getDeliveryOrder().getAlvos().stream()
				: new ArrayList<DeliveryOrderAlvo>().stream();

		List<WorkflowBean> workflowBeans = deliveryOrderAlvoStream.map(e -> e.getWorkflow())
				.collect(Collectors.toList());
		workflowBeans.forEach(workflowBean -> {
			if (workflowBean == null)
				return;
			workflowBean.getCorrelatedId();

		});
	}

	/**
	 * Adds database contents for the product revisions the client still lacks, strictly between
	 * the client's latest revision and the delivery's revision. Example: client at 1.2 and
	 * delivery at 1.5 with revisions 1.2 to 1.5 adds 1.3 and 1.4. It returns early when there is
	 * no database content or it has no revision. Only the in-memory contents list changes, and
	 * existing entries are not checked for duplicates.
	 */
	public void addConteudoDbFaltante(EntregaAlvo entregaAlvo, DeliveryOrderAlvo deliveryOrderAlvo) {
		Entrega entrega = entregaAlvo.getEstagio().getEntrega();
		ProductVersion versaoAtualCliente = new ProductVersion(deliveryOrderAlvo.getConfigSchema().getLatestDbRevision());
		Optional<ConteudoDb> conteudoDb = entrega.getConteudos().stream()
				.filter(ConteudoDb.class::isInstance)
				.map(ConteudoDb.class::cast)
				.findFirst();

		ProdutoDbRevision revisaoEntrega;
		if(!conteudoDb.isPresent() || (revisaoEntrega = conteudoDb.get().getRevisao()) == null){
			return;
		}

		ProductVersion versaoAtualizacao = revisaoEntrega.getRevisaoBanco();

		List<ConteudoDb> conteudoDbFaltante = entrega.getPlano().getProduto().getRevisoesDB()
				.stream()
				.filter(produtoDbRevision -> produtoDbRevision.getRevisaoBanco().compareTo(versaoAtualCliente) > 0)
				.filter(produtoDbRevision -> produtoDbRevision.getRevisaoBanco().compareTo(versaoAtualizacao) < 0)
				.map(produtoDbRevision -> new ConteudoDb()
						.revisao(produtoDbRevision))
				.collect(Collectors.toList());


		entrega.getConteudos().addAll(conteudoDbFaltante);
	}

	/**
	 * Runs over the contents in parallel and detaches each revision or version from its product.
	 * It also sets the artifacts' revision lists to null; content of any other type is left alone.
	 * Nothing is saved here.
	 */
	public void limpaConteudoSobrante(Entrega entrega) {
		entrega.getConteudos()
				.parallelStream()
				.forEach(conteudo -> {
					List<Artefato> artefatos = null;
					// limpa o produto e as revisoes dos artefatos
					if (conteudo instanceof ConteudoDb) {
						artefatos = ((ConteudoDb) conteudo).getRevisao().produto(null).getArtefatos();
					}
					if (conteudo instanceof ConteudoApp) {
						artefatos = ((ConteudoApp) conteudo).getVersao().produto(null).getArtefatos();
					}
					if (artefatos != null) {
						artefatos.forEach(artefato -> artefato.setDbRevisions(null).setAppRevisions(null));
					}
				});
	}

	/**
	 * Sets CANCELADA and merges; after this iniciaEntrega accepts the delivery again.
	 */
	public void cancelaEntrega(Entrega entrega) {
		entrega.setEstado(EntregaEstado.CANCELADA);
		repository.merge(entrega);
	}

	public void saveAlvosEntrega(EstagioExecucaoEntrega estagioExecucaoEntrega) {
		estagioExecucaoEntregaRepository.persist(estagioExecucaoEntrega);
	}

	/**
	 * Returns the active schemas of the same app service that share the main schema's product and
	 * company, ids compared ignoring case. The main schema is included when it is active itself.
	 */
	public List<ConfigSchema> getSchemasForUpdateByDeliveryOrderAlvo(DeliveryOrderAlvo deliveryOrderAlvo) {
		ConfigSchema mainConfigSchema = deliveryOrderAlvo.getConfigSchema();
		String produtoId = mainConfigSchema.getProduto().getId();
		String empresaId = mainConfigSchema.getFilial().getEmpresa().getId();
		List<ConfigSchema> configSchemaList = mainConfigSchema.getServicoAPP().getConfigSchema()
				.stream()
				.filter(configSchema -> configSchema.getProduto().getId().equalsIgnoreCase(produtoId))
				.filter(configSchema -> configSchema.getFilial().getEmpresa().getId().equalsIgnoreCase(empresaId))
				.filter(configSchema -> configSchema.getSituation().equals(Situation.ATIVO))
				.collect(Collectors.toList());

		return configSchemaList;
	}

	/**
	 * Picks the company's target with the latest scheduled date for the given product; empty when
	 * there is none.
	 */
	public Optional<EntregaAlvo> getLastEntregaAlvoByEmpresa(String empresaId, String produtoId) {

		Optional<EntregaAlvo> entregaAlvoOptional = entregaAlvoRepository.getQuery()
				.where(entregaAlvo -> entregaAlvo.getEmpresa().getId().equals(empresaId))
				.where(entregaAlvo -> entregaAlvo.getEstagio().getEntrega().getPlano().getProduto().getId().equals(produtoId))
				.sortedDescendingBy(entregaAlvo -> entregaAlvo.getDataAgendamento())
				.findFirst();

		return entregaAlvoOptional;
	}

	/**
	 * Returns an empty string instead of an id when the company has no target for the product.
	 */
	public String getLastEntregaIdByEmpresa(String empresaId, String produtoId) {
		Optional<EntregaAlvo> entregaAlvoOptional = getLastEntregaAlvoByEmpresa(empresaId, produtoId);
		if (!entregaAlvoOptional.isPresent()) {
			return "";
		}
		return entregaAlvoOptional.get().getEstagio().getEntrega().getId();
	}

	/**
	 * Counts targets across all stages. Pending is whatever is not running, finished or cancelled.
	 * Example: 10 targets with 2 running, 5 finished and 1 cancelled gives 2 pending.
	 */
	public EntregaEstatisticaPack calculaEstatisticasDaEntrega(Entrega entrega) {
		List<EntregaAlvo> alvos = entrega.getEstagios()
				.stream()
				.flatMap(estagio -> estagio.getAlvos().stream())
				.collect(Collectors.toList());

		EntregaEstatisticaPack estatisticaPack = new EntregaEstatisticaPack();
		estatisticaPack.setTotal(alvos.size());
		estatisticaPack.setEm_execucao(alvos.stream().filter(e -> e.getEstado().equals(EntregaAlvoEstado.EM_EXECUCAO)).count());
		estatisticaPack.setConcluidos(alvos.stream().filter(e -> e.getEstado().equals(EntregaAlvoEstado.CONCLUIDA)).count());
		estatisticaPack.setCancelados(alvos.stream().filter(e -> e.getEstado().equals(EntregaAlvoEstado.CANCELADA)).count());
		estatisticaPack.setPendentes(
				estatisticaPack.total - (estatisticaPack.em_execucao + estatisticaPack.concluidos + estatisticaPack.cancelados));
		return estatisticaPack;
	}
}
