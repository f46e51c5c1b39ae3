/*
 * Tests the face endpoints: storing and querying verification records and day schedules, pushing a
 * couple's FUFCOD looked up in the ccrm database, and the face platform calls for device
 * registration and verification upload. Two tests build service instances by hand outside Spring,
 * copying fields from the bean by reflection, to check that a wrong secret or key is refused. One
 * test checks that the two Spring conditions choose exactly one service implementation for each
 * value of dfinfo.face.type. Unique days and nanoTime-based ids keep each test's rows apart from
 * other data.
 */
package com.df.sic.task.third.ccrm.controller.face;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.web.util.NestedServletException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.common.exception.ApiException;
import com.df.sic.common.exception.BusinessException;
import com.df.sic.task.third.ccrm.MockMvcTest;
import com.df.sic.task.third.ccrm.condition.FaceThirdCommonCondition;
import com.df.sic.task.third.ccrm.condition.FaceThirdFuJianCondition;
import com.df.sic.task.third.ccrm.domain.entity.faceVerification.FaceVerificationResponse;
import com.df.sic.task.third.ccrm.domain.entity.faceVerification.PersonVerificationDTO;
import com.df.sic.task.third.ccrm.service.face.FaceThirdService;
import com.df.sic.task.third.ccrm.service.face.impl.FaceThirdCommonServiceImpl;
import com.df.sic.task.third.ccrm.service.face.impl.FaceThirdFuJianServiceImpl;

/**
 * 人脸: 验证信息与日程表的接收/查询, FUFCOD 推送, 人脸平台的设备登记与核验结果上传 (公用版本 / 福建)
 */
@SpringBootTest
class FaceControllerTest extends MockMvcTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * The ccrm database, which holds REGINF. It is read by the FUFCOD push and written through its
     * own JdbcTemplate.
     */
    @Autowired
    @Qualifier("ccrmdbDataSource")
    private DataSource ccrmDataSource;

    /**
     * The implementation Spring picked. Its configured fields are copied into hand-built instances
     * below.
     */
    @Autowired
    private FaceThirdService faceThirdService;

    /**
     * Base URL for the verification upload. The Fujian test rewrites its path.
     */
    @Value("${dfinfo.face.faceVerificationUrl}")
    private String faceVerificationUrl;

    @Test
    void verificationsAreStoredThenFoundByDayAndIdCard() throws Exception {
        String idCard = "V" + System.nanoTime();
        String day = uniqueDay();
        // The second record's card number is the first one plus "M", which tests how exactly
        // idCard is matched.
        JSONObject saved = call(post("/face/receive/verification").contentType(MediaType.APPLICATION_JSON).content("{\"verificationList\":["
                + "{\"patientName\":\"王芳\",\"credentialNumber\":\"" + idCard + "\",\"verificateTime\":\"" + day + " 08:30:00\",\"verificateResult\":\"1\"},"
                + "{\"patientName\":\"李强\",\"credentialNumber\":\"" + idCard + "M\",\"verificateTime\":\"" + day + " 08:31:00\",\"verificateResult\":\"1\"}]}"));
        // data holds the number of records stored.
        assertEquals(2, saved.getIntValue("data"));

        // Only one record comes back, even though the other card number starts with idCard, so
        // idCard is not matched as a prefix.
        JSONArray found = call(get("/face/get/verification").param("verificateTime", day).param("idCard", idCard)).getJSONArray("data");
        assertEquals(1, found.size());
        assertEquals("王芳", found.getJSONObject(0).getString("patientName"));
        // crtTime is not in the request, so the server sets it on insert.
        assertNotNull(found.getJSONObject(0).getString("crtTime"));
        // With only the day given, both records match, because uniqueDay keeps other data off this
        // day.
        assertEquals(2, call(get("/face/get/verification").param("verificateTime", day)).getJSONArray("data").size());

        // An empty list gets business code 400 in the body. call still expects HTTP 200.
        assertEquals(400, call(post("/face/receive/verification").contentType(MediaType.APPLICATION_JSON).content("{\"verificationList\":[]}"))
                .getIntValue("code"));
    }

    @Test
    void faceScheduleIsStoredThenListedForItsDay() throws Exception {
        String day = uniqueDay();
        // The second entry leaves out maleName and position, to check that optional fields may be
        // missing.
        JSONObject saved = call(post("/face/receive/faceSchedule").contentType(MediaType.APPLICATION_JSON).content("{\"faceScheduleList\":["
                + "{\"femaleName\":\"王芳\",\"maleName\":\"李强\",\"operationType\":\"取卵\",\"operationTime\":\"" + day + " 09:00\",\"position\":\"手术室1\"},"
                + "{\"femaleName\":\"陈静\",\"operationType\":\"移植\",\"operationTime\":\"" + day + " 10:00\"}]}"));
        assertEquals(2, saved.getIntValue("data"));

        JSONArray schedule = call(get("/face/get/faceSchedule").param("faceScheduleTime", day)).getJSONArray("data");
        assertEquals(2, schedule.size());
        // The 09:00 entry comes back first and the 10:00 entry second.
        assertEquals("取卵", schedule.getJSONObject(0).getString("operationType"));
        assertEquals("手术室1", schedule.getJSONObject(0).getString("position"));
        assertEquals("陈静", schedule.getJSONObject(1).getString("femaleName"));
    }

    @Test
    void couplesCodeIsPushedToTheOperatingRoomScreen() throws Exception {
        long n = System.nanoTime();
        // Stores a couple's wife and husband id numbers with their FUFCOD, and the push looks it
        // up by this pair.
        new JdbcTemplate(ccrmDataSource).update("INSERT INTO REGINF (REGCOD, WOMIDC, MANIDC, FUFCOD) VALUES (?, ?, ?, ?)",
                "F" + n, "W" + n, "M" + n, "FUF" + n);

        String pushed = call(post("/face/pushFufCod").contentType(MediaType.APPLICATION_JSON)
                .content("{\"womCre\":\"W" + n + "\",\"manCre\":\"M" + n + "\"}")).getString("data");
        // The reply text is "FUFCOD为" plus the code, "返回数据" and then the screen's JSON reply.
        assertTrue(pushed.startsWith("FUFCOD为FUF" + n + "返回数据"), pushed);
        assertTrue(pushed.contains("\"Success\":true") && pushed.contains("\"Data\":\"FUF" + n + "\""), pushed);

        // A husband id that does not match the wife's row finds no FUFCOD, and the reply is just
        // "FUFCOD为空".
        assertEquals("FUFCOD为空", call(post("/face/pushFufCod").contentType(MediaType.APPLICATION_JSON)
                .content("{\"womCre\":\"W" + n + "\",\"manCre\":\"OTHER\"}")).getString("data"));
    }

    @Test
    void deviceIsRegisteredThenItsVerificationsAreAccepted() throws Exception {
        String deviceNo = "DEV" + System.nanoTime();
        JSONObject device = call(post("/face/device").contentType(MediaType.APPLICATION_JSON).content("{\"deptId\":\"D01\",\"deptName\":\"生殖中心\","
                + "\"machineManufacturer\":\"示例\",\"machineMode\":\"F1\",\"purchaseTime\":\"2024-01-01\",\"machineCode\":\"MC1\","
                + "\"deviceNo\":\"" + deviceNo + "\",\"status\":\"1\",\"registerUser\":\"admin\"}")).getJSONObject("data");
        // The platform's reply is nested in data, with its own code and a 32-character requestId.
        assertEquals(200, device.getIntValue("code"));
        assertEquals(32, device.getString("requestId").length());

        // The same deviceNo as the registration, so the upload is accepted.
        JSONObject verified = call(post("/face/personVerification").contentType(MediaType.APPLICATION_JSON)
                .content(JSON.toJSONString(person(deviceNo)))).getJSONObject("data");
        assertEquals(200, verified.getIntValue("code"));

        // An unregistered device number makes the service throw BusinessException. MockMvc passes
        // it up wrapped in NestedServletException.
        NestedServletException unknownDevice = assertThrows(NestedServletException.class, () -> mockMvc.perform(post("/face/personVerification")
                .contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(person("NO" + deviceNo)))));
        assertTrue(unknownDevice.getCause() instanceof BusinessException);
        assertTrue(unknownDevice.getCause().getMessage().startsWith("设备未登记"));
    }

    @Test
    void platformRefusesASignatureMadeWithAnotherSecret() {
        // Built with new, so no fields are injected. Copying the bean's URLs, app id and token
        // leaves the secret as the only difference.
        FaceThirdCommonServiceImpl wrongSecret = new FaceThirdCommonServiceImpl();
        for (String field : new String[]{"faceDeviceUrl", "faceVerificationUrl", "faceAppId", "faceToken"}) {
            ReflectionTestUtils.setField(wrongSecret, field, ReflectionTestUtils.getField(faceThirdService, field));
        }
        ReflectionTestUtils.setField(wrongSecret, "faceAppSercert", "anotherSecret123");
        // The platform rejects the signature, and the service throws BusinessException with the
        // platform's message "签名错误".
        assertEquals("签名错误", assertThrows(BusinessException.class, () -> wrongSecret.personVerification(person("DEV"))).getMessage());
    }

    @Test
    void fuJianPlatformAcceptsTheEncryptedUploadAndRefusesAWrongKey() {
        FaceThirdFuJianServiceImpl fuJian = new FaceThirdFuJianServiceImpl();
        // Same host as the configured URL, with the common verification path swapped for the
        // Fujian one.
        ReflectionTestUtils.setField(fuJian, "faceVerificationUrl", faceVerificationUrl.replace("/hmpt/face/personVerification", "/fujian/face/verify"));
        ReflectionTestUtils.setField(fuJian, "faceAppSercert", ReflectionTestUtils.getField(faceThirdService, "faceAppSercert"));
        // The Fujian implementation also needs a department number and an encryption key, set here
        // by reflection.
        ReflectionTestUtils.setField(fuJian, "deptNo", "3501000001");
        ReflectionTestUtils.setField(fuJian, "key", "dfsic-fujian-key");
        FaceVerificationResponse response = fuJian.personVerification(person("DEV"));
        assertEquals(200, response.getCode());
        // Fujian request ids start with "FJ".
        assertTrue(response.getRequestId().startsWith("FJ"));

        // With a key the platform cannot decrypt, the upload ends in ApiException.
        ReflectionTestUtils.setField(fuJian, "key", "wrong-key");
        assertThrows(ApiException.class, () -> fuJian.personVerification(person("DEV")));
    }

    @Test
    void oneSettingPicksExactlyOneFaceService() {
        // The test configuration leaves the common service active.
        assertTrue(faceThirdService instanceof FaceThirdCommonServiceImpl);
        // Checks a missing property, both plain values, and a mixed-case value padded with spaces.
        for (String type : new String[]{null, "common", "fujian", " FuJian "}) {
            MockEnvironment environment = new MockEnvironment();
            if (type != null) {
                environment.setProperty("dfinfo.face.type", type);
            }
            ConditionContext conditionContext = mock(ConditionContext.class);
            when(conditionContext.getEnvironment()).thenReturn(environment);
            // Metadata is null, so the conditions are checked using only the environment.
            boolean fuJian = new FaceThirdFuJianCondition().matches(conditionContext, null);
            boolean common = new FaceThirdCommonCondition().matches(conditionContext, null);
            // Fujian matches only when the trimmed value equals "fujian" ignoring case. For
            // example, " FuJian " matches, while null and "common" do not.
            assertEquals(type != null && type.trim().equalsIgnoreCase("fujian"), fuJian, String.valueOf(type));
            // The two conditions never agree, so exactly one face service bean is created for each
            // setting.
            assertFalse(fuJian == common, String.valueOf(type));
        }
    }

    /**
     * Asserts HTTP 200 and parses the UTF-8 body. Business codes inside the body are checked by
     * the callers.
     */
    private JSONObject call(RequestBuilder request) throws Exception {
        return JSON.parseObject(mockMvc.perform(request).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8));
    }

    /** 不与其他数据重叠的日期 */
    private static String uniqueDay() {
        // Adds System.nanoTime() % 300000 days to a fixed far-future day. For example, a nanoTime
        // ending in 123456 gives the base day plus 123456 days, far from real data.
        return LocalDate.of(2200, 1, 1).plusDays(System.nanoTime() % 300000).toString();
    }

    private static PersonVerificationDTO person(String deviceNo) {
        // A fixed verified person. Only the device number varies between tests.
        PersonVerificationDTO dto = new PersonVerificationDTO();
        dto.setRealName("王芳");
        dto.setCardType("1");
        dto.setCardNo("110101199001011234");
        dto.setFaceResult("1");
        dto.setFaceScore(0.93);
        dto.setVerifyTime("2024-05-06 08:30:00");
        dto.setVerifyNo("VN1");
        dto.setDeviceNo(deviceNo);
        dto.setMachineCode("MC1");
        return dto;
    }
}
