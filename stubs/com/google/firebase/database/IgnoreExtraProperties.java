// Stand-in for Firebase's @IgnoreExtraProperties. DataSnapshot.getValue(Class) of this stand-in always
// ignores properties the class lacks, so the mark changes nothing here.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
