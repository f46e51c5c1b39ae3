/*
 * Request body holding a list of prescription entries, each pairing sivf and his prescription
 * numbers and sub numbers with a status name; Lombok generates the accessors.
 */
package com.df.sic.task.third.ccrm.controller.hosp.req;

import java.util.List;

import lombok.Data;

@Data
public class PrescriptionRequest {
    private List<ProjectInfo> projectInfo;

    @Data
    public static class ProjectInfo {
        private String sivfPrescriptionNo;

        private String hisPrescriptionNo;

        private String sivfPresSubNo;

        private String hisPresSubNo;

        private String statusName;
    }
}
