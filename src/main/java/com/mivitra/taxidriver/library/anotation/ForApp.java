package com.mivitra.taxidriver.library.anotation;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks a binding that belongs to the application, e.g. the application Context.
 */
@Qualifier
@Retention(RUNTIME)
public @interface ForApp {
}
