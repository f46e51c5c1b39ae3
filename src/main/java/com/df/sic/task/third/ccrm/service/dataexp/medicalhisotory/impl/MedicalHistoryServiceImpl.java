/*
 * Serves read-only medical history data for treatment cycles, using four mappers, and streams
 * stored files back over HTTP. A credential-number lookup goes from patient rows, to each
 * patient's cycles, to each cycle's record, and then to each cycle's data rows. The JSON payload
 * of each data row is parsed into one typed object per module. A cycle-number lookup first
 * translates an external cycle number through the middle table, can keep only the rows of one
 * module, and returns the parsed objects keyed by module name. A file request must be a relative
 * name that stays below the base directory before its bytes are copied into the response.
 */
package com.df.sic.task.third.ccrm.service.dataexp.medicalhisotory.impl;

import cn.hutool.json.JSONUtil;

import com.df.sic.common.util.JsonUtils;
import com.df.sic.task.third.ccrm.domain.dao.dataexp.CmiddleMapper;
import com.df.sic.task.third.ccrm.domain.dao.dataexp.CycleMapper;
import com.df.sic.task.third.ccrm.domain.dao.dataexp.ImpdataMapper;
import com.df.sic.task.third.ccrm.domain.dao.dataexp.PatientBaseInfoA1Mapper;
import com.df.sic.task.third.ccrm.service.dataexp.medicalhisotory.MedicalHistoryService;
import com.df.spi.hospital.domain.common.vo.medicalhistory.MedicalHistoryVO;
import com.df.spi.hospital.domain.common.vo.medicalhistory.PatientBaseInfoA1VO;
import com.df.spi.hospital.domain.common.vo.medicalhistory.cycle.CycleVO;
import com.df.spi.hospital.domain.common.vo.medicalhistory.cycle.SearchCycleVO;
import com.df.spi.hospital.domain.common.vo.medicalhistory.datainfo.DataInfoVO;
import com.df.spi.hospital.domain.common.vo.medicalhistory.json.d0insemination.D0InseminationJsonObj;
import com.df.spi.hospital.domain.common.vo.medicalhistory.json.embryoculture.EmbryoCultureJsonObj;
import com.df.spi.hospital.domain.common.vo.medicalhistory.json.followup.FollowUpJsonObj;
import com.df.spi.hospital.domain.common.vo.medicalhistory.json.monitoring.MonitoringJsonObj;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class MedicalHistoryServiceImpl implements MedicalHistoryService {

    private static final Logger log = LoggerFactory.getLogger(MedicalHistoryServiceImpl.class);

    /**
     * Prefix for every file read by getFileInfo, taken from the file.path property with a built-in
     * default. The file name is appended to it by plain string concatenation, so the value must
     * end with a path separator.
     */
    @Value("${file.path:D:\\DF\\}")
    private String basePath;

    /**
     * Gives the full cycle record for a cycle number and the list of cycles for a patient.
     */
    @Autowired
    private CycleMapper cycleMapper;

    /**
     * Gives the data rows (module, file type, file name, JSON payload) for a cycle number; both
     * history queries use it.
     */
    @Autowired
    private ImpdataMapper impdataMapper;

    /**
     * Translates an external registration cycle number into the internal cycle number that the
     * data rows use.
     */
    @Autowired
    private CmiddleMapper cmiddleMapper;

    /**
     * Resolves a credential number to zero or more patient rows.
     */
    @Autowired
    private PatientBaseInfoA1Mapper patientBaseInfoA1Mapper;

    // 根据周期号查询CycleVO
    @Override
    public CycleVO getCycleVOByCycleNumber(String cycleNumber) {
        // Called once for each cycle number found for a patient in
        // queryMedicalHistoryByCredentialNumber.
        CycleVO cycleVO = cycleMapper.queryCycleVOByCycleNumber(cycleNumber);
        return cycleVO;
    }

    // 根据周期号查询DataInfoVO
    @Override
    public List<DataInfoVO> queryDataInfoVOByCycleNumber(String cycleNumber) {
        // Shared by queryImpDataByCycleNumber and populateMedicalHistory, which both parse these
        // rows by module.
        List<DataInfoVO> dataInfoVOS = impdataMapper.queryDataInfoVOsByCycleNumber(cycleNumber);
        return dataInfoVOS;
    }

    // 根据文件名把对应的文件流写入流中
    @Override
    public void getFileInfo(HttpServletResponse response, String fileName) {
        // Refuses absolute names and names that climb above basePath before any file is opened. A
        // refused request only logs a warning and writes nothing to the response.
        if (!isWithinBasePath(fileName)) {
            log.warn("读取文件失败 文件名为 {}", fileName);
            return;
        }
        File file = new File(basePath + fileName);

        FileInputStream fileInputStream = null;
        try {
            // A missing or unreadable file throws FileNotFoundException, which is an IOException,
            // so it ends in the catch below with only a warning.
            fileInputStream = new FileInputStream(file);
            ServletOutputStream outputStream = response.getOutputStream();
            // Copies in 1024-byte chunks and writes only the count that read reports; -1 marks end
            // of file. For example, a 2500-byte file goes out as 1024, 1024 and 452 bytes.
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = fileInputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
            // Pushes buffered bytes to the client. Only the input stream is closed below.
            outputStream.flush();
        } catch (IOException e) {
            log.warn("读取文件失败 文件名为 {}", fileName);
        } finally {
            try {
                // Still null when the FileInputStream constructor failed, so there is nothing to
                // close.
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                log.warn("文件流关闭失败 文件名为 {}", fileName);
            }
        }
    }

    // 文件名必须是基础路径下的相对路径
    private static boolean isWithinBasePath(String fileName) {
        if (fileName == null) {
            return true;
        }
        try {
            // normalize folds "." and "name/.." pairs first. So "a/../../x" becomes "../x" and is
            // refused, while "a/../x" becomes "x" and passes. startsWith compares whole name
            // elements, so a first element such as "..x" does not count as a climb.
            Path path = Paths.get(fileName).normalize();
            // A non-null root marks an absolute or rooted name, which is refused.
            return path.getRoot() == null && !path.startsWith("..");
        } catch (InvalidPathException e) {
            // Strings the platform cannot parse as a path, such as one holding a NUL character,
            // are refused.
            return false;
        }
    }

    // 根据证件号查询病历信息
    @Override
    public List<MedicalHistoryVO> queryMedicalHistoryByCredentialNumber(String credentialNumber) {

        // 根据证件号查询对应的 patientId
        List<PatientBaseInfoA1VO> patients = patientBaseInfoA1Mapper.queryPatientBaseInfoA1VOByCredentialNumber(credentialNumber);

        // 根据 patientId 查询所有的周期信息
        List<SearchCycleVO> searchCycleVOS = new ArrayList<SearchCycleVO>();
        // Cycles are appended patient by patient, so the list keeps the mapper order of patients
        // and then of their cycles. When no patient matches, the result is an empty list.
        patients.forEach(patient -> searchCycleVOS.addAll(cycleMapper.querySearchCycleVOsByPatientId(patient.getPatientId())));
        List<CycleVO> cycleVOS = new ArrayList<>();

        // 查询所有周期号对应的周期信息
        searchCycleVOS.forEach(searchCycleVO -> {
            // Each cycle number costs its own query.
            CycleVO cycleVOByCycleNumber = this.getCycleVOByCycleNumber(searchCycleVO.getCycleNumber());
            cycleVOS.add(cycleVOByCycleNumber);
        });

        // 把查询到的接口信息进行补充
        List<MedicalHistoryVO> result = populateMedicalHistory(cycleVOS);

        return result;
    }

    // 根据周期号 查询周期信息
    @Override
    public HashMap<String, Object> queryImpDataByCycleNumber(String cycleNumber, String module) {

        // 根据 his 系统的周期号查询对应的周期号
        // TODO 从医保接口获取周期号
        String realCycleNumber = cmiddleMapper.queryC0001ByREGCOD(cycleNumber);

        HashMap<String, Object> result = new HashMap<>();

        // Rows are read with the translated number, not with the number passed in.
        List<DataInfoVO> dataInfoVOS = this.queryDataInfoVOByCycleNumber(realCycleNumber);

        // A null or empty module keeps rows of all modules. A value other than the four known
        // names also leaves the list unfiltered.
        if (StringUtils.isNotEmpty(module)) {
            switch (module) {
                case "D0授精记录":
                    dataInfoVOS = dataInfoVOS.stream().filter(dataInfoVO -> "D0授精记录".equals(dataInfoVO.getModule())).collect(Collectors.toList());
                    break;
                case "胚胎培养记录":
                    dataInfoVOS = dataInfoVOS.stream().filter(dataInfoVO -> "胚胎培养记录".equals(dataInfoVO.getModule())).collect(Collectors.toList());
                    break;
                case "随访":
                    dataInfoVOS = dataInfoVOS.stream().filter(dataInfoVO -> "随访".equals(dataInfoVO.getModule())).collect(Collectors.toList());
                    break;
                case "监测记录":
                    dataInfoVOS = dataInfoVOS.stream().filter(dataInfoVO -> "监测记录".equals(dataInfoVO.getModule())).collect(Collectors.toList());
                    break;
                default:
                    break;
            }
        }

        // The parsed objects come back keyed by module name.
        result = processDataInfoList(dataInfoVOS);

        return result;
    }

    // 根据 dataInfoVO 组装前端需要的数据
    private HashMap<String, Object> processDataInfoList(List<DataInfoVO> dataInfoVOS) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        // When several rows share a module, the later row overwrites the earlier one in the map,
        // so the last row in mapper order wins.
        for (int j = 0; j < dataInfoVOS.size(); j++) {
            DataInfoVO dataInfoVO = dataInfoVOS.get(j);
            String moduleInDB = dataInfoVO.getModule();
            String fileType = dataInfoVO.getFileType();
            String fileName = dataInfoVO.getFileName();
            String jsonData = dataInfoVO.getJsonData();
            // A row whose module matches none of the four names is skipped and adds no key.
            switch (moduleInDB) {
                case "D0授精记录":
                    D0InseminationJsonObj d0InseminationJsonObj =
                            JsonUtils.toBean(jsonData, D0InseminationJsonObj.class);
                    // File type and file name come from the row's own columns and are set on the
                    // object after parsing.
                    d0InseminationJsonObj.setFileType(fileType);
                    d0InseminationJsonObj.setFileName(fileName);
                    result.put(moduleInDB, d0InseminationJsonObj);
                    break;
                case "胚胎培养记录":
                    // This branch and the next two parse with Hutool JSONUtil, while the D0 branch
                    // uses JsonUtils.
                    EmbryoCultureJsonObj embryoCultureJsonObj = JSONUtil.toBean(jsonData, EmbryoCultureJsonObj.class);
                    embryoCultureJsonObj.setFileType(fileType);
                    embryoCultureJsonObj.setFileName(fileName);
                    result.put(moduleInDB, embryoCultureJsonObj);
                    break;
                case "随访":
                    FollowUpJsonObj followUpJsonObj = JSONUtil.toBean(jsonData, FollowUpJsonObj.class);
                    followUpJsonObj.setFileType(fileType);
                    followUpJsonObj.setFileName(fileName);
                    result.put(moduleInDB, followUpJsonObj);
                    break;
                case "监测记录":
                    MonitoringJsonObj monitoringJsonObj = JSONUtil.toBean(jsonData, MonitoringJsonObj.class);
                    monitoringJsonObj.setFileType(fileType);
                    monitoringJsonObj.setFileName(fileName);
                    result.put(moduleInDB, monitoringJsonObj);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    // 根据传进来的周期信息 补充 medicalHistoryVO s
    private List<MedicalHistoryVO> populateMedicalHistory(List<CycleVO> cycleVOS) {
        List<MedicalHistoryVO> result = new ArrayList<MedicalHistoryVO>();
        // Each input cycle yields exactly one MedicalHistoryVO, in input order. A cycle with no
        // data rows still adds one, with none of the four module setters called.
        for (int i = 0; i < cycleVOS.size(); i++) {
            CycleVO cycleVO = cycleVOS.get(i);
            String cycleNumber = cycleVO.getCycleNumber();
            // 查询周期号对应的周期信息
            List<DataInfoVO> dataInfoVOS = this.queryDataInfoVOByCycleNumber(cycleNumber);
            // 封装 JsonObj
            MedicalHistoryVO medicalHistoryVO = new MedicalHistoryVO();
            // A later row for the same module replaces the object set from an earlier one.
            for (int j = 0; j < dataInfoVOS.size(); j++) {
                DataInfoVO dataInfoVO = dataInfoVOS.get(j);
                String module = dataInfoVO.getModule();
                String fileType = dataInfoVO.getFileType();
                String fileName = dataInfoVO.getFileName();
                String jsonData = dataInfoVO.getJsonData();
                // Unknown module names are skipped, leaving that cycle's object unchanged.
                switch (module) {
                    case "D0授精记录":
                        D0InseminationJsonObj d0InseminationJsonObj =
                                JsonUtils.toBean(jsonData, D0InseminationJsonObj.class);
                        d0InseminationJsonObj.setFileType(fileType);
                        d0InseminationJsonObj.setFileName(fileName);
                        medicalHistoryVO.setD0InseminationJsonObj(d0InseminationJsonObj);
                        break;
                    case "胚胎培养记录":
                        EmbryoCultureJsonObj embryoCultureJsonObj = JsonUtils.toBean(jsonData, EmbryoCultureJsonObj.class);
                        embryoCultureJsonObj.setFileType(fileType);
                        embryoCultureJsonObj.setFileName(fileName);
                        medicalHistoryVO.setEmbryoCultureJsonObj(embryoCultureJsonObj);
                        break;
                    case "随访":
                        FollowUpJsonObj followUpJsonObj = JsonUtils.toBean(jsonData, FollowUpJsonObj.class);
                        followUpJsonObj.setFileType(fileType);
                        followUpJsonObj.setFileName(fileName);
                        medicalHistoryVO.setFollowUpJsonObj(followUpJsonObj);
                        break;
                    case "监测记录":
                        MonitoringJsonObj monitoringJsonObj = JsonUtils.toBean(jsonData, MonitoringJsonObj.class);
                        monitoringJsonObj.setFileType(fileType);
                        monitoringJsonObj.setFileName(fileName);
                        medicalHistoryVO.setMonitoringJsonObj(monitoringJsonObj);
                        break;
                    default:
                        break;
                }
            }
            result.add(medicalHistoryVO);
        }
        return result;
    }

}
