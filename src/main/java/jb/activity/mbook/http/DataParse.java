/*
 * Marks a Retrofit service method with how its response body is converted: HttpConverterFactory
 * reads value() from the first DataParse it finds and passes it to ResponseBodyConverter.
 */
package jb.activity.mbook.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DataParse {
    enum ParseType {NOT_DATA, DATA, NONE}

    ParseType TYPE_DEFAULT = ParseType.DATA;

    ParseType value();

    ParseType type() default ParseType.DATA;
}
