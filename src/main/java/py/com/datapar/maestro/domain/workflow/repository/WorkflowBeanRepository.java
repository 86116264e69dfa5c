/*
 * Gives JPA persistence operations for WorkflowBean by binding the generic repository to that
 * entity class.
 */
package py.com.datapar.maestro.domain.workflow.repository;

import py.com.datapar.maestro.domain.generico.JpaRepository;
import py.com.datapar.maestro.domain.workflow.model.WorkflowBean;

public class WorkflowBeanRepository extends JpaRepository<WorkflowBean> {

	public WorkflowBeanRepository() {
		super( WorkflowBean.class );
	}
}
