package com.umeng.socialize.controller;

/**
 * Stand-in for Umeng social's request type.
 */
public enum RequestType {
	SOCIAL
}
