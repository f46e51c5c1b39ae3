/*
 * Wraps the parameters of a freeze-storage renewal request. Its one constructor copies the
 * submitted renewal fields from the request object, and the payment, receipt and record
 * identifiers are left to the setters.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import com.df.sic.task.third.ccrm.domain.entity.req.RenewalVo;
import lombok.Data;

/**
 * 续存请求参数包装类
 */
@Data
public class RenewalEntity {

    /**
     * 交费单号
     */
    private String PAYCOD;

    /**
     * 交费日期
     */
    private String RECDAT;

    /**
     * 失效日期
     */
    private String OVEDAT;

    /**
     * 是否进行收费
     */
    private String SHFJIN;

    /**
     * 收费人
     */
    private String RECMAN;

    /**
     * 登记号
     */
    private String REGCOD;

    /**
     * 收据单号
     */
    private String RECCOD;

    /**
     * 冻存记录号
     */
    private String ID;

    /**
     * 冻存单元格 W.B.U
     */
    private String frzcuv;

    /**
     * 冻存编号 W.Z9
     */
    private String frzcod;

    /**
     * 冻存备注 W.B.R
     */
    private String Frzrem;

    /**
     * 男方女方对照 W.B.20
     */
    private String manwomcod;

    /**
     * （Numeric）月数
     */
    private int PAYMON;

    /**
     * (String)交费方式
     */
    private String PAYTYP;

    /**
     * (String)失效天数倒数次数
     */
    private String LDWTYP;

    /**
     * (String)交费失效日期
     */
    private String DUEDAT;


    /**
     * Declaring this constructor suppresses Java's default one, so every instance needs a
     * RenewalVo. Fields it does not copy stay null, and PAYMON holds whatever getPaymon returns.
     */
    public RenewalEntity(RenewalVo renewalVo) {
        this.RECDAT = renewalVo.getRecdat();
        this.OVEDAT = renewalVo.getOvedat();
        // The payment expiry date takes the same expiry value as OVEDAT, so both start out equal.
        this.DUEDAT = renewalVo.getOvedat();
        this.SHFJIN = renewalVo.getShfjin();
        this.RECMAN = renewalVo.getRecman();
        this.REGCOD = renewalVo.getRegcod();
        this.frzcod = renewalVo.getFrzcod();
        this.frzcuv = renewalVo.getFrzcuv();
        this.PAYMON = renewalVo.getPaymon();
    }
}
