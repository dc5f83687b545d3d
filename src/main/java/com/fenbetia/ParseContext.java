package com.fenbetia;

/** What a reply is parsed under. */
public interface ParseContext {
}
