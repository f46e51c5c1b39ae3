/*
 * Carries one person-versus-ID-card verification record: card identity data, the base64 card and
 * on-site photos, the face match score and result, device identifiers, and optional collector and
 * fingerprint details. Lombok generates accessors, equals, hashCode and toString, and the
 * javax.validation annotations take effect only when a validator checks an instance, for example
 * through @Valid.
 */
package com.df.sic.task.third.ccrm.domain.entity.faceVerification;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class PersonVerificationDTO {
 @NotNull
     @Size(max = 10)
     /*姓名*/
     private String realName;
     @NotNull
     @Size(max = 1)
     /*证件类型*/
     private String cardType;
     /*服务类型*/
     private String serviceType;
     /**
      * Eighteen characters is the length of a mainland resident ID number.
      */
     @NotNull
     @Size(max = 18)
     /*证件号码*/
     private String cardNo;
     @NotNull
     @Size(max = 1)
     /*性别代码*/
     private String sexCode;
     @NotNull
     @Size(max = 2)
     /*性别代码名称*/
     private String sexName;
     @NotNull
     @Size(max = 2)
     /*民族代码*/
     private String nationalCode;
     @NotNull
     @Size(max = 10)
     /*民族名称*/
     private String nationalName;
     @NotNull
     @Size(max = 10)
     /*操作人员*/
     private String operationUser;
     /*采集部门编码*/
     private String verifyDeptNo;
     /*采集部门名称*/
     private String verifyDeptName;
     /*采集用户姓名*/
     private String verifyUserName;
     /*采集用户编号*/
     private String verifyUserNo;
     /*采集编号*/
     private String verifyNo;
     /*采集来源*/
     private String verifySource;
     /*采集登记时间*/
     private String verifyRegTime;
     @NotNull
     @Size(max = 10)
     /*出生日期*/
     private String birthday;
     @NotNull
     @Size(max = 100)
     /*住址*/
     private String address;
     @NotNull
     @Size(max = 100)
     /*签发机关*/
     private String police;
     @NotNull
     @Size(max = 10)
     /*证件有效期起始日期*/
     private String cardStartDate;
     @NotNull
     @Size(max = 10)
     /*证件有效期截止日期*/
     private String cardEndDate;
     @NotNull
     /*身份证照片  base64编码*/
     private String headImg;
     @NotNull
     /*现场照片  base64编码*/
     private String cameraImg;
     /**
      * No range constraint applies, so any non-null score validates.
      */
     @NotNull
     /*人证核验相似度*/
     private Double faceScore;
     @NotNull
     @Size(max = 1)
     /*0：核验不通过1：核验通过*/
     private String faceResult;
     @NotNull
     @Size(max = 10)
     /*核验日期*/
     private String verifyDate;
     @NotNull
     @Size(max = 19)
     /*核验日期时间*/
     private String verifyTime;
    /* 0-未超期；1-超期一天；2-超期十天；3-超期三十天；4-超期三个月；5-超期六个月；6-超期一年；
      7-超期一年以上；8-身份证不可用；*/
     @NotNull
     private Integer certTimeoutStatus;
     @NotNull
     @Size(max = 50)
     /*核验设备编号*/
     private String deviceNo;
     @NotNull
     @Size(max = 50)
     /*核验设备机器码*/
     private String machineCode;
     /*指纹图像*/
     private String fingerCollectImg;
     /*指纹比对分数*/
     private Double fingerScore;
     /*指纹比对结果：0-不通过；1-通过- ；8-失败；9-异常*/
     private Integer fingerResult;
     /**
      * This field and the two after it carry no constraints, so null or any length passes.
      */
     private String sfbj00;
     /*超期世代逻辑*/
     private String hyly00;
     /*超期文件份数*/
     private  String mqwjff;
}
