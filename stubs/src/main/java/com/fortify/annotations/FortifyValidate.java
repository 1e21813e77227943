package com.fortify.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Stand-in for the annotation of a static analysis tool that no registry serves: it marks a method
 * whose return value counts as validated. It has no effect at run time.
 */
@Target(ElementType.METHOD)
public @interface FortifyValidate {
    String value();
}
