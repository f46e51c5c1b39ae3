/*
 * Bean pairing two string identifiers, with Lombok-generated getters and setters.
 */
package com.df.sic.task.third.ccrm.domain.entity.report;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReportWithItem {

    private String trId;

    private String tiId;

}
