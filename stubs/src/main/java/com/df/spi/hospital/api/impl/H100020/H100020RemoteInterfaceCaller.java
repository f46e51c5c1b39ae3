// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100020;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.common.domain.common.config.Method;
import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.api.common.util.ServiceCallerUtil;
import com.df.spi.hospital.api.impl.H100020.vo.DownladFileReq;
import com.df.spi.hospital.api.impl.H100020.vo.SignDataReq;
import com.df.spi.hospital.api.impl.H100020.vo.SignFileReq;
import com.df.spi.hospital.api.impl.H100020.vo.SignFileResponse;
import com.df.spi.hospital.api.impl.H100020.vo.SignResponse;
import com.df.spi.hospital.api.impl.H100020.vo.SignatureReq;
import com.df.spi.hospital.api.impl.common.CommonRemoteInterfaceCaller;

import cn.hutool.core.bean.BeanUtil;

/**
 * 医院 100020 的电子签名平台 (HTTP).
 * 地址: 接口配置中与操作同名 (signData、receiveFile、findUnSignFile、findSignFile、deleteFile、downloadFile)
 * 的 Method; 没有同名 Method 时为第一个 Method 的地址加 "/操作名".
 * 请求: Method 有 parameterTemplate 时为填好 #{名称} / {名称} 的模版, 否则为请求对象的 JSON; 上传签名文件为 multipart/form-data
 * (文件部件 file, 其余字段为表单项). 应答: 取起止标记之间的文本 (未配置标记为整个应答), JSON 按字段名、XML 按 voXpathConfig 映射
 */
public class H100020RemoteInterfaceCaller extends CommonRemoteInterfaceCaller {
    private static final Logger logger = LoggerFactory.getLogger(H100020RemoteInterfaceCaller.class);

    private static final String DEFAULT_CONTENT_TYPE = "application/json;charset=UTF-8";
    private static final String FILE_PART = "file";

    private static final CloseableHttpClient HTTP_CLIENT = HttpClients.custom()
            .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(10000).setSocketTimeout(120000).build())
            .build();

    /** 数据签名; resultCode 为 "0" 表示成功, 平台出错时 resultCode 为 HTTP 状态码、resultMsg 为应答内容 */
    public SignResponse signData(InterfaceConfig config, SignDataReq req) {
        Method method = ServiceCallerUtil.operationMethod(config, "signData");
        Reply reply = post(method, body(method, req));
        if (!reply.ok()) {
            SignResponse failed = new SignResponse();
            failed.setResultCode(String.valueOf(reply.status));
            failed.setResultMsg(reply.text().isEmpty() ? "电子签名平台调用失败, HTTP " + reply.status : reply.text());
            return failed;
        }
        return firstOrNoReply(map(reply.cut(method), config, SignResponse.class), SignResponse::new, SignResponse::setResultMsg);
    }

    /** 上传患者签名文件, 返回平台的文件 id */
    public String receiveFile(InterfaceConfig config, SignatureReq req) {
        Method method = ServiceCallerUtil.operationMethod(config, "receiveFile");
        Map<String, Object> fields = BeanUtil.beanToMap(req);
        fields.remove("pdfFile");
        String fileId = postMultipart(method.getUrl(), fields, req.getPdfFile()).checked("上传签名文件").cut(method).trim();
        if (fileId.isEmpty()) {
            throw new SdkException(500, "电子签名平台上传签名文件无返回数据");
        }
        return fileId;
    }

    /** 未签名文件列表 */
    public List<SignFileResponse> findUnSignFile(InterfaceConfig config, SignFileReq req) {
        return findFiles(config, req, "findUnSignFile");
    }

    /** 已签名文件列表 */
    public List<SignFileResponse> findSignFile(InterfaceConfig config, SignFileReq req) {
        return findFiles(config, req, "findSignFile");
    }

    /** 删除文件; 应答的 resultCode 为 "0" 表示成功 */
    public boolean deleteFile(InterfaceConfig config, SignFileReq req) {
        Method method = ServiceCallerUtil.operationMethod(config, "deleteFile");
        Reply reply = post(method, body(method, req));
        String text = reply.cut(method).trim();
        if (!reply.ok() || !text.startsWith("{")) {
            logger.error("删除签名文件失败^status:{},body:{}", reply.status, reply.text());
            return false;
        }
        return "0".equals(JSON.parseObject(text).getString("resultCode"));
    }

    /** 下载文件, 平台应答 (文件内容及其类型、文件名头) 原样写给前端 */
    public void downloadFile(InterfaceConfig config, DownladFileReq req, HttpServletResponse response) throws IOException {
        Method method = ServiceCallerUtil.operationMethod(config, "downloadFile");
        Reply reply = post(method, body(method, req));
        if (!reply.ok()) {
            throw new IOException("电子签名平台下载文件失败, HTTP " + reply.status + ": " + reply.text());
        }
        if (reply.contentType != null) {
            response.setContentType(reply.contentType);
        }
        if (reply.disposition != null) {
            response.setHeader("Content-Disposition", reply.disposition);
        }
        response.setContentLength(reply.body.length);
        OutputStream out = response.getOutputStream();
        out.write(reply.body);
        out.flush();
    }

    /** 下载文件 (同 downloadFile) 的内容的 base64 */
    public String downloadBase64File(InterfaceConfig config, DownladFileReq req) {
        Method method = ServiceCallerUtil.operationMethod(config, "downloadFile");
        return Base64.getEncoder().encodeToString(post(method, body(method, req)).checked("下载文件").body);
    }

    private List<SignFileResponse> findFiles(InterfaceConfig config, SignFileReq req, String operation) {
        Method method = ServiceCallerUtil.operationMethod(config, operation);
        return map(post(method, body(method, req)).checked("查询文件").cut(method), config, SignFileResponse.class);
    }

    private static String body(Method method, Object req) {
        String template = method.getParameterTemplate();
        if (template == null || template.trim().isEmpty()) {
            return JSON.toJSONString(req);
        }
        boolean json = contentType(method).getMimeType().toLowerCase().contains("json");
        return fill(template, json, BeanUtil.beanToMap(req), Collections.emptySet());
    }

    private static ContentType contentType(Method method) {
        ContentType type = ContentType.parse(method.getContentType() == null || method.getContentType().trim().isEmpty()
                ? DEFAULT_CONTENT_TYPE : method.getContentType());
        return type.getCharset() == null ? type.withCharset(StandardCharsets.UTF_8) : type;
    }

    private static Reply post(Method method, String body) {
        String url = method.getUrl();
        HttpPost post = new HttpPost(url);
        if (method.getSoapAction() != null && !method.getSoapAction().isEmpty()) {
            post.setHeader("SOAPAction", method.getSoapAction());
        }
        post.setEntity(new StringEntity(body, contentType(method)));
        logger.info("调用电子签名平台^url:{}", url);
        logger.debug("电子签名平台请求^{}", body);
        return execute(post);
    }

    private static Reply postMultipart(String url, Map<String, Object> fields, MultipartFile file) {
        if (file == null || file.isEmpty()) {
            throw new SdkException(500, "签名文件为空");
        }
        String boundary = "----dfsic" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                if (field.getValue() == null) {
                    continue;
                }
                write(out, "--" + boundary + "\r\n");
                write(out, "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n");
                write(out, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                write(out, String.valueOf(field.getValue()) + "\r\n");
            }
            String filename = file.getOriginalFilename() == null || file.getOriginalFilename().isEmpty()
                    ? file.getName() : file.getOriginalFilename();
            write(out, "--" + boundary + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"" + FILE_PART + "\"; filename=\"" + filename.replace("\"", "") + "\"\r\n");
            write(out, "Content-Type: " + (file.getContentType() == null ? "application/pdf" : file.getContentType()) + "\r\n\r\n");
            out.write(file.getBytes());
            write(out, "\r\n--" + boundary + "--\r\n");
        } catch (IOException e) {
            throw new SdkException(500, "读取签名文件失败:" + e.getMessage());
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new ByteArrayEntity(out.toByteArray(), ContentType.create("multipart/form-data").withParameters(
                new BasicNameValuePair("boundary", boundary))));
        logger.info("上传签名文件^url:{},file:{},size:{}", url, file.getOriginalFilename(), file.getSize());
        return execute(post);
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply execute(HttpPost post) {
        try (CloseableHttpResponse response = HTTP_CLIENT.execute(post)) {
            Reply reply = new Reply();
            reply.status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            reply.body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
            Header type = entity == null ? null : entity.getContentType();
            reply.contentType = type == null ? null : type.getValue();
            Header disposition = response.getFirstHeader("Content-Disposition");
            reply.disposition = disposition == null ? null : disposition.getValue();
            logger.info("电子签名平台应答^status:{},contentType:{},length:{}", reply.status, reply.contentType, reply.body.length);
            return reply;
        } catch (IOException e) {
            logger.error("电子签名平台调用失败^url:{},err:{}", post.getURI(), e.getMessage());
            throw new SdkException(500, "电子签名平台调用失败:" + e.getMessage());
        }
    }

    /** 平台应答 */
    private static class Reply {
        private int status;
        private String contentType;
        private String disposition;
        private byte[] body;

        boolean ok() {
            return status >= 200 && status < 300;
        }

        /** HTTP 成功时为自身, 否则抛出 SdkException */
        Reply checked(String action) {
            if (!ok()) {
                throw new SdkException(500, "电子签名平台" + action + "失败, HTTP " + status + ": " + text());
            }
            return this;
        }

        String text() {
            Charset charset = StandardCharsets.UTF_8;
            try {
                ContentType type = contentType == null ? null : ContentType.parse(contentType);
                if (type != null && type.getCharset() != null) {
                    charset = type.getCharset();
                }
            } catch (RuntimeException e) {
                // 应答的 Content-Type 不规范时按 UTF-8
            }
            return new String(body, charset);
        }

        /** 起止标记之间的文本 (未配置或未找到标记时为整个应答) */
        String cut(Method method) {
            String text = text();
            String data = ServiceCallerUtil.between(text, method.getDataStartString(), method.getDataEndString());
            return data == null ? text : data;
        }
    }
}
