package us.renbenix.mix.modules.settings.push.utils;

/**
 * 类描述：下载进度回调
 */
public interface IDownloadProcess {

    /*
     * 设置下载文件名称 下载文件名称调用 FileUtils 之前未知，用该方法传值
     */
    public void setFileName(String fileName);

    /*
     * 下载完成回调 接口使用者实现,接收完成事件
     */
    public void finish();

    /*
     * 获取回调刷新频率 下载刷新频率由实现类规定，单位毫秒(ms)
     */
    public int getUpdateInterval();

    /*
     * 回调方法 backCall
     */
    public void rate(int rate);
}
