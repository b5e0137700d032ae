package us.renbenix.mix.modules.settings.push;

/**
 * 推送实际内容接口，用于不同类型的推送数据初始化
 */
public interface PushDataBean {
    
}
