/*
 * Handles one queued data message: it loads the stored response XML by the message's database id,
 * parses it with the hospital's parser for the message type, and saves the result. For patient
 * base data, only the first parsed patient is saved. LIS and PACS reports get per-hospital
 * handling, are saved to the middle-platform DB, and are batch-inserted into CCRM when the message
 * targets that system. Medication advice and medical examination records are saved one at a time
 * through the HIS service. After a LIS save, the stored last-report time is moved forward for data
 * that is not pushed, and any exception makes the call report false.
 */
package com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.H100019;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONUtil;

import com.df.sic.task.third.ccrm.domain.dao.dfsic.AssociatedTimeMapper;
import com.df.sic.task.third.ccrm.domain.entity.AssociatedTime;
import com.df.sic.task.third.ccrm.domain.entity.CCRMPatientInfo;
import com.df.sic.task.third.ccrm.domain.entity.CHKITMDATA;
import com.df.sic.task.third.ccrm.domain.entity.CHKLSTDATA;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.enums.DataGetMethodEnum;
import com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.AbstractDataMsgProcesser;
import com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.CommonDataMsgProcesser;
import com.df.sic.task.third.ccrm.service.AssociatedTimeService;
import com.df.sic.task.third.ccrm.service.his.HisService;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.df.spi.hospital.util.ApiUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class H100019DataMsgProcesser extends AbstractDataMsgProcesser {

	@Autowired
	private AssociatedTimeMapper associatedTimeMapper;

	@Autowired
	private InterfaceConfigUtil interfaceConfigUtil;

	@Autowired
	private HisService hisService;

	/**
	 * Parses report time strings in updateLastReportTime, so those strings must match this exact
	 * pattern or parsing throws.
	 */
	private final static DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	@Autowired
	private AssociatedTimeService associatedTimeService;

	/**
	 * Switches the timing logs on; if the property is absent, it defaults to false and no timing
	 * lines are written.
	 */
	@Value("${dfinfo.log.isLogTime:false}")
	private Boolean isLogTime;

	/** 日志处理组件 */
	private static final Logger log = LoggerFactory.getLogger(CommonDataMsgProcesser.class);

	/**
	 * Returns true once the branch for the message type finishes, and false if any step throws; a
	 * HIS_REGISTER message or an unmatched type does nothing and still returns true.
	 */
	@Override
	public boolean process(DataQueueMessageDTO dto) {
		long startTime = System.currentTimeMillis();
		// The whole flow sits in one try, so a failure in parsing, lookup or saving stops the
		// remaining steps, including the last-report time update.
		try {
//			获取接口返回报文xml
			String respondXml = saveDataReceiveMapper.queryReturnXmlById(dto.getDbId());
//			判断数据类型，不同数据类型进行不同操作
			long hisStartTime = System.currentTimeMillis();
			long parseHsiTime =System.currentTimeMillis();
			// The type code is compared against each enum code in turn, and only the first
			// matching branch runs.
			if (DataTypeEnum.HIS_BASE.getCode().equals(dto.getType())){
				List<PatientInfoVO> patientInfoVOS = ApiUtils.getMqDataParser(hospitalCode).parseHisBaseReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.HIS_BASE.getCode()));
				if (isLogTime){
					log.info("处理耗时^HIS_BASE解析LIS数据,耗时:{}",System.currentTimeMillis() - parseHsiTime);
				}
				// Only the first parsed patient is saved; any further entries in the list are
				// ignored.
				savePatientService.SavePatientController(patientInfoVOS.get(0));
				if (isLogTime){
					log.info("处理耗时^HIS_BASE处理HIS_BASE数据类型,总共耗时:{}",System.currentTimeMillis() - hisStartTime);
				}
			}else if (!DataTypeEnum.HIS_REGISTER.getCode().equals(dto.getType())){
//				调用对应数据类型处理，有需求在这添加
//			解析数据并存到本地和CCRM DB
				if (DataTypeEnum.LIS.getCode().equals(dto.getType())){
					long totalLisTime = System.currentTimeMillis();
					// These lists are passed to every per-report save and then to the CCRM batch
					// insert, so one batch covers all reports in the message.
					ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
					ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
//					解析LIS数据
					long parseTime = System.currentTimeMillis();
					List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parseLisReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
					if (isLogTime){
						log.info("处理耗时^LIS解析LIS数据,耗时:{}",System.currentTimeMillis() - parseTime);
					}
//					给commonLisReportVOS每一项的reportResultList赋值inspectionReportId;
					if (CollectionUtil.isNotEmpty(commonLisReportVOS)){
						for (CommonLisReportVO commonLisReport : commonLisReportVOS) {
							List<CommonLisReportVO.LisReportResultVO> reportResultList = commonLisReport.getReportResultList();
							if (CollectionUtil.isNotEmpty(reportResultList)){
								for (CommonLisReportVO.LisReportResultVO reportResult : reportResultList) {
									// Copies each report's id onto its result rows, so every row
									// carries its parent report id before it is saved.
									reportResult.setInspectionReportId(commonLisReport.getInspectionReportId());
								}
							}
						}
					}
					log.info("数据{}",commonLisReportVOS.size());
//					获取CCRMPatientInfo
					long ccrmInfoTime = System.currentTimeMillis();
					// The patient info is looked up once from the first report's patient id and
					// shared by every report in this message.
					CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
					if (isLogTime){
						log.info("处理耗时^LIS准备ccrm参数,耗时:{}",System.currentTimeMillis() - ccrmInfoTime);
					}
					log.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
//					遍历所有commonLisReportVOS对象保存到中台DB
					long saveDfsicDbTime = System.currentTimeMillis();
					if (CollectionUtil.isNotEmpty(commonLisReportVOS)){
						commonLisReportVOS.forEach(commonReport -> {
//							处理医院定制化（不同医院定制化处理方式）
							processCommonLisVO(commonReport, dto);
							saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
						});
					}
					if (isLogTime){
						log.info("处理耗时^LIS保存数据到中台,耗时:{}",System.currentTimeMillis() - saveDfsicDbTime);
					}
					long saveCCRMDbTime = System.currentTimeMillis();
					// The CCRM insert runs only when the message's system name equals the CCRM
					// code; otherwise data goes to the middle-platform DB alone.
					if (DFSystemEnum.CCRM.getCode().equals(dto.getSystemName())){
//					批量插入至CCRM DB
						savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
					}
					if (isLogTime){
						log.info("处理耗时^LIS保存数据到CCRM,耗时:{}",System.currentTimeMillis() - saveCCRMDbTime);
					}
//					修改中台最后报告时间;
					long updateDfsicTime = System.currentTimeMillis();
					// This runs after both saves, so the stored time advances only when saving
					// succeeded; an exception above skips it.
					updateLastReportTime(commonLisReportVOS, dto);
					if (isLogTime){
						log.info("处理耗时^LIS修改中台最后报告时间,耗时:{}",System.currentTimeMillis() - updateDfsicTime);
					}
					if (isLogTime){
						log.info("处理耗时^LIS处理LIS数据类型,总共耗时:{}",System.currentTimeMillis() - totalLisTime);
					}
				}else if (DataTypeEnum.HIS_MEDICATION_ADVICE.getCode().equals(dto.getType())){
					List<MedicationAdviceVO> medicationAdviceVOS = new ArrayList<>();
					// Parsed records are copied into a new list and saved one by one, so a failure
					// part way leaves the earlier records saved.
					medicationAdviceVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseMedicationAdviceInfo(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
					for (int i = 0; i < medicationAdviceVOS.size(); i++) {
						MedicationAdviceVO medicationAdviceVO = medicationAdviceVOS.get(i);
						hisService.saveMedicationAdviceInfo(medicationAdviceVO);
					}
				}else if (DataTypeEnum.HIS_MEDICAL_EXAMINATION.getCode().equals(dto.getType())){
					List<MedicalExaminationVO> medicalExaminationVOS = new ArrayList<>();
					medicalExaminationVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseMedicalExaminationInfo(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
					for (int i = 0; i < medicalExaminationVOS.size(); i++) {
						hisService.saveMedicalExaminationInfo(medicalExaminationVOS.get(i));
					}
				}else if (DataTypeEnum.PACS.getCode().equals(dto.getType())){
					// PACS follows the same parse, customize, save and CCRM steps as LIS but does
					// not update the last-report time.
					ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
					ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
//					解析PACS数据
					List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parsePacsReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
//					获取CCRMPatientInfo
					CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
					log.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
					if (CollectionUtil.isNotEmpty(commonLisReportVOS)){
						commonLisReportVOS.forEach(commonReport -> {
//							处理医院定制化（不同医院定制化处理方式）
							processCommonLisVO(commonReport, dto);
							saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
						});
					}
					if (DFSystemEnum.CCRM.getCode().equals(dto.getSystemName())){
//					批量插入至CCRM DB
						savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
					}
				}
			}
		}catch (Exception e){
			// The exception is logged and turned into false, and the total-time log below is
			// skipped.
			log.error("错误",e);
			return false;
		}
		if (isLogTime){
			log.info("处理耗时^处理数据类型:{},总共耗时:{}",dto.getType(),System.currentTimeMillis() - startTime);
		}
		return true;
	}

	/**
	 * 当前忽略入参，始终返回空字符串
	 */
	public static String dateformate(String date) {
		StringBuffer stringBuffer = new StringBuffer();
		return stringBuffer.toString();
	}

	/**
	 * 更新中台最后一次报告时间
	 */
	private void updateLastReportTime(List<CommonLisReportVO> commonLisReportVOS, DataQueueMessageDTO dto) {
		// Pushed data types keep no last-report time, so the method returns before touching
		// associated_time.
		if (DataGetMethodEnum.PUSH.getCode().equals(interfaceConfigUtil.dateGetMethdoByDataType(dto.getType()))){
			return;
		}
		// Report times are compared as strings; with the fixed-width pattern, text order matches
		// time order, and null times sort lowest so they are never chosen while any time is
		// present.
		CommonLisReportVO vo = commonLisReportVOS.stream().max(Comparator.comparing(CommonLisReportVO::getInspectionReportTime, Comparator.nullsFirst(Comparator.naturalOrder()))).get();
		LocalDateTime maxReportTime = LocalDateTime.parse(vo.getInspectionReportTime(), TIME_FORMATTER);
//		获取唯一标识
		String uniqueIdentifier = interfaceConfigUtil.getUniqueIdentifierByInterfaceParam(dto.getType(), vo);
//		更新中台最后一次有效报告时间
		AssociatedTime associatedTime = associatedTimeMapper.queryByDataTypeAndCredentialNumberAndUniqueIdentifier(dto.getType(), vo.getIdCardNumber(), uniqueIdentifier);
		// With no row for this type, id card and unique identifier, a new one is created holding
		// the newest report time.
		if (associatedTime == null){
//			未查到最新时间则新增一条数据
			associatedTime = associatedTimeService.init(vo.getIdCardNumber(), uniqueIdentifier, dto.getType(), maxReportTime);
			log.info("associated_time`表新增:{}条数据",associatedTimeMapper.insert(associatedTime));
		}else {
			LocalDateTime lastReportTime = DateUtil.toLocalDateTime(associatedTime.getReportTime());
			// An existing time is overwritten only by a strictly later report time or when it is
			// empty, so an equal or older batch leaves it unchanged.
			if (lastReportTime == null ||maxReportTime.isAfter(lastReportTime)){
				log.info("`associated_time`表成功更新:{}条数据",associatedTimeMapper.updateReportTime(dto.getType(), vo.getIdCardNumber(), uniqueIdentifier, maxReportTime));
				associatedTimeMapper.updateReportTime(dto.getType(), dto.getIdCardNumber(), dto.getMedicalCardNumber(), maxReportTime);
			}
		}
	}

}
