package x.bean.expression;

/**
 * Each method reads one property expression name. hasNested, next and remove let a caller walk a
 * nested name one segment at a time, while getIndex and getKey read bracketed parts.
 */
public interface Resolver
{


    /**
     * 判断字段是否属于Property Map类型
     * @param name
     * @return
     */
    public boolean isMapped(String name);


    /**
     * 判断字段是否属于Indexed数组
     * @param name
     * @return
     */
    public boolean isIndexed(String name);


    /**
     * 判断是否有嵌套字段，便于获取真实字段
     * @param name
     * @return
     */
    public boolean hasNested(String name);


    /**
     * 获取真实字段值，从Property中
     * @param name
     * @return
     */
    public String getProperty(String name);


    /**
     * 获取真实字段的嵌套字段，在map中一个字段值依然匹配嵌套
     * @param name
     * @return
     */
    public String next(String name);


    /**
     * 获取嵌套的字段
     * @param name
     * @return
     */
    public String remove(String name);


    /**
     * 从数组中获取真实字段
     * @param name
     * @return
     */
    public int getIndex(String name);


    /**
     * 从映射中获取真实字段
     * @param name
     * @return
     */
    public String getKey(String name);
}
