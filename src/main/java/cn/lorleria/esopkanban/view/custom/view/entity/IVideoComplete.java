package cn.lorleria.esopkanban.view.custom.view.entity;

/**
 * FileName: IVideoComplete
 * Description : 视频播放完成回调
 */
public interface IVideoComplete {
    /**
     * 视频播放完成回调
     */
    void VideoComplete();
}
