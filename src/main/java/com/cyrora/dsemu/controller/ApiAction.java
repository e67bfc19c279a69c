package com.cyrora.dsemu.controller;

/**
 * Tags each request so its success callback reports which call the parsed JSON belongs to.
 */
public enum ApiAction {
    GET_NEW_FEED,
    POST_NEW_FEED,
}
