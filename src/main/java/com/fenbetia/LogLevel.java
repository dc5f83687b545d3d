/*
 * Levels Logger writes at; error messages use WARN, having no ERROR.
 */
package com.fenbetia;

enum LogLevel {
    DEBUG, TEMPORARY, INFO, VERBOSE, WARN
}
