/*
 * Declares a lookup that returns an Integer register status for a register number string.
 */
package com.df.sic.task.third.ccrm.service;

public interface RegisterStatusService {
    public Integer getRegisterStatusFromSIVF(String registerNo);

}
