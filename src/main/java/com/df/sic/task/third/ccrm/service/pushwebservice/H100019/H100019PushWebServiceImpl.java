/*
 * A SOAP endpoint for pushed hospital messages, each keyed by an action code. Query actions answer
 * from the freeze-info mapper. The other actions store the payload as DataReceive rows and, on
 * most paths, announce each stored row on a message queue. PatientRegistry is the single
 * dispatcher: query actions cut one tag out of the raw text by string splitting, while the rest
 * parse the XML into an H100019Response and hand the raw or Base64-decoded content to currentcy,
 * currentcyOperation or handleMedication. getAllRegisterDocumentRt turns each CACERT row into a
 * document plus a sign-log XML, which is stored Base64-encoded under a fresh UUID key that the
 * document's SignXMLPath points to.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100019;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.XmlUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.nacos.common.utils.UuidUtils;
import com.df.sic.common.util.date.DateUtils;
import com.df.sic.task.third.ccrm.config.SpringBootBeanAutowiringSupport;
import com.df.sic.task.third.ccrm.domain.dao.ccrm.CCRMFreezeInfoMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SignXmlMapper;
import com.df.sic.task.third.ccrm.domain.entity.CACERT;
import com.df.sic.task.third.ccrm.domain.entity.dfsic.SignXml;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.ccrm.CCRMService;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100019.paperless.BodyResponse;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100019.paperless.PatientEntry;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100019.paperless.RegisterDcumentResponse;
import com.df.sic.task.third.ccrm.utils.CreateIdByUUID;
import com.df.sic.task.third.ccrm.utils.CreateInformation;
import com.df.spi.hospital.api.impl.H100019.H100019Response;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.jws.WebParam;
import javax.jws.WebService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@WebService
@Component
public class H100019PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H100019PushWebService {
    private static final Logger logger = LoggerFactory.getLogger(H100019PushWebServiceImpl.class);

    /**
     * Failure reply for the query actions; {msg} is replaced with the reason. Here resultflag 0
     * means failure, while the storing methods pass resultCode "0" for success to
     * CreateInformation.
     */
    private static final String FAIL_RESPONSE = "<resultflag>0</resultflag>\n" +
            "    <resultmsg>{msg}</resultmsg>";

    /**
     * Success reply for the card queries; {regcod} is replaced by the concatenated
     * QRYMEDCARDLIST_REGCOD lines, so they end up inside the medcard element.
     */
    private static final String SUCCESS_RESPONSE = "" +
            "    <resultflag>1</resultflag>\n" +
            "    <resultmsg>成功</resultmsg>\n" +
            "    <medcard>\n" +
            "{regcod}" +
            "    </medcard>";

    /**
     * One line per registration code; a list of "A" and "B" yields two relprimary lines appended
     * in list order.
     */
    private static final String QRYMEDCARDLIST_REGCOD = "        <relprimary>{regcod}</relprimary>\n";

    /*
    * 医院代码
    * */
    @Value("${hospital.code}")
    private String hospitalCode;
    @Autowired
    private DocumentTypeProperties documentTypeProperties;

    /**
     * Defaults to RS.DF when the property is absent, and is written into both the sign-log XML and
     * the RegisterDocumentRt reply.
     */
    @Value("${dfinfo.sgin.businessSysCode:RS.DF}")
    private String businessSysCode;
    /**
     * Template whose brace placeholders generatorXml replaces one by one; a configured template
     * with any other placeholder keeps that text literally.
     */
    @Value("${dfinfo.h100019.signXmlTemplate:" +
            "<SignLogs>\n" +
            "<BusinessSysCode>{BusinessSysCode}</BusinessSysCode>\n" +
            "<PATPatientID>{PATPatientID}</PATPatientID>\n" +
            "<PAADMVisitNumber>{PAADMVisitNumber}</PAADMVisitNumber>\n" +
            "<DocumentType>{DocumentType}</DocumentType>\n" +
            "<DocumentTitle>{DocumentTitle}</DocumentTitle>\n" +
            "<DocumentID>{DocumentID}</DocumentID>\n" +
            "<SignRecord>\n" +
            "<PlainData>{PlainData}</PlainData>\n" +
            "<Algorithm>{Algorithm}</Algorithm>\n" +
            "<PlainDataDigest>{PlainDataDigest}</PlainDataDigest>\n" +
            "<SignAlg>{SignAlg}</SignAlg>\n" +
            "<SignData>{SignData}</SignData>\n" +
            "<TimeStampData>{TimeStampData}</TimeStampData>\n" +
            "<SignTimeStamp>{SignTimeStamp}</SignTimeStamp>\n" +
            "<Certification>{Certification}</Certification>\n" +
            "<SignDate>{SignDate}</SignDate>\n" +
            "<SignTime>{SignTime}</SignTime>\n" +
            "<SignUserName>{SignUserName}</SignUserName>\n" +
            "<SignType>{SignType}</SignType>\n" +
            "</SignRecord>\n" +
            "</SignLogs>" +
            "}")
    private String signXmlTemplate;

    /**
     * Base prefixed to PDF file names by getPdfPath for both DocumentPath and the sign-log
     * PlainData.
     */
    @Value("${dfinfo.h100019.pdfUrl:http://203.0.113.10:25925/CA}")
    private String pdfUrl;

    @Autowired
    private SignXmlMapper signXmlMapper;

    @Autowired
    private CCRMFreezeInfoMapper ccrmFreezeInfoMapper;

    @Autowired
    SaveDataReceiveMapper saveDataReceiveMapper;
    @Autowired
    private CCRMService ccrmService;

    @Autowired
    WebServiceWithMQServiceImpl webServiceWithMQService;

    @Override
    public String PatientRegistry(String action, String message) {
        logger.debug("收到推送消息^action:{},message:{}", action, message);
        // For MES0297 the patient number is the text between the first patno tags. If a tag is
        // absent the split index throws, the catch leaves patno empty, and qryMedCardListByPatNo
        // answers with a failure reply.
        if ("MES0297".equals(action)) {
            String patno = "";
            try {
                patno = message.split("<patno>")[1].split("</patno>")[0];
            } catch (Exception e) {
            }
            return qryMedCardListByPatNo(patno);
        }
        // Each date is extracted independently, so a message with startdt but no enddt still
        // passes the start date with an empty end date to the mapper.
        if ("MES0298".equals(action)) {
            String startDate = "";
            String endDate = "";
            try {
                startDate = message.split("<startdt>")[1].split("</startdt>")[0];
                endDate = message.split("<enddt>")[1].split("</enddt>")[0];
            } catch (Exception e) {
            }
            return qryMedCardListByOutDate(startDate, endDate);
        }
        // A missing relprimary tag leaves an empty string, which getMedCardXml rejects with a
        // failure reply.
        if ("MES0299".equals(action)) {
            String relprimary = "";
            try {
                relprimary = message.split("<relprimary>")[1].split("</relprimary>")[0];
            } catch (Exception e) {
            }
            return getMedCardXml(relprimary);
        }

        String type = "";
        String messageContent = "";
        // The id is generated before any branch so that the stored row and the queue message share
        // it as dbId.
        DataReceive file = new DataReceive();
        //生成DataReceive的id主键
        file.setId(CreateIdByUUID.createId());

        String base64String = "";

        message.replace("<![CDATA[","").replace("]]>","");
        // Parsing runs for every non-query action, including MES0001 and MES0008, although only
        // MES0022 and the final fallback read the parsed fields.
        H100019Response parse = BeanUtil.mapToBean(XmlUtil.xmlToMap(message.trim()), H100019Response.class, true);

        /*
        * 当节点编码等于MES0001时为基础信息表
        * */
        if (StringUtils.isNotBlank(action) && action.equals("MES0001")){
            //基础
            file.setType(DataTypeEnum.HIS_BASE.getCode());
            // MES0001 stores the raw message text as the base-information record and queues it
            // with type HIS_BASE.
            type = file.getType();

            messageContent = currentcyOperation(file,type,message);
            return messageContent;
        }

        /*
        * 当节点编码等于MES0008时为医嘱信息表
        * */
        if (StringUtils.isNotBlank(action) && action.equals("MES0008")){
            //医嘱
            type = file.getType();
            // handleMedication does not use the type argument; it sets HIS_MEDICAL_EXAMINATION or
            // HIS_MEDICATION_ADVICE separately for each order.
            messageContent = handleMedication(file,type,message);
            return messageContent;
        }

        /*
        * 当节点编码等于MES0022时为文档类型信息表
        *
        * 01001:检验
        * 02001,02002,02003,02004:影像
        * */
        if (StringUtils.isNotBlank(action) && action.equals("MES0022")){
            //文档类型
            file.setType(DataTypeEnum.LIS.getCode());
            type = file.getType();
            // Code 01001 routes to LIS and codes 02001 to 02004 route to PACS. Any other code
            // leaves the type as LIS and falls through to the final currentcy call.
            String documentType = parse.Body.RegisterDocumentRt.DocumentType;
            if (documentType.equals("01001")){
                //检验
                file.setType(DataTypeEnum.LIS.getCode());
                // The MIME decoder tolerates line breaks inside the Base64 text; the decoded bytes
                // become a String using the platform default charset.
                base64String = new String(Base64.getMimeDecoder().decode(parse.Body.RegisterDocumentRt.DocumentContent.trim()));

                return currentcyOperation(file, file.getType(), base64String);
            }
            if (documentType.equals("02001")||documentType.equals("02002")||
                    documentType.equals("02003")||documentType.equals("02004")){
                //影像
                file.setType(DataTypeEnum.PACS.getCode());
                base64String = new String(Base64.getMimeDecoder().decode(parse.Body.RegisterDocumentRt.DocumentContent.trim()));

                return currentcyOperation(file, file.getType(), base64String);
            }
        }

        // Reached by any action not handled above and by MES0022 with an unlisted document type;
        // currentcy stores the row but sends no queue message.
        base64String = new String(Base64.getMimeDecoder().decode(parse.Body.RegisterDocumentRt.DocumentContent.trim()));

        return currentcy(file, file.getType(), base64String);
    }

    @Override
    public BodyResponse getAllRegisterDocumentRt(@WebParam(name = "request") PatientEntry entry) {
        // Clearing the visit number before the lookup means getAllCACERT receives an empty visit
        // number, and the reply echoes it back empty.
        entry.setPAADMVisitNumber("");
        RegisterDcumentResponse.RegisterDocumentRt registerDocumentRt = selectAllRegisterDocumentRt(entry);
        RegisterDcumentResponse registerDcumentResponse = new RegisterDcumentResponse();
        registerDcumentResponse.setRegisterDocumentRt(registerDocumentRt);
        // The reply always carries code 1 with the success text, even when no certificate rows
        // exist and only the placeholder document is returned.
        registerDcumentResponse.setResultContent("成功");
        registerDcumentResponse.setResultCode("1");


        BodyResponse bodyResponse = new BodyResponse();
        bodyResponse.setRegisterDcumentResponse(registerDcumentResponse);
        return bodyResponse;
    }

    /**
     * @描述 通过病人ID查询挂号ID
     */

    @Override
    public String qryMedCardListByPatNo(String patno) {
        // Each returned string is a registration code that becomes one relprimary line.
        List<String> regcodList = ccrmFreezeInfoMapper.qryMedCardListByPatNo(patno);
        // The blank check comes before the result check, so an empty patno gets the parameter
        // message whatever the mapper returned. CollectionUtils.isEmpty also treats a null list as
        // empty.
        if(StringUtils.isEmpty(patno)){
            logger.info("qryMedCardListByPatNo fail^patno:{}",patno);
            return FAIL_RESPONSE.replace("{msg}", "patno不能为空");
        }else if(CollectionUtils.isEmpty(regcodList)){
            logger.info("qryMedCardListByPatNo fail^msg:{}","查询结果为空");
            return FAIL_RESPONSE.replace("{msg}", "该patno查询结果为空");
        }else{
            logger.info("qryMedCardListByPatNo successful^patno:{}, reglistSize:{}", patno, regcodList.size());
            StringBuilder regcodBuilder = new StringBuilder();
            regcodList.forEach(regcod -> regcodBuilder.append(QRYMEDCARDLIST_REGCOD
                    .replace("{regcod}", regcod)));
            return SUCCESS_RESPONSE
                    .replace("{regcod}", regcodBuilder.toString());
        }
    }

    @Override
    public String qryMedCardListByOutDate(String startDate, String endDate) {
        // Unlike the patient-number query, an empty list is not an error here; it yields a success
        // reply with an empty medcard element.
        List<String> regcodList = ccrmFreezeInfoMapper.qryMedCardListByOutDate(startDate, endDate);
        logger.info("qryMedCardListByPatNo successful^startDate:{}, endDate:{}, reglistSize:{}", startDate, endDate, regcodList.size());
        StringBuilder regcodBuilder = new StringBuilder();
        regcodList.forEach(regcod -> regcodBuilder.append(QRYMEDCARDLIST_REGCOD
                .replace("{regcod}", regcod)));
        return SUCCESS_RESPONSE
                .replace("{regcod}", regcodBuilder.toString());
    }

    @Override
    public String getMedCardXml(String relprimary) {
        // These locals shadow the class constants with the same text, so the replies match those
        // of the other two queries.
        String FAIL_RESPONSE= "<resultflag>0</resultflag>\n" +
                "    <resultmsg>{msg}</resultmsg>";

        String SUCCESS_RESPON = "    <resultflag>1</resultflag>\n" +
                "    <resultmsg>成功</resultmsg>\n" +
                "    <medcard>\n"+
                "{regcod}" +
                "    </medcard>";
        if(StringUtils.isEmpty(relprimary)){
            return FAIL_RESPONSE.replace("{msg}","参数不能为空");
        }
        // Only the first record is rendered; any further matches for the same relprimary are
        // ignored.
        List<MedCardInfo> medCardInfoList = ccrmFreezeInfoMapper.getMedCardXml(relprimary);
        if (medCardInfoList.size() == 0){
            return FAIL_RESPONSE.replace("{msg}", "暂无数据");
        }
        String data = getMedCardResponse(medCardInfoList.get(0));
        return SUCCESS_RESPON.replace("{regcod}", data);
    }

    /**
     * Reflection turns every declared field into an element named after the field, for example a
     * field patno holding "123" becomes <patno>123</patno>, and null becomes an empty element.
     * Each field must hold a String, because the cast is outside the IllegalAccessException catch.
     * getDeclaredFields does not promise any particular order, so the element order is not
     * guaranteed.
     */
    private String getMedCardResponse(MedCardInfo medCardInfo){
        Field[] declaredFields = medCardInfo.getClass().getDeclaredFields();
        StringBuilder response = new StringBuilder();
        for (int i = 0; i < declaredFields.length; i++) {
            Field declaredField = declaredFields[i];
            declaredField.setAccessible(true);
            String obj = null;
            try {
                obj = (String) declaredField.get(medCardInfo);
            } catch (IllegalAccessException e) {
            }
            response.append("<").append(declaredField.getName()).append(">");
            response.append(obj == null ? "" : obj);
            response.append("</").append(declaredField.getName()).append(">");
        }
        return response.toString();
    }

    /**
     * The row is inserted even when the message is blank; only ResponseContent is skipped then.
     * The type argument is unused, and any insert count other than 1 switches the reply to code 1
     * and the failure text.
     */
    private String currentcy(DataReceive dataReceive, String type, String message) {

        String resultCode = "0";
        String resultContent = "成功";
        String responseBody = "";

        if (StringUtils.isNotBlank(message)) {
            dataReceive.setResponseContent(message);
        }
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setHospitalCode(hospitalCode);
        //保存文件内容
        int insertNum = saveDataReceiveMapper.insertData(dataReceive);
        if (1 != insertNum) {
            resultContent = "失败";
            resultCode = "1";
        }

        responseBody = CreateInformation.setResponseMessage(resultCode, resultContent);
        return responseBody;
    }

    /**
     * Content is stored only when the message is not blank, but the reply is built and the queue
     * message is sent in either case, carrying dataReceive's id and the given type.
     */
    public String currentcyOperation(DataReceive dataReceive, String type, String message) {

        String resultCode = "0";
        String resultContent = "成功";
        String responseBody = "";

        //如果文件内容不为空,则赋值给实体类
        if (StringUtils.isNotBlank(message)) {
            dataReceive.setResponseContent(message);
            dataReceive.setCreateTime(new Date());
            dataReceive.setUpdateTime(new Date());
            dataReceive.setHospitalCode(hospitalCode);
            //保存文件内容
            int insertNum = saveDataReceiveMapper.insertData(dataReceive);
            if (1 != insertNum) {
                resultContent = "失败";
                resultCode = "1";
            }
        }

        responseBody = CreateInformation.setResponseMessage(resultCode, resultContent);
        DataQueueMessageDTO dto = new DataQueueMessageDTO();
        dto.setDbId(dataReceive.getId());
        dto.setSystemName(DFSystemEnum.CCRM.getCode());
        dto.setType(type);
        // The DTO is serialised to JSON with its dbId, systemName and type, and handed to the MQ
        // service as one string.
        String toMqMessage = JSONArray.toJSON(dto).toString();
        webServiceWithMQService.webServiceSendMqMessage(toMqMessage);
        return responseBody;
    }


    /**
     * The message must contain PATPatientID and OEORIInfoList tags, otherwise the split index
     * throws out of this method. Splitting on the closing OEORIInfo tag keeps each order's opening
     * tag, so "<OEORIInfo>a</OEORIInfo><OEORIInfo>b</OEORIInfo>" yields "<OEORIInfo>a" and
     * "<OEORIInfo>b". Trailing empty strings are dropped by String.split, and whitespace-only
     * pieces are skipped below.
     */
    public String handleMedication(DataReceive dataReceive, String type, String message) {

        String resultCode = "0";
        String resultContent = "成功";
        String patientId = message.split("<PATPatientID>")[1].split("</PATPatientID>")[0];
        message = message.split("<OEORIInfoList>")[1].split("</OEORIInfoList>")[0];
        String[] split = message.split("</OEORIInfo>");
        String responseBody = "";

        for (String s : split) {
            //循环向表中增加数据
            dataReceive.setId(CreateIdByUUID.createId());
            if (StringUtils.isBlank(s)) {
                continue;
            }
            //如果文件内容不为空,则赋值给实体类
            if (StringUtils.isNotBlank(s)) {
                //检查
                if (s.contains("<OEORIClassDesc>检查</OEORIClassDesc>")) {
                    dataReceive.setType(DataTypeEnum.HIS_MEDICAL_EXAMINATION.getCode());
                } else {
                    //医嘱
                    dataReceive.setType(DataTypeEnum.HIS_MEDICATION_ADVICE.getCode());
                }
                // The patient id is appended to each order and the closing tag that the split
                // removed is restored, for example
                // "<OEORIInfo>a<PATPatientID>P1</PATPatientID></OEORIInfo>".
                dataReceive.setResponseContent(s + "<PATPatientID>" + patientId + "</PATPatientID></OEORIInfo>");
                dataReceive.setCreateTime(new Date());
                dataReceive.setUpdateTime(new Date());
                dataReceive.setHospitalCode(hospitalCode);

                //保存文件内容
                int insertNum = saveDataReceiveMapper.insertData(dataReceive);
                // One failed insert turns the whole reply into a failure, but later orders are
                // still inserted and queued.
                if (1 != insertNum) {
                    resultContent = "失败";
                    resultCode = "1";
                }

                DataQueueMessageDTO dto = new DataQueueMessageDTO();
                dto.setDbId(dataReceive.getId());
                dto.setSystemName(DFSystemEnum.CCRM.getCode());
                dto.setType(dataReceive.getType());
                String toMqMessage = JSONArray.toJSON(dto).toString();
                webServiceWithMQService.webServiceSendMqMessage(toMqMessage);
            }
        }

        responseBody = CreateInformation.setResponseMessage(resultCode, resultContent);
        return responseBody;
    }

    /**
     * The map step records each SignXml in signXmlList as a side effect of the sequential stream.
     * The UUID key ties the stored XML to the document's SignXMLPath. Encoding and inserting
     * happen only after every document is built.
     */
    private RegisterDcumentResponse.RegisterDocumentRt selectAllRegisterDocumentRt(PatientEntry entry) {
        List<CACERT> allCACERT = ccrmService.getAllCACERT(entry.getPATPatientID(), entry.getPAADMVisitNumber());
        List<SignXml> signXmlList = new ArrayList<>();
        List<RegisterDcumentResponse.Document> documentList = allCACERT
                .stream()
                .map(cacert -> {
                    String xml = generatorXml(cacert, entry);
                    String key = UuidUtils.generateUuid();
                    SignXml signXml = SignXml.builder()
                            .key(key)
                            .xml(xml)
                            .build();
                    signXmlList.add(signXml);
                    RegisterDcumentResponse.Document document = generatorDocument(cacert, entry);
                    document.setSignXMLPath(documentTypeProperties.getSignXMLPath() + "/" + key);
                    return document;
                })
                .collect(Collectors.toList());
        signXmlList.stream().forEach(signXml -> {
            // The XML is stored Base64-encoded from its platform-default-charset bytes, not as
            // plain text.
            signXml.setXml(Base64.getEncoder().encodeToString(signXml.getXml().getBytes()));
            signXmlMapper.insert(signXml);
        });


        /*
        填充document
         */
        RegisterDcumentResponse.RegisterDocumentRt registerDocumentRt = new RegisterDcumentResponse.RegisterDocumentRt();
        // With no certificate rows, one placeholder document with all fields empty is returned,
        // yet DocumentCount still reports documentList's size, which is "0".
        if (documentList.size() != 0) {
            registerDocumentRt.setDocument(documentList);
        } else {
            registerDocumentRt.setDocument(Arrays.asList(generatorDefaultDocument()));
        }
        registerDocumentRt.setBusinessSysCode(businessSysCode);
        registerDocumentRt.setDocumentCount(documentList.size() + "");
        registerDocumentRt.setPaadmVisitNumber(entry.getPAADMVisitNumber());
        registerDocumentRt.setPatPatientID(entry.getPATPatientID());
        return registerDocumentRt;
    }

    private RegisterDcumentResponse.Document generatorDefaultDocument() {
        RegisterDcumentResponse.Document document = new RegisterDcumentResponse.Document();
        document.setDocumentType("");
        document.setDocumentTitle("");
        document.setRisExamID("");
        document.setSpecimenID("");
        document.setOeoriOrderItemID("");
        document.setDocumentID("");
        document.setDocumentContent("");
        document.setDocumentPath("");
        document.setHappenDate("");
        document.setHappenTime("");
        document.setUpdateUserCode("");
        document.setUpdateUserDesc("");
        document.setUpdateDate("");
        document.setUpdateTime("");
        document.setFileDate("");
        document.setFileTime("");
        document.setSignXMLPath("");
        return document;
    }

    /**
     * DocumentID joins REGCOD and PRTCOD with an underscore, for example R1 and P2 give R1_P2. The
     * happen, update and file date and time all come from CRETIM.
     */
    private RegisterDcumentResponse.Document generatorDocument(CACERT cacert, PatientEntry entry) {
        RegisterDcumentResponse.Document document = new RegisterDcumentResponse.Document();
        document.setDocumentType(getDocumentType(cacert.getPRTINS()));
        document.setDocumentTitle(cacert.getPRTINS());
        document.setDocumentID(cacert.getREGCOD() + "_" + cacert.getPRTCOD());
        document.setDocumentPath(getPdfPath(cacert.getPDFNAM()));
        document.setHappenDate(getDate(cacert.getCRETIM()));
        document.setHappenTime(getTime(cacert.getCRETIM()));
        document.setUpdateUserCode(cacert.getCREMAN());
        document.setUpdateUserDesc(cacert.getCERT_MAN());
        document.setUpdateDate(getDate(cacert.getCRETIM()));
        document.setUpdateTime(getTime(cacert.getCRETIM()));
        document.setFileDate(getDate(cacert.getCRETIM()));
        document.setFileTime(getTime(cacert.getCRETIM()));

        return document;
    }

    /**
     * DocumentID and SignAlg are always left empty, CACCON fills both PlainDataDigest and
     * TimeStampData, and defaultString turns any null value into an empty string.
     */
    private String generatorXml(CACERT cacert, PatientEntry entry) {
        String xmlTemplate = signXmlTemplate.replace("{BusinessSysCode}", businessSysCode);
        xmlTemplate = xmlTemplate.replace("{PATPatientID}", StringUtils.defaultString(entry.getPATPatientID()));
        xmlTemplate = xmlTemplate.replace("{PAADMVisitNumber}", StringUtils.defaultString(entry.getPAADMVisitNumber()));
        xmlTemplate = xmlTemplate.replace("{DocumentType}", StringUtils.defaultString(getDocumentType(cacert.getPRTINS())));
        xmlTemplate = xmlTemplate.replace("{DocumentTitle}", StringUtils.defaultString(cacert.getPRTINS()));
        xmlTemplate = xmlTemplate.replace("{DocumentID}", "");
        xmlTemplate = xmlTemplate.replace("{PlainData}", StringUtils.defaultString(getPdfPath(cacert.getPDFNAM())));
        xmlTemplate = xmlTemplate.replace("{Algorithm}", "MD5");
        xmlTemplate = xmlTemplate.replace("{PlainDataDigest}", StringUtils.defaultString(cacert.getCACCON()));
        xmlTemplate = xmlTemplate.replace("{SignAlg}", "");
        xmlTemplate = xmlTemplate.replace("{SignData}", StringUtils.defaultString(cacert.getCASIGN()));
        xmlTemplate = xmlTemplate.replace("{TimeStampData}", StringUtils.defaultString(cacert.getCACCON()));
        xmlTemplate = xmlTemplate.replace("{SignTimeStamp}", StringUtils.defaultString(cacert.getTIMSIG()));
        xmlTemplate = xmlTemplate.replace("{Certification}", StringUtils.defaultString(cacert.getCACERT()));
        xmlTemplate = xmlTemplate.replace("{SignDate}", StringUtils.defaultString(getDate(cacert.getCRETIM())));
        xmlTemplate = xmlTemplate.replace("{SignTime}", StringUtils.defaultString(getTime(cacert.getCRETIM())));
        xmlTemplate = xmlTemplate.replace("{SignUserName}", StringUtils.defaultString(cacert.getCERT_MAN()));
        xmlTemplate = xmlTemplate.replace("{SignType}", "数据签名");
        return xmlTemplate;
    }

    /**
     * Prints an empty line, since defaultString maps null to the given empty default.
     */
    public static void main(String[] args) {
        String s = null;
        String a = "slkjdfoisfd";
        System.out.println(StringUtils.defaultString(s,""));
    }


    /**
     * Looks PRTINS up in the configured document-type map; an unmapped title gives null, which
     * generatorDocument stores as is and generatorXml turns into an empty string.
     */
    private String getDocumentType(String prtins) {
        return documentTypeProperties.getDocumentTypeMap().get(prtins);
    }

    private String getDate(Date cretim) {
        return DateUtils.formatDate(cretim);
    }

    private String getTime(Date cretim) {
        return DateUtils.formatTime(cretim);
    }

    /**
     * Joins the base URL and file name with a slash; a null name becomes the literal text null
     * through string concatenation.
     */
    private String getPdfPath(String pdfName) {
        return pdfUrl + "/" + pdfName;
    }
}
