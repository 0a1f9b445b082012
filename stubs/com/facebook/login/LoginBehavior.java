package com.facebook.login;

/** Stand-in for Facebook's LoginBehavior: only the web view login the project asks for. */
public enum LoginBehavior {
    WEB_VIEW_ONLY
}
