/*
 * Declares an empty public class named jobs with no members.
 */
package py.com.datapar.maestro.core.jobs;

public class jobs {
}
