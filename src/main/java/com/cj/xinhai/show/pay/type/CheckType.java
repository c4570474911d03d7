/*
 * Check kinds: the tests see CTE_NULL on cancel or a failed order, and CTE_HTTP after an order.
 */
package com.cj.xinhai.show.pay.type;

/**
 * 校验方式
 */
public class CheckType {

    public enum CheckTypeEnum {
        CTE_NULL, CTE_HTTP
    }
}
