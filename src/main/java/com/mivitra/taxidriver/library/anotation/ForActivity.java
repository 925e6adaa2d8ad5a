package com.mivitra.taxidriver.library.anotation;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks a binding that belongs to one activity, e.g. the activity Context.
 */
@Qualifier
@Retention(RUNTIME)
public @interface ForActivity {
}
