package app.comment;

import androidx.recyclerview.widget.RecyclerView;

import share.ExposureTracker;

/**
 * 可曝光的分页列表基类
 * 
 * 封装曝光追踪逻辑
 */
public abstract class ExposureList extends PagedList {
    
    /**
     * Each list owns its own tracker.
     */
    private ExposureTracker exposureTracker = new ExposureTracker();
    private boolean exposureEnabled = true; // 默认启用
    
    /**
     * 设置是否启用曝光追踪
     * 
     * @param enabled true 启用，false 禁用
     */
    public void setExposureEnabled(boolean enabled) {
        this.exposureEnabled = enabled;
    }
    
    /**
     * 附加到 RecyclerView，启用曝光追踪
     * 
     * @param recyclerView RecyclerView 实例
     */
    public void attachExposure(RecyclerView recyclerView) {
        // The flag is read at each call, so attach and detach stay paired only if it is not
        // changed between them.
        if (exposureEnabled) {
            exposureTracker.attach(recyclerView);
        }
    }
    
    /**
     * 从 RecyclerView 移除，停止曝光追踪
     * 
     * @param recyclerView RecyclerView 实例
     */
    public void detachExposure(RecyclerView recyclerView) {
        if (exposureEnabled) {
            exposureTracker.detach(recyclerView);
        }
    }
}
