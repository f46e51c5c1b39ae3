// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.enums;

/**
 * 医院
 */
public class HospitalEnum {

    public enum HOSPITAL_INFO {
        /** 宁波妇女儿童医院 */
        NBFNETYY("100021"),
        /** 100065 */
        TYZXYY("100065");

        private final String hospitalCode;

        HOSPITAL_INFO(String hospitalCode) {
            this.hospitalCode = hospitalCode;
        }

        public String getHospitalCode() {
            return hospitalCode;
        }
    }
}
