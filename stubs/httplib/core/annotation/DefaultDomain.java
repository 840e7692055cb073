/* Stand-in for the request library's @DefaultDomain annotation (httplib, which no registry serves): marks the static field whose host URL relative request paths go to. */
package httplib.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DefaultDomain {
}
