package x.bean.descriptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * {@link Transient 忽略该field}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Transient {
	/**
	 * {@link #value 是否忽略该filed}
	 * @return
	 */
	boolean value() default true;
}
