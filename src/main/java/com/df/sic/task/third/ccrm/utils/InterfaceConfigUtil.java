/*
 * Answers questions about the interface configurations supplied by NacosConfigService: how a data
 * type's data is fetched, which field identifies a patient, and whether a configuration is a
 * direct database link or a web service. Each lookup fetches the config list again on every call
 * and matches by type string. getUniqueIdentifierByInterfaceParam chains the field-name lookup
 * with reflection to read that field from an object. prepareReqQueueMessageDTO copies a request
 * query into a queue message DTO.
 */
package com.df.sic.task.third.ccrm.utils;

import cn.hutool.core.collection.CollectionUtil;

import com.df.sic.task.third.ccrm.domain.entity.dto.ReqQueueMessageDTO;
import com.df.sic.task.third.ccrm.enums.DataGetMethodEnum;
import com.df.sic.task.third.ccrm.enums.VersionEnum;
import com.df.sic.task.third.ccrm.service.NacosConfigService;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.domain.common.query.ReqCtrlRequestQuery;
import com.df.spi.hospital.enums.BaseQueryEnum;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InterfaceConfigUtil {
    private static final Logger logger = LoggerFactory.getLogger(InterfaceConfigUtil.class);


    @Autowired
    private NacosConfigService nacosConfigService;




    /**
     * 根据dataType查看，默认为request
     * @param dataType
     * @return
     */
    public String dateGetMethdoByDataType(String dataType){
        List<InterfaceConfig> configs = nacosConfigService.getInterfaceConfigs();
        String result = DataGetMethodEnum.REQUEST.getCode();
        if(CollectionUtil.isEmpty(configs) || StringUtils.isBlank(dataType)){
            return result;
        }
        // There is no break, so when several configs share the type, the last match's method is
        // returned, even if blank.
        for(InterfaceConfig config : configs){
            if(dataType.equals(config.getType())){
                result = config.getDataGetMethod();
            }
        }

        return result;
    }

    /**
     * 组装请求获取接口需要的ReqQueueMessageDTO
     * @param query
     * @param dataType
     * @return
     */
    public ReqQueueMessageDTO prepareReqQueueMessageDTO(ReqCtrlRequestQuery query,String dataType){
        // A null query yields an empty DTO with every field unset, including dataType and version.
        ReqQueueMessageDTO dto = new ReqQueueMessageDTO();
        if(query != null){
            logger.info("query is not null");
            dto.setIdCardNumber(query.getIdCardNumber());
            dto.setDataType(dataType);
            dto.setUniqueIdentifiers(query.getUniqueIdentifiers());
            dto.setSystemName(query.getSystemName());
            //默认使用版本v3
            dto.setVersion(VersionEnum.V3.getCode());
            dto.setBeginTime(query.getBeginTime());
            dto.setEndTime(query.getEndTime());
            dto.setMedicalCardNumber(query.getMedicalCardNumber());
        }
        return dto;
    }


    /**
     * 根据type获取InterfaceConfig
     * @param type
     * @return
     */
    public InterfaceConfig getInterfaceConfig(String type){
        List<InterfaceConfig> configs = nacosConfigService.getInterfaceConfigs();
        // Returns the first config whose type matches, or null if none does; unlike the other
        // lookups it expects a non-null list and non-null types.
        for(InterfaceConfig config : configs){
            if(config.getType().equals(type)){
                return config;
            }
        }
        return null;
    }


    /**
     * config是否是直连
     * @param config
     * @return
     */
    public boolean isDbLink(InterfaceConfig config){
        boolean isDirectoryDbLink = false;
        // Only the first DB info entry counts: a non-empty JDBC URL there marks the config as a
        // direct database link.
        if(config != null && config.getDbInfo()!= null && config.getDbInfo().size()>0){
            String url = config.getDbInfo().get(0).getJdbcUrl();
            if(StringUtils.isNotEmpty(url)){
                isDirectoryDbLink = true;
            }
        }

        return isDirectoryDbLink;
    }


    /**
     * config是否是webService
     * @param config
     * @return
     */
    public boolean isWebService(InterfaceConfig config){
        if(config == null){
            return false;
        }
        // Only the first method entry's URL decides as well; a null config, no methods or a blank
        // URL all give false.
        if(CollectionUtil.isEmpty(config.getMethod())){
            return false;
        }
        if(StringUtils.isBlank(config.getMethod().get(0).getUrl())){
            return false;
        }
        return true;
    }



    /**
     * 根据dataType查看需要传递的接口参数(默认为BaseQueryEnum.MEDICALCARDNUMBER)
     * @param dataType
     * @return
     */
    public String getIntefaceParamByDataType(String dataType){
        List<InterfaceConfig> configs = nacosConfigService.getInterfaceConfigs();
        String result = BaseQueryEnum.MEDICALCARDNUMBER.getName();
        if(CollectionUtil.isEmpty(configs) || StringUtils.isBlank(dataType)){
            return result;
        }
        for(InterfaceConfig config : configs){
            if(dataType.equals(config.getType())){
                // Any blank match ends the loop with the default, even after an earlier non-blank
                // match: matches with params x then blank return the default, while blank-free
                // matches leave the last value.
                if(StringUtils.isBlank(config.getInterfaceParam())){
                    return result;
                }else{
                    result = config.getInterfaceParam();
                }
            }
        }

        return result;
    }


    /**
     * 通过接口参数获取唯一标识值
     * @param dataType
     * @param obj
     * @return
     */
    public String getUniqueIdentifierByInterfaceParam(String dataType,Object obj){
        String interfaceParam = getIntefaceParamByDataType(dataType);
        // obj must be non-null, since getClass is called before the try block.
        Class<?> clazz = obj.getClass();
        try{
            // getDeclaredField sees only fields declared on obj's own class, not inherited ones,
            // so the name must match exactly.
            Field field = clazz.getDeclaredField(interfaceParam);
            field.setAccessible(true);

            // The cast requires a String field; a missing field, a non-String value or an access
            // failure is caught, logged with the data type, and the method returns an empty
            // string.
            String value = (String) field.get(obj);
            return value;
        }catch (Exception e){
            logger.error("通过InterfaceConfig的InterfaceParam获取患者唯一标识值失败, 请求类型:{}, 错误信息:{}",dataType, e.getMessage());
        }
        return "";
    }
}
