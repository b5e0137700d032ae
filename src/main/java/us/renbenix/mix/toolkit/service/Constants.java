package us.renbenix.mix.toolkit.service;

/**
 * 常量类
 */
public class Constants {

    /**
     * ************************************************************************************
     * 内部对外Intent
     * ************************************************************************************
     */

    /**
     * 一个命令。
     */
    public static final String PARAM_CMD = "CMD";

    /**
     * 是否立即执行
     */
    public static final String PARAM_IMMEDIATE = "IMMEDIATE";

    /**
     * 退出命令
     */
    public static final int CMD_EXIT = 1010;

    /**
     * 扫描命令
     */
    public static final int CMD_SCAN = 1001;

    /**
     * 下载滤镜结果
     */
    public static final int CMD_DOWN_FILTER_DATA = 1012;

    /**
     * 提交滤镜命令
     */
    public static final int CMD_SUBMIT_FILTER_INFO = 1013;

    /**
     * 更新滤镜命令
     */
    public static final int CMD_UPDATE_FILTER_INFO = 1014;

    /**
     * 获取广告
     */
    public static final int CMD_GET_ADVERTISEMENT = 1015;

    /**
     * 查找数据表
     */
    public static final int CMD_QUERY_DB_LIST = 1016;

}
