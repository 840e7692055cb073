/* Stand-in for the request library's @Domain annotation (httplib, which no registry serves): names a static field holding a host URL. */
package httplib.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Domain {
    String name();
}
