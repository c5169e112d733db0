package x.bitmap.cache;

import x.bitmap.BitmapDisplayConfig;

/**
 * 定义了cache调用的回调接口
 */
public interface BitmapCacheListener {

    /**
     * 初始化内存缓存完成
     */
    public void onInitMemoryCacheFinished();

    /**
     * 初始化硬盘缓存完成
     */
    public void onInitDiskFinished();

    /**
     * 清除内存和硬盘缓存完成
     */
    public void onClearCacheFinished();

    /**
     * 清除内存缓存完成
     */
    public void onClearMemoryCacheFinished();

    /**
     * 清除内存缓存完成(当uri和config不为空时，只清除该缓存)
     *
     * @param uri    网络地址或路径
     * @param config 配置数据
     */
    public void onClearMemoryCacheFinished(String uri, BitmapDisplayConfig config);

    /**
     * 清除硬盘缓存完成
     */
    public void onClearDiskCacheFinished();

    /**
     * 清除硬盘缓存完成(当uri不为空时，只清除该缓存)
     *
     * @param uri 网络地址或路径
     */
    public void onClearDiskCacheFinished(String uri);

    /**
     * 内存和硬盘缓存清除完成
     *
     * @param uri    网络地址或路径
     * @param config 配置数据
     */
    public void onClearCacheFinished(String uri, BitmapDisplayConfig config);

    /**
     * 关闭缓存完成
     */
    public void onCloseCacheFinished();

    /**
     * 刷掉缓存完成
     */
    public void onFlushCacheFinished();

}
