/*
 * Builds lists of BaseQuery lookup parameters from patient records and from identifiers that no
 * record accounts for, and turns date strings into start-of-day or end-of-day date-time strings.
 * getUnion appends one query per patient record to the caller's list. It then appends one query
 * for each supplied identifier that matched none of those records' identifier fields. It returns
 * the same list it was given.
 */
package com.df.sic.task.third.ccrm.utils;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.LocalDateTimeUtil;

import com.df.sic.common.util.StringUtils;
import com.df.sic.common.util.date.LocalDateUtils;
import com.df.spi.hospital.domain.common.query.BaseQuery;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public class ParamUtil {
    public static List<BaseQuery> getUnion(List<BaseQuery> baseQueries, List<PatientInfoVO> patientInfoVOList, List<String> uniqueIdentication, String idCardNumber) {
        // Works on a copy so that removing matched identifiers leaves the caller's identifier list
        // untouched.
        List<String> collect = new ArrayList<>(uniqueIdentication);
        for (PatientInfoVO patientInfoVO : patientInfoVOList) {
            // An identifier is dropped as soon as it equals any of seven identifier fields of any
            // patient record, and every duplicate of it goes too.
            collect.removeIf(uniqueIdentication1 ->
                    uniqueIdentication1.equals(patientInfoVO.getPatientId())
                            || uniqueIdentication1.equals(patientInfoVO.getMedicalCardNumber())
                            || uniqueIdentication1.equals(patientInfoVO.getClinicNumber())
                            || uniqueIdentication1.equals(patientInfoVO.getAdmissionNumber())
                            || uniqueIdentication1.equals(patientInfoVO.getSocialSecurityCardNumber())
                            || uniqueIdentication1.equals(patientInfoVO.getPatientDocumentNumber())
                            || uniqueIdentication1.equals(patientInfoVO.getVisitNumber())
            );
            BaseQuery initBaseQuery = initBaseQuery(patientInfoVO);
            baseQueries.add(initBaseQuery);
        }

        // Example: identifiers [A, B] and one patient whose patientId is A give one query built
        // from the patient, then one special query for B.
        if (CollectionUtil.isNotEmpty(collect)) {
            collect.forEach(uniqueIdentication1 -> {
                BaseQuery specailBaseQuery =
                        initSpecailBaseQuery(idCardNumber, uniqueIdentication1);
                baseQueries.add(specailBaseQuery);
            });
        }
        return baseQueries;
    }

    public static BaseQuery initBaseQuery(PatientInfoVO param) {
        BaseQuery baseQuery = new BaseQuery();
        baseQuery.setIdCardNumber(param.getCredentialNumber());
        baseQuery.setAdmissionNumber(param.getAdmissionNumber());
        baseQuery.setMedicalCardNumber(param.getMedicalCardNumber());
        baseQuery.setPatientId(param.getPatientId());
        baseQuery.setRegNumber(param.getClinicNumber());
        baseQuery.setPatientDocumentNumber(param.getPatientDocumentNumber());
        baseQuery.setSocialSecurityCardNumber(param.getSocialSecurityCardNumber());
        baseQuery.setVisitNum(param.getClinicSequenceNumber());
        return baseQuery;
    }

    /**
     * Puts the same unmatched value into every identifier field, next to the given ID card number,
     * so a lookup on any one of those fields can match it.
     */
    public static BaseQuery initSpecailBaseQuery(String idCardNumber, String uniqueIdentication) {
        BaseQuery baseQuery = new BaseQuery();
        baseQuery.setIdCardNumber(idCardNumber);
        baseQuery.setAdmissionNumber(uniqueIdentication);
        baseQuery.setMedicalCardNumber(uniqueIdentication);
        baseQuery.setPatientId(uniqueIdentication);
        baseQuery.setRegNumber(uniqueIdentication);
        baseQuery.setPatientDocumentNumber(uniqueIdentication);
        baseQuery.setSocialSecurityCardNumber(uniqueIdentication);
        baseQuery.setVisitNum(uniqueIdentication);
        return baseQuery;
    }

    /**
     * A blank source (null or empty) is returned unchanged. Otherwise the parsed date is joined
     * with midnight, or with LocalTime.MAX when maxOfTheDay is true, and formatted by Hutool's
     * normal date-time pattern.
     */
    public static String LocalDateStr2LocalDateTimeStr(String source, boolean maxOfTheDay) {
        if (StringUtils.isBlank(source)) {
            return source;
        }
        LocalDate localDate = LocalDateUtils.parseDate(source);
        if (maxOfTheDay) {
            return LocalDateTimeUtil.formatNormal(LocalDateTime.of(localDate, LocalTime.MAX));
        } else {
            return LocalDateTimeUtil.formatNormal(LocalDateTime.of(localDate, LocalTime.MIN));
        }
    }
}
