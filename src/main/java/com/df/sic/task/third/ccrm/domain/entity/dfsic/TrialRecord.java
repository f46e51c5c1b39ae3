/*
 * Holds one patient record as a mutable bean. Lombok's @Data generates getters, setters, equals,
 * hashCode and toString for every field, and Jackson renders the Date fields using the @JsonFormat
 * patterns in GMT+8. Repeated cycle details sit in nested lists of IVF and Hcg entries, next to
 * flat top-level fields of the same kind, and nothing keeps the two in step.
 */
package com.df.sic.task.third.ccrm.domain.entity.dfsic;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class TrialRecord {
    private Integer id;
    private String femaleName;
    private String phone;
    private String medicalCardNumber;
    private String maleMedicalCardNumber;
    private String medicalRecord;
    private String maleName;
    /**
     * Declared as String, so it keeps whatever text it was given rather than a parsed date.
     */
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private String femaleBirthDate;
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private Date lastMenstrualPeriod;
    private String infertilityType;
    private String infertilityYears;
    private Integer g;
    private Integer p;
    private String fallopianTubeFactors;
    private String semenStatus;
    private String otherFactors;
    private String isMaleFactors;
    private String maleFactors;
    private String hepatitisB;
    private String hepatitisBDna;
    private String hepatitisC;
    private String vaginitisBacterial;
    private String vaginitisTrichomonas;
    private String vaginitisFungal;
    private String vaginitisOther;
    private Integer ivfCount;
    private Integer iuiCount;
    private String patientRecordNumber;
    private Integer leftFollicleLarge;
    private Integer leftFollicleMedium;
    private Integer leftFollicleSmall;
    private Integer rightFollicleLarge;
    private Integer rightFollicleMedium;
    private Integer rightFollicleSmall;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createdAt;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date updatedAt;
    /**
     * Retrieval date and time are separate free-text strings, so sorting or arithmetic on them
     * needs parsing first.
     */
    private String eggRetrievalDate;
    private String eggRetrievalTime;
    private String fertilizationMethod;
    private String fertilizationMethod1;
    private Integer eggRetrievalCount;
    private Integer twoPnCount;
    private String phValue;
    private String concentration;
    private String survivalRate;
    private String vitalityA;
    private String vitalityB;
    private String vitalityC;
    private String vitalityD;
    private String semenReportingTime;
    private Integer embryoTransferCount;
    private String embryoTransferEvaluation;
    private String relevantTechnique;
    private String remark;
    private String positiveFeature;
    /**
     * Both lists use the IVF element type, so only the list an entry is in tells the two kinds
     * apart. With no initializer, each list is null until set.
     */
    private List<IVF> ivfs;
    private List<IVF> iuis;

    /**
     * These flat fields hold a single hCG date and time, while hcgs can hold several, and each can
     * be set without the other.
     */
    private String hCGDate;
    private String hCGTime;
    private String hCGTimePeriod;

    private String sequenceNumber;
    private List<Hcg> hcgs;

    @Data
    public static class Hcg{
        private String hCGDate;
        private String hCGTime;

    }

    /**
     * Repeats some top-level fields for one entry and adds mii, which the top level does not have.
     */
    @Data
    public static class IVF{
        @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
        private Date lastMenstrualPeriod;
        private String eggRetrievalDate;
        private String eggRetrievalTime;
        private String fertilizationMethod;
        private Integer eggRetrievalCount;
        private Integer twoPnCount;
        private Integer mii;
        private Integer embryoTransferCount;
        private String embryoTransferEvaluation;
        private String fertilizationMethod1;
    }
}
