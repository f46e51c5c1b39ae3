/*
 * Holds one patient's identity, contact, demographic and clinic-visit data as plain text fields,
 * each read and written through a getter and setter that store and return the value unchanged. No
 * field is parsed, validated or linked to another. Callers must therefore keep each code field and
 * its display-text partner consistent themselves. Dates, times and the two JSON columns stay in
 * whatever text form the caller supplies.
 */
package com.df.sic.task.third.ccrm.domain.entity.third;

/**
 * Has only the implicit no-argument constructor, so a new instance starts with every field null
 * until its setter runs. It defines no equals, hashCode or toString, so under equals two instances
 * holding the same values are still different objects.
 */
public class PatientsBasicInfo {

	/**
	 * Kept apart from patientId; nothing in this class assigns or derives either one from the
	 * other.
	 */
	private String id;
	/**
	 * Code and display-text pairs such as this one and medicalCardType are independent fields, so
	 * changing the code leaves the text as it was, and the same holds for every other code/text
	 * pair below.
	 */
	private String medicalCardTypeCode; // 医疗卡类型编码
	private String medicalCardType; // 医疗卡类型
	private String medicalCardNumber; // 医疗卡号
	private String clinicNumber; // 就诊卡号
	private String patientId; // 病人ID
	private String patientName; // 病人姓名
	private String genderCode; // 性别编码
	private String gender; // 性别
	/**
	 * Held as text, so a badly formed or differently formatted date is stored as given and only
	 * fails wherever some caller parses it.
	 */
	private String birthday; // 出生年月日(yyyy-MM-DD)
	private String credentialTypeCode; // 证件类型编码
	private String credentialType; // 证件类型
	/**
	 * Stored without any format check; credentialTypeCode alongside it is the only thing that says
	 * which kind of number this is.
	 */
	private String credentialNumber; // 证件号码
	private String occupationCode; // 职业编码
	private String occupation; // 职业
	private String employerOrganization; // 就业单位（学校）
	private String workAddress; // 工作地址
	private String dwellingAddress; // 现住址
	private String phone; // 联系电话
	private String clinicSequenceNumber; // 本科门诊就诊流水号
	private String registrationType; // 挂号类型
	/**
	 * The pattern has no separator between the date part and the time part, so any code that
	 * parses or builds this value must use exactly that pattern.
	 */
	private String visitTime; // 就诊时间(yyyy-MM-ddHH:mm:ss)
	private String visitDoctorCode; // 就诊医生工号
	private String visitDoctorName; // 就诊医生姓名
	private String visitDepartmentCode; // 就诊科室编码
	private String visitDepartment; // 就诊科室
	private String diagnosisName; // 主要诊断名称
	/**
	 * Free text, independent of diagnosisName; setting one never fills in the other.
	 */
	private String diagnosisType; // 疾病类型
	private String maritalStatusCode; // 婚姻状况编码
	private String maritalStatusDesc; // 婚姻状况
	private String patientDocumentNumber; // 病人档案号
	private String ethnicGroupCode; // 民族编码
	private String ethnicGroup; // 民族
	private String politicalNationCode; // 政治面貌编号
	private String politicalNationName; // 政治面貌名字
	private String educationDegree; // 文化程度
	private String familyZipCode; // 家庭住址详细地址门牌号邮政编码
	private String homeTelephone; // 家庭电话
	private String socialSecurityCardNumber; // 社保卡号码
	private String registeredAddress; // 户口地址
	private String birthplace; // 出生地点
	private String employerOrganizationZipCode; // 就业单位邮政编码
	private String employerOrganizationTelephone; // 就业单位电话
	/**
	 * Holds the serialized JSON text itself; this class neither parses nor checks it, so malformed
	 * JSON surfaces only where the string is later read and parsed.
	 */
	private String registrationInfo; // 挂号表信息的JSON串
	/**
	 * Handled like registrationInfo: raw JSON text, stored and returned exactly as given.
	 */
	private String medicalOrderInfo; // 医嘱表信息的JSON串
	
	/**
	 * Each accessor from here on returns or assigns its field directly, with no trimming,
	 * conversion or null check, so passing null to a setter clears that field.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMedicalCardTypeCode() {
		return medicalCardTypeCode;
	}
	public void setMedicalCardTypeCode(String medicalCardTypeCode) {
		this.medicalCardTypeCode = medicalCardTypeCode;
	}
	public String getMedicalCardType() {
		return medicalCardType;
	}
	public void setMedicalCardType(String medicalCardType) {
		this.medicalCardType = medicalCardType;
	}
	public String getMedicalCardNumber() {
		return medicalCardNumber;
	}
	public void setMedicalCardNumber(String medicalCardNumber) {
		this.medicalCardNumber = medicalCardNumber;
	}
	public String getClinicNumber() {
		return clinicNumber;
	}
	public void setClinicNumber(String clinicNumber) {
		this.clinicNumber = clinicNumber;
	}
	public String getPatientId() {
		return patientId;
	}
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
	public String getPatientName() {
		return patientName;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public String getGenderCode() {
		return genderCode;
	}
	public void setGenderCode(String genderCode) {
		this.genderCode = genderCode;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	/**
	 * Returns the birth date text exactly as last set, in whatever form the caller used, or null
	 * if never set.
	 */
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getCredentialTypeCode() {
		return credentialTypeCode;
	}
	public void setCredentialTypeCode(String credentialTypeCode) {
		this.credentialTypeCode = credentialTypeCode;
	}
	public String getCredentialType() {
		return credentialType;
	}
	public void setCredentialType(String credentialType) {
		this.credentialType = credentialType;
	}
	public String getCredentialNumber() {
		return credentialNumber;
	}
	public void setCredentialNumber(String credentialNumber) {
		this.credentialNumber = credentialNumber;
	}
	public String getOccupationCode() {
		return occupationCode;
	}
	public void setOccupationCode(String occupationCode) {
		this.occupationCode = occupationCode;
	}
	public String getOccupation() {
		return occupation;
	}
	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}
	public String getEmployerOrganization() {
		return employerOrganization;
	}
	public void setEmployerOrganization(String employerOrganization) {
		this.employerOrganization = employerOrganization;
	}
	public String getWorkAddress() {
		return workAddress;
	}
	public void setWorkAddress(String workAddress) {
		this.workAddress = workAddress;
	}
	public String getDwellingAddress() {
		return dwellingAddress;
	}
	public void setDwellingAddress(String dwellingAddress) {
		this.dwellingAddress = dwellingAddress;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getClinicSequenceNumber() {
		return clinicSequenceNumber;
	}
	public void setClinicSequenceNumber(String clinicSequenceNumber) {
		this.clinicSequenceNumber = clinicSequenceNumber;
	}
	public String getRegistrationType() {
		return registrationType;
	}
	public void setRegistrationType(String registrationType) {
		this.registrationType = registrationType;
	}
	/**
	 * Returns the visit time string unparsed; comparing two visits by this value only orders them
	 * correctly if both follow the same pattern.
	 */
	public String getVisitTime() {
		return visitTime;
	}
	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}
	public String getVisitDoctorCode() {
		return visitDoctorCode;
	}
	public void setVisitDoctorCode(String visitDoctorCode) {
		this.visitDoctorCode = visitDoctorCode;
	}
	public String getVisitDoctorName() {
		return visitDoctorName;
	}
	public void setVisitDoctorName(String visitDoctorName) {
		this.visitDoctorName = visitDoctorName;
	}
	public String getVisitDepartmentCode() {
		return visitDepartmentCode;
	}
	public void setVisitDepartmentCode(String visitDepartmentCode) {
		this.visitDepartmentCode = visitDepartmentCode;
	}
	public String getVisitDepartment() {
		return visitDepartment;
	}
	public void setVisitDepartment(String visitDepartment) {
		this.visitDepartment = visitDepartment;
	}
	public String getDiagnosisName() {
		return diagnosisName;
	}
	public void setDiagnosisName(String diagnosisName) {
		this.diagnosisName = diagnosisName;
	}
	public String getDiagnosisType() {
		return diagnosisType;
	}
	public void setDiagnosisType(String diagnosisType) {
		this.diagnosisType = diagnosisType;
	}
	public String getMaritalStatusCode() {
		return maritalStatusCode;
	}
	public void setMaritalStatusCode(String maritalStatusCode) {
		this.maritalStatusCode = maritalStatusCode;
	}
	/**
	 * Returns the status text, which is not derived from maritalStatusCode and may disagree with
	 * it if only one was set.
	 */
	public String getMaritalStatusDesc() {
		return maritalStatusDesc;
	}
	public void setMaritalStatusDesc(String maritalStatusDesc) {
		this.maritalStatusDesc = maritalStatusDesc;
	}
	public String getPatientDocumentNumber() {
		return patientDocumentNumber;
	}
	public void setPatientDocumentNumber(String patientDocumentNumber) {
		this.patientDocumentNumber = patientDocumentNumber;
	}
	public String getEthnicGroupCode() {
		return ethnicGroupCode;
	}
	public void setEthnicGroupCode(String ethnicGroupCode) {
		this.ethnicGroupCode = ethnicGroupCode;
	}
	public String getEthnicGroup() {
		return ethnicGroup;
	}
	public void setEthnicGroup(String ethnicGroup) {
		this.ethnicGroup = ethnicGroup;
	}
	public String getPoliticalNationCode() {
		return politicalNationCode;
	}
	public void setPoliticalNationCode(String politicalNationCode) {
		this.politicalNationCode = politicalNationCode;
	}
	public String getPoliticalNationName() {
		return politicalNationName;
	}
	public void setPoliticalNationName(String politicalNationName) {
		this.politicalNationName = politicalNationName;
	}
	public String getEducationDegree() {
		return educationDegree;
	}
	public void setEducationDegree(String educationDegree) {
		this.educationDegree = educationDegree;
	}
	public String getFamilyZipCode() {
		return familyZipCode;
	}
	public void setFamilyZipCode(String familyZipCode) {
		this.familyZipCode = familyZipCode;
	}
	public String getHomeTelephone() {
		return homeTelephone;
	}
	public void setHomeTelephone(String homeTelephone) {
		this.homeTelephone = homeTelephone;
	}
	public String getSocialSecurityCardNumber() {
		return socialSecurityCardNumber;
	}
	public void setSocialSecurityCardNumber(String socialSecurityCardNumber) {
		this.socialSecurityCardNumber = socialSecurityCardNumber;
	}
	public String getRegisteredAddress() {
		return registeredAddress;
	}
	public void setRegisteredAddress(String registeredAddress) {
		this.registeredAddress = registeredAddress;
	}
	public String getBirthplace() {
		return birthplace;
	}
	public void setBirthplace(String birthplace) {
		this.birthplace = birthplace;
	}
	public String getEmployerOrganizationZipCode() {
		return employerOrganizationZipCode;
	}
	public void setEmployerOrganizationZipCode(String employerOrganizationZipCode) {
		this.employerOrganizationZipCode = employerOrganizationZipCode;
	}
	public String getEmployerOrganizationTelephone() {
		return employerOrganizationTelephone;
	}
	public void setEmployerOrganizationTelephone(String employerOrganizationTelephone) {
		this.employerOrganizationTelephone = employerOrganizationTelephone;
	}
	/**
	 * Returns the last JSON string passed to setRegistrationInfo, or null if it was never called.
	 */
	public String getRegistrationInfo() {
		return registrationInfo;
	}
	public void setRegistrationInfo(String registrationInfo) {
		this.registrationInfo = registrationInfo;
	}
	public String getMedicalOrderInfo() {
		return medicalOrderInfo;
	}
	/**
	 * Replaces any earlier order JSON outright; nothing merges the old and new text.
	 */
	public void setMedicalOrderInfo(String medicalOrderInfo) {
		this.medicalOrderInfo = medicalOrderInfo;
	}
	
}
