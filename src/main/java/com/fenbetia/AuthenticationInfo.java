package com.fenbetia;

/** The credentials a server reply is handled under. */
public interface AuthenticationInfo {
}
