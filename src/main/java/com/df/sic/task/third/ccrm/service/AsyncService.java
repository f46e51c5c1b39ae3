/*
 * Declares one method, executeAsync, which takes an ExecutorFunctional and may throw any checked
 * Exception.
 */
package com.df.sic.task.third.ccrm.service;

import com.df.sic.task.third.ccrm.domain.funtional.ExecutorFunctional;

public interface AsyncService {
    void executeAsync(ExecutorFunctional executorFunctional) throws Exception;
}
