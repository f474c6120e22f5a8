// Stand-in for the PermissionsDispatcher library: marks a class whose dispatcher is written by hand
// (EntryActivityPermissionsDispatcher); no annotation processing here.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
