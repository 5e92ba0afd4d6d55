// Stand-in for the push SDK's field annotation: marks the fields the parser (com.google.gson.jpush.k)
// reads from JSON, as Gson's @Expose does under excludeFieldsWithoutExposeAnnotation.
package com.google.gson.jpush.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface a {
}
