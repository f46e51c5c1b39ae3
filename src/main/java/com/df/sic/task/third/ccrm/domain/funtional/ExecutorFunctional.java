/*
 * Single-method callback that runs a block of work and may throw any checked exception.
 */
package com.df.sic.task.third.ccrm.domain.funtional;

@FunctionalInterface
public interface ExecutorFunctional {
	
	void execute() throws Exception;
}
