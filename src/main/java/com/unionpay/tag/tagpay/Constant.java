/*
 * Shared string constants: status codes for tag write, configuration, lock and disconnect
 * failures, the success code, and the two keys used when exchanging results with TagPay.
 */
package com.unionpay.tag.tagpay;

public interface Constant {
    /*
     * 下面定义的是需要返回给TagPay的标准的错误码，各服务提供方根据自身情况自定义。
     */
    /**
     * NFC写入数据时错误
     */
    String TAG_WRITE_DATA_ERROR = "1000";
    /**
     * TAG硬件配置镜像错误
     */
    String TAG_CONFIG_MIRROR_ERROR = "2000";
    /**
     * TAG锁定时错误
     */
    String TAG_LOCK_ERROR = "3000";
    /**
     * TAG标签连接中断
     */
    String TAG_DISCONNECT = "4000";

    /*
     * 公共的
     */
    String SUCCESS = "0000";// 成功

    // 和TagPay通信的key
    String TAGPAY_CODE = "ReturnCode";
    String TAGPAY_MSG = "ReturnExtraMsg";
}
