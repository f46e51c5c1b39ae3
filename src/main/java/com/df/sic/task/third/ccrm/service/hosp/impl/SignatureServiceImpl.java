/*
 * Calls a remote e-signature HTTP API for four operations: uploading a file to be signed, creating
 * a sign flow, querying a flow, and starting a flow to obtain a signing URL. The upload is a
 * RestTemplate multipart POST whose XML reply is unmarshalled by getResponseData. The other three
 * calls send JSON through HTTPHelper, with headers from getHeader, which signs a canonical string
 * with HMAC-SHA256 keyed by appKey and adds a Base64 MD5 of the body. Every URL is host plus a
 * configured path. Flow paths have their {flowId} placeholder replaced before both signing and
 * sending, so the signed path matches the requested one.
 */
package com.df.sic.task.third.ccrm.service.hosp.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.nacos.common.codec.Base64;
import com.df.sic.task.third.ccrm.domain.entity.hosp.SignFlowFileDTO;
import com.df.sic.task.third.ccrm.domain.entity.hosp.SignRequest;
import com.df.sic.task.third.ccrm.domain.entity.hosp.SignatureResponse;
import com.df.sic.task.third.ccrm.domain.entity.hosp.SignatureThirdResponse;
import com.df.sic.task.third.ccrm.domain.entity.hosp.StartSignFlowDTO;
import com.df.sic.task.third.ccrm.service.hosp.SignatureService;
import com.df.spi.hospital.util.HTTPHelper;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.LinkedHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

@Service
public class SignatureServiceImpl implements SignatureService {
    private static final Logger log = LoggerFactory.getLogger(SignatureServiceImpl.class);

    /**
     * Defaults to empty when the property is unset; sent as a header on every signed call, while
     * appKey below is only used as the HMAC secret and never sent.
     */
    @Value("${dfinfo.signature.appId:}")
    private String appId;

    @Value("${dfinfo.signature.appKey:}")
    private String appKey;

    /**
     * Prefixed to each configured path below to form the full request URL, so it must not end with
     * a slash if the paths start with one.
     */
    @Value("${dfinfo.signature.host:}")
    private String host;

    @Value("${dfinfo.signature.signFilesUrl:}")
    private String signFilesUrl;

    @Value("${dfinfo.signature.signflowsUrl:}")
    private String signflowsUrl;

    /**
     * This path and getSignflowsUrl must contain the literal {flowId}, which each call replaces
     * with its flow id.
     */
    @Value("${dfinfo.signature.startSignflowsUrl:}")
    private String startSignflowsUrl;

    @Value("${dfinfo.signature.getSignflowsUrl:}")
    private String getSignflowsUrl;

    /**
     * The upload is sent without the signed headers from getHeader, unlike the other three calls.
     * Code 0 in the XML reply gives success with the file UUID, or an empty string when the reply
     * has no data element; any other code, or a reply that cannot be parsed, gives failure.
     */
    @Override
    public SignatureResponse signFiles(MultipartFile file, String fileThirdPartyId, String signContentType) {
        Path tempFile = null;
        SignatureResponse signatureResponse=new SignatureResponse();
        try {
            //1.上传文件写入临时文件
            tempFile= Files.createTempFile("sign_"+System.currentTimeMillis(),"_"+file.getOriginalFilename());
            file.transferTo(tempFile.toFile());
            //2.参数设置
            String apiUrl = "/v1/signFiles";// 待请求接口的URI
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);
            MultiValueMap<String, Object> body =new LinkedMultiValueMap<>();
            body.add("file", new FileSystemResource(tempFile.toFile()));
            // Null optional fields are left out of the form entirely rather than sent as empty
            // parts.
            if (fileThirdPartyId!=null) {
                body.add("fileThirdPartyId", fileThirdPartyId);
            }
            if (signContentType!=null) {
                body.add("signContentType", signContentType);
            }

            //3.发起请求
            HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(body, headers);
            RestTemplate restTemplate = new RestTemplate();
            // With RestTemplate's default error handler a 4xx or 5xx status throws, so such
            // replies land in the catch below and the exception text becomes the failure message.
            ResponseEntity<String> responseEntity = restTemplate.exchange(host + signFilesUrl, HttpMethod.POST, requestEntity, String.class);

            //4.响应结果并解析
            SignatureThirdResponse responseData=getResponseData(responseEntity.getBody());
            // responseData is null when getResponseData could not unmarshal the body; that case
            // gives failure with an empty message.
            if (responseData!=null&&0==responseData.getCode()) {
                signatureResponse.setSuccess(true);
                signatureResponse.setFileUuid(responseData.getData()==null?"":responseData.getData().getFileUuid());
            }else {
                signatureResponse.setSuccess(false);
                signatureResponse.setMessage(responseData==null?"":responseData.getMessage());
            }
        }catch (Exception e) {
            e.printStackTrace();
            log.error("调用待签文件上传失败^msg:{},err:{}",e.getMessage(),e.getStackTrace());
            signatureResponse.setSuccess(false);
            signatureResponse.setMessage(e.getMessage());
            return signatureResponse;
        }finally {
            // An IOException on deletion is swallowed, so cleanup cannot replace the result
            // already built, including on the early return from the catch.
            try {
                if (tempFile != null) {
                    Files.deleteIfExists(tempFile);
                }
            } catch (IOException e) {

            }
        }
        return signatureResponse;
    }

    /**
     * The request is serialised once, and the same string is both hashed into Content-MD5 and
     * posted, keeping header and body consistent. Transport errors and parse errors both become
     * failure responses; success needs code 0 and reads data.flowId.
     */
    @Override
    public SignatureResponse signflows(SignRequest request) {
        log.debug("调用创建签署流程（正常流程）^patient:{}",JSON.toJSONString(request));
        //1.获取请求体 + 请求头
        String body=JSON.toJSONString(request);
        LinkedHashMap<String, String> header = getHeader(body,signflowsUrl);
        //2.发起请求
        String result="";
        SignatureResponse signatureResponse=new SignatureResponse();
        try {
            result = HTTPHelper.sendPOST(host + signflowsUrl,body, header, "UTF-8");
        } catch (Exception e) {
            log.error("调用创建签署流程（正常流程）失败^msg:{},err:{}",e.getMessage(),e.getStackTrace());
            signatureResponse.setSuccess(false);
            signatureResponse.setMessage(e.getMessage());
            return signatureResponse;
        }
        //3.解析返回信息
        try {
            JSONObject jsonObject = JSON.parseObject(result);
            // If the reply has no code, fastjson's getInteger returns null and unboxing throws;
            // the catch turns that into a failure carrying the exception message.
            if (jsonObject.getInteger("code")==0) {
                String flowId = jsonObject.getJSONObject("data").getString("flowId");
                signatureResponse.setSuccess(true);
                signatureResponse.setFlowId(flowId);
            }else {
                signatureResponse.setSuccess(false);
                signatureResponse.setMessage(jsonObject.getString("message"));
            }
        } catch (Exception e) {
            log.error("调用创建签署流程（正常流程）解析返回信息失败^msg:{},err:{}",e.getMessage(),e.getStackTrace());
            signatureResponse.setSuccess(false);
            signatureResponse.setMessage(e.getMessage());
        }
        return signatureResponse;
    }

    /**
     * A null result stands for every failure: transport error, non-zero code or unparseable reply.
     * Callers must null-check it. On code 0 the data object is mapped straight onto
     * SignFlowFileDTO.
     */
    @Override
    public SignFlowFileDTO getSignflows(String flowId) {
        log.debug("调用开始签署流程^flowId:{}",flowId);
        //1.获取请求头
        String realGetSignflowsUrl = getSignflowsUrl.replace("{flowId}", flowId);
        // A null body makes getHeader sign the request as GET with an empty Content-MD5.
        LinkedHashMap<String, String> header = getHeader(null,realGetSignflowsUrl);
        //2.发起请求
        String result="";
        try {
            result = HTTPHelper.sendGet(host + realGetSignflowsUrl, header, "UTF-8");
        } catch (Exception e) {
            log.error("调用开始签署流程失败^msg:{},err:{}",e.getMessage(),e.getStackTrace());
            return null;
        }
        //3.解析返回信息
        try {
            JSONObject jsonObject = JSON.parseObject(result);
            if (jsonObject.getInteger("code")==0) {
                return jsonObject.getObject("data", SignFlowFileDTO.class);
            }else {
                log.error("调用查询签署流程解析失败^msg:{}",jsonObject.getString("message"));
            }
        } catch (Exception e) {
            log.error("调用查询签署流程解析返回信息失败^msg:{},err:{}",e.getMessage(),e.getStackTrace());
        }
        return null;
    }

    /**
     * Works like signflows, except that the flow id is placed in the path before signing, and on
     * code 0 the reply's data.signUrl is returned instead of a flow id.
     */
    @Override
    public SignatureResponse startSignflows(String flowId,StartSignFlowDTO request) {
        log.debug("调用开始签署流程^flowId:{},req:{}",flowId,JSON.toJSONString(request));
        //1.获取请求体 + 请求头
        String realStartSignflowsUrl = startSignflowsUrl.replace("{flowId}", flowId);
        String body=JSON.toJSONString(request);
        LinkedHashMap<String, String> header = getHeader(body,realStartSignflowsUrl);
        //2.发起请求
        String result="";
        SignatureResponse signatureResponse=new SignatureResponse();
        try {
            result = HTTPHelper.sendPOST(host + realStartSignflowsUrl,body, header, "UTF-8");
        } catch (Exception e) {
            log.error("调用开始签署流程失败^msg:{},err:{}",e.getMessage(),e.getStackTrace());
            signatureResponse.setSuccess(false);
            signatureResponse.setMessage(e.getMessage());
            return signatureResponse;
        }
        //3.解析返回信息
        try {
            JSONObject jsonObject = JSON.parseObject(result);
            if (jsonObject.getInteger("code")==0) {
                // The whole successful reply is logged at info level, including the signing URL.
                log.info("开启签署流程成功^res:{}",JSON.toJSONString(jsonObject));
                String signUrl = jsonObject.getJSONObject("data").getString("signUrl");
                signatureResponse.setSuccess(true);
                signatureResponse.setSignUrl(signUrl);
            }else {
                signatureResponse.setSuccess(false);
                signatureResponse.setMessage(jsonObject.getString("message"));
            }
        } catch (Exception e) {
            log.error("调用开始签署流程解析返回信息失败^msg:{},err:{}",e.getMessage(),e.getStackTrace());
            signatureResponse.setSuccess(false);
            signatureResponse.setMessage(e.getMessage());
        }
        return signatureResponse;
    }

    /**
     * Parses the upload reply through a StAX reader with DTD support and external entities
     * switched off, so a DOCTYPE in the reply is not processed. A new JAXBContext is built on
     * every call. Any exception is logged and yields null, including a null response string,
     * because StringReader rejects null.
     */
    public SignatureThirdResponse getResponseData(String response) {
        try {
            // 创建JAXBContext和Unmarshaller
            JAXBContext context = JAXBContext.newInstance(SignatureThirdResponse.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();

            // 禁用DTD和外部实体后将XML字符串解析为SignatureThirdResponse对象
            StringReader reader = new StringReader(response);
            XMLInputFactory inputFactory = XMLInputFactory.newFactory();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(reader);
            return (SignatureThirdResponse) unmarshaller.unmarshal(xmlReader);
        }catch (Exception e) {
            log.error("调用待签文件上传失败^msg:{},err:{}",e.getMessage(),e.getStackTrace());
        }
        return null;
    }

    /**
     * Unmarshals a fixed sample reply with a plain reader and prints it as JSON. This shows the
     * reply shape the mapping expects: a BaseResponse root holding code, message and
     * data/fileUuid.
     */
    public static void main(String[] args) {
        try {
            // 示例XML字符串
            String response = "<BaseResponse><code>0</code><message>SUCCESS</message><data><fileUuid>c1d4982af67347eabb2501cc82933c93</fileUuid></data></BaseResponse>";
            // 创建JAXBContext和Unmarshaller
            JAXBContext context = JAXBContext.newInstance(SignatureThirdResponse.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();

            // 将XML字符串解析为SignatureThirdResponse对象
            StringReader reader = new StringReader(response);
            SignatureThirdResponse response1 = (SignatureThirdResponse) unmarshaller.unmarshal(reader);
            System.out.println(JSON.toJSONString(response1));
        }catch (Exception e) {
            log.error("调用待签文件上传失败^msg:{},err:{}",e.getMessage(),e.getStackTrace());
        }
    }

    public LinkedHashMap<String, String> getHeader(String body,String url) {
        LinkedHashMap<String, String> header = new LinkedHashMap<>();
        try {
            //1. 请求Headers中的Content-MD5
            String contentMD5 = body == null ? "" : doContentMD5(body);
            //2. 请求的http method（大写）
            String method = body == null ? "GET" : "POST";
            //3.Accept
            String accept="*/*";
            //4.Content-Type
            String contentType="application/json; charset=UTF-8";
            //5.date
            String date="";
            //6.请求中的Headers
            String headers="";
            //7.构造用于生成签名的拼接字符串
            StringBuffer sb= new StringBuffer();
            sb.append(method).append("\n")
                    .append(accept).append("\n")
                    .append(contentMD5).append("\n")
                    .append(contentType).append("\n")
                    .append(date).append("\n");

            // headers is always empty here, so both branches append the path directly after the
            // date line.
            if ("".equals(headers)) {
                sb.append(headers).append(url);
            } else {
                sb.append(headers).append("").append(url);
            }
            // 签名原串
            String plaintext = sb.toString();
            //8.使用hmac-sha256算法对签名原串进行加密
            String reqSignature = doSignatureBase64(plaintext, appKey);

            // The timestamp goes out as a header but is not part of the signed string above.
            long timeStamp = timeStamp();
            header.put("X-Tsign-Open-App-Id", appId);
            header.put("X-Tsign-Open-Auth-Mode", "Signature");
            header.put("X-Tsign-Open-Ca-Timestamp",String.valueOf(timeStamp));
            header.put("Accept",accept);
            header.put("Content-Type", contentType);
            header.put("X-Tsign-Open-Ca-Signature",reqSignature);
            // For GET requests this header is sent as an empty string.
            header.put("Content-MD5",contentMD5);
        } catch (Exception e) {
            e.printStackTrace();
            String msg = MessageFormat.format("请求签名鉴权方式调用接口出现异常: {0}", e.getMessage());
            log.error(msg);
            return null;
        }
        return header;
    }

    /**
     * Hashes the UTF-8 bytes of the content with MD5 and Base64-encodes the 16-byte digest, giving
     * a 24-character string that ends in "==". Algorithm and encoding errors are rethrown as plain
     * Exceptions carrying a message and the original cause.
     */
    public String doContentMD5(String content)
            throws Exception
    {
        byte[] md5Bytes = null;
        MessageDigest md5 = null;
        String contentMD5 = null;
        try
        {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(content.getBytes("UTF-8"));
            md5Bytes = md5.digest();
            contentMD5 = new String(Base64.encodeBase64(md5Bytes), "UTF-8");
        }
        catch (NoSuchAlgorithmException e)
        {
            String msg = MessageFormat.format("不支持此算法: {0}", e.getMessage());
            Exception ex = new Exception(msg);
            ex.initCause(e);
            throw ex;
        }
        catch (UnsupportedEncodingException e)
        {
            String msg = MessageFormat.format("不支持的字符编码: {0}", e.getMessage());
            Exception ex = new Exception(msg);
            ex.initCause(e);
            throw ex;
        }

        return contentMD5;
    }

    /**
     * Keys HMAC-SHA256 with the UTF-8 bytes of secret and Base64-encodes the 32-byte result,
     * giving a 44-character string ending in "=". Any failure is rethrown as a plain Exception
     * carrying the original as its cause, and getHeader then returns null.
     */
    public String doSignatureBase64(String message, String secret)
            throws Exception
    {
        // 使用HmacSHA256算法的HMac实例
        String algorithm = "HmacSHA256";

        Mac hmac = null;
        byte[] digest = null;
        String digestBase64 = null;

        try
        {
            hmac = Mac.getInstance(algorithm);
            byte[] keyBytes = secret.getBytes("UTF-8");
            byte[] messageBytes = message.getBytes("UTF-8");

            // 用给定密钥初始化 Mac 对象
            hmac.init(new SecretKeySpec(keyBytes, 0, keyBytes.length, algorithm));
            digest = hmac.doFinal(messageBytes);
            digestBase64 = new String(Base64.encodeBase64(digest), "UTF-8");
        }
        catch (NoSuchAlgorithmException e)
        {
            String msg = MessageFormat.format("不支持此算法: {0}", e.getMessage());
            Exception ex = new Exception(msg);
            ex.initCause(e);
            throw ex;
        }
        catch (UnsupportedEncodingException e)
        {
            String msg = MessageFormat.format("不支持的字符编码: {0}", e.getMessage());
            Exception ex = new Exception(msg);
            ex.initCause(e);
            throw ex;
        }
        catch (InvalidKeyException e)
        {
            String msg = MessageFormat.format("无效的密钥规范: {0}", e.getMessage());
            Exception ex = new Exception(msg);
            ex.initCause(e);
            throw ex;
        }

        return digestBase64;
    }

    /**
     * Milliseconds since the epoch; getHeader sends it as a decimal string.
     */
    public long timeStamp() {
        long timeStamp = System.currentTimeMillis();
        return timeStamp;
    }
}
